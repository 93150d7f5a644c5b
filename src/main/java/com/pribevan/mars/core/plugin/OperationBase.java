/*
 * Declares the abstract SendMessage hook, which subclasses implement to pass a function name, a
 * message and a parameter array. It also holds string agent codes, two separator strings and
 * integer plugin-type codes.
 */
package com.pribevan.mars.core.plugin;

public abstract class OperationBase {
	public abstract void SendMessage(String func, String message, String[] paramsList);

	public static final String PERMISSIONMANARGER_AGENT = "0";

	// Platform Agent Name
	public static final String PLATFORM_MARS_AGENT = "1";
	public static final String PLATFORM_GOOGLE_AGENT = "2";
	public static final String PLATFORM_PRIBEVAN_AGENT = "3";
	public static final String PLATFORM_FACEBOOK_AGENT = "4";
	public static final String PLATFORM_TWITTER_AGENT = "6";
	public static final String PLATFORM_TELEPHONE_VERIFY_AGENT = "7";
	public static final String PLATFORM_INSTAGRAM_AGENT = "8";
	public static final String PLATFORM_MOBILEMAIL_AGENT = "9";

	protected static String DELIMITER = "@@@";
	protected static String DELIMITER_V = "###";

	/**
	 * Plugin-type codes: PluginBase logs "NativePlugin" when MarsMain reports PLUGIN_NATIVE and
	 * "UnityPlugin" for any other value.
	 */
	public static final int PLUGIN_NATIVE = 1;
	public static final int PLUGIN_UNITY = 2;
}
