/*
 * Shared Facebook constants: IDs that pick between two app setups, state codes, permission types,
 * result codes and preference keys. App IDs, names and app-link values are read from resources or
 * manifest metadata when the class is first loaded.
 */
package com.pribevan.mars.facebook;

import com.pribevan.mars.core.common.utils.UjTools;

public class FacebookDefine
{
    public static final int FBAPPID_MARSAGENT = 0;
    public static final int FBAPPID_GAMEAGENT = 1;

    public static final int STATE_NONE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_CANCEL = 3;

    /**
     * These fields are not final and are resolved only once, at class initialization, through
     * UjTools.
     */
    public static String FACEBOOK_MARS_APP_ID = UjTools.GetStringResource("facebook_app_id_ujplatform");
    public static String FACEBOOK_GAME_APP_ID = UjTools.GetMetaData("com.facebook.sdk.ApplicationId");
    public static String FACEBOOK_MARS_APP_NAME = UjTools.GetStringResource("facebook_app_name_ujplatform");
    public static String FACEBOOK_GAME_APP_NAME = UjTools.GetStringResource("facebook_app_name_gameapp");

    public static final String FACEBOOK_TOKEN_LOGIN = "FB_Login_token";
    public static final String FACEBOOK_TOKEN_GAME = "FB_Game_token";

    /**
     * The concatenation yields "_UJ_FB_".
     */
    public static final String FACEBOOK_UJ_PLATFORM_NAME = "_UJ_" + "FB" + "_";

    public static final int TYPE_READ = 1;
    public static final int TYPE_PUBLISH = 2;

    /**
     * This is a mutable static shared by all callers, and it starts at STATE_NONE.
     */
    public static int PermissionRequestState = STATE_NONE;

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR_PERMISSION_MESSAGE = 200;
    public static final int CODE_ERROR_TOKENMODIFY_MESSAGE = 190;
    public static final int CODE_ERROR_DUPLICATE_MESSAGE = 506;

    public static String FACEBOOK_APP_LINK_URL = UjTools.GetStringResource("facebook_applink_uri");
    public static String FACEBOOK_APP_LINK_IMG = UjTools.GetStringResource("facebook_applink_img");
}
