/*
 * Xiaomi platform hook whose init and login steps only write a log line. DoInitialize and DoLogin
 * always return true, so neither can report failure.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

public class XiaomiPlatform extends BasePlatform implements BasePlatform.PlatformDelegate{

    @Override
    public void CB_init( Object[] args)
    {
        UjLog.LogInfo("XiaomiPlatform : do init");
    }

    @Override
    public void CB_login( Object[] args)
    {
        UjLog.LogInfo("XiaomiPlatform : do login");
    }


    @Override
    protected boolean DoInitialize( Object[] args)
    {
        boolean result = true;
        CB_init(args);
        return result;
    }

    @Override
    protected boolean DoLogin( Object[] args )
    {
        // Unlike the Facebook variant, login runs here with no network check.
        boolean result = true;
        CB_login( args );
        return result;
    }
}
