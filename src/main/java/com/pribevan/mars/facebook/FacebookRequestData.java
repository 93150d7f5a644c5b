/*
 * Holds one Facebook request's ids, user names and creation time, and every field starts as an
 * empty string.
 */
package com.pribevan.mars.facebook;

public class FacebookRequestData
{
    public String Request_ID = "";
    public String To_User_ID = "";
    public String To_User_Name = "";
    public String From_User_ID = "";
    public String From_User_Name = "";
    public String Create_Time = "";
}
