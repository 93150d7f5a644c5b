package com.pribevan.mars.facebook.GraphApi;

public class FacebookAlbum {
	public static void PostPhoto(String album, byte[] picture, String msg)
	{
	}
}
