/*
 * Mutable global switches for view mode, debug toasts and threshold, error reporting and
 * controller selection.
 */
package com.pribevan.mars.core;

public class MarsDefineBase 
{
	public static boolean UNITY_VIEW = false;
	
	/* debug message setting */
	public static boolean ToastSwitch				= true; 
	public static int Debug_Threadhold 				= 2;
	public static boolean Debug_SendErrToServer = true;
	
	public static int SwitchController			= 0;
	
}
