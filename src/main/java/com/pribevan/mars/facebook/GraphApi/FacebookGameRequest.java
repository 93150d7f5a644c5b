package com.pribevan.mars.facebook.GraphApi;

public class FacebookGameRequest {
	public static void GetInviteID()
	{
	}
}
