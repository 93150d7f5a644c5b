/*
 * Facebook-backed platform hook. Initialization only logs and reports success. Login first asks
 * NetMgr whether the network is reachable and, only if it is, passes the arguments to the Facebook
 * plugin's forced login.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;

public class PribevanByFacebookPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {

    @Override
    public void CB_init(Object[] args) {
        UjLog.LogInfo( "PribevanByFacebookPlatform : do init" );
    }

    @Override
    public void CB_login(Object[] args) {
        UjLog.LogInfo( "PribevanByFacebookPlatform : do login" );
        // The array passed in must actually be a String[] at runtime. An Object[] that merely
        // holds strings would make this cast throw ClassCastException.
        String[] arg = (String[])args;
        FacebookPlugin.Instance().ForceLogin( arg, 16 );
    }

    @Override
    protected boolean DoInitialize( Object[] args )
    {
        boolean result = true;
        CB_init( args );
        return result;
    }

    @Override
    protected boolean DoLogin( Object[] args )
    {
        boolean result = true;
        if( NetMgr.Instance().NetworkDetect() == false )
        {
            result = false;
        }
        else
        {
            CB_login( args );
        }
        return result;
    }


}
