/*
 * Holds one string constant, SUCCESS, whose value is the code "0".
 */
package com.pribevan.mars.net.marsagent;

public class MobileMailPlatformCode 
{
    public static final String SUCCESS = "0";
}
