/*
 * Static settings extending MarsDefineBase; none is final, so any of them can be reassigned at
 * runtime.
 */
package com.pribevan.mars;

import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.core.common.utils.UjTools;

public class MarsDefine extends MarsDefineBase {
    public static boolean SendMessages = true;
    
    public static int FLAG_SET_NICKNAME = 0x1;
    
    public static boolean USE_SYSTEM_DATA = true;
    
    /**
     * Read from resources once, when the class is first initialized.
     */
    public static String VERSION = UjTools.GetStringResource("MarsVersion");
    
    public static int ENABLE_UJ_ACCOUNT = UjTools.GetIntResource("EnableUJAccount");
}
