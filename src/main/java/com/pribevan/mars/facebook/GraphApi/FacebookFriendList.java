package com.pribevan.mars.facebook.GraphApi;

import java.util.Set;

public class FacebookFriendList {
	/** ids of the friends fetched so far; null until the list has been fetched */
	public static Set<String> GetFriendList()
	{
		return null;
	}

	public static String GetFriendName(String id)
	{
		return null;
	}

	public static void RequestFriendList()
	{
	}
}
