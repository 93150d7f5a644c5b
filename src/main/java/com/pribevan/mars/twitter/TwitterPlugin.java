/*
 * Lazily built singleton that hands an image share to PlatformProxyActivity. Compose posts a
 * Runnable to the main activity's UI thread. That Runnable packs the image path, the TWITTER
 * package constant and the TWITTER_SHAREPHOTO protocol into a Bundle and starts the proxy activity
 * with it, which then does the sharing.
 */
package com.pribevan.mars.twitter;

import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.PlatformProxyActivity;

public class TwitterPlugin
{
    private static TwitterPlugin _instance = null;

    public static TwitterPlugin Instance()
    {
        if (_instance == null)
        {
            _instance = new TwitterPlugin();
        }
        return _instance;
    }

    // Shares the image through the Twitter app, as InstagramPlatform.SharePhoto does
    public void Compose(final String message, final String imageUrl)
    {
        UjLog.LogInfo("[TwitterPlugin] Compose : " + message);
        // Posting to the UI thread lets Compose be called from any thread; the intent is only
        // built and started later, when the Runnable runs.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appPackage", PlatformProxyActivity.TWITTER);
                bundle.putString("imgPath", imageUrl);
                bundle.putInt("protocol", PlatformProxyActivity.TWITTER_SHAREPHOTO);

                intent.putExtras(bundle);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        });
    }
}
