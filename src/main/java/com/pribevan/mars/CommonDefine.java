/*
 * String constants naming preference stores and the keys kept in them, grouped into player data,
 * Facebook data, system settings and Mars account fields. Subclassing CommonDefineBase lets
 * callers reach these and the base's inherited static members through one class name. No state or
 * behaviour lives here.
 */
package com.pribevan.mars;

import com.pribevan.mars.core.common.CommonDefineBase;

public class CommonDefine extends CommonDefineBase{
    // 火星玩家資料用的Prefs
    public static final String PREFS_MARS_DICTIONARY = "Mars_Prefs_Dictionary";

    public static final String PREFS_ISNEWACCOUNT = "isNewAccount";
    public static final String PREFS_ISBIND = "IsBind";
    public static final String PREFS_LOGINED_MARS_URL = "Logined_Mars_Url";

    /**
     * Like PREFS_MARS_DICTIONARY, this names a store rather than a key inside one.
     */
    public static final String PREFS_FACEBOOK_DICTIONARY = "Facebook_Prefs_Dictionary";
    public static final String PREFS_FACEBOOK_UID = "Facebook_UID";
    public static final String PREFS_FACEBOOK_ALBUM = "Facebook_Album_";
    public static final String PREFS_MOBILEMAIL_ACCOUNT = "MobileMail_Account";
    public static final String PREFS_PRIBEVAN_UID = "PribevanUID";
    public static final String PREFS_FLAGS = "Flags";
    public static final String PREFS_LOCAL_NOTIFICATION_HISTORY = "LocalNotificationHistory";

    /**
     * Every value in this group begins with SYS_, so these keys cannot collide with any other
     * value defined in this class.
     */
    public static final String SYS_SETTINGS_DID = "SYS_DID";
    public static final String SYS_SETTINGS_ACC = "SYS_ACC";
    public static final String SYS_SETTINGS_PID = "SYS_PID";
    public static final String SYS_SETTINGS_UJ_UID = "SYS_PribevanUID";
    public static final String SYS_SETTINGS_MAIL_ACCOUNT = "SYS_MailAcount";

    // 火星用
    public static final String PREFS_PLAYERID = "Mars_PlayerId";
    public static final String PREFS_ONCLICKPASSWORD = "Mars_Password";
    public static final String PREFS_DEVICEID = "Mars_DeviceId";
    public static final String PREFS_ACCOUNTID = "Mars_AccountId";


}
