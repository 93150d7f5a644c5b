/*
 * Acts as a short-lived proxy Activity that hands an image to a given app's share screen and
 * reports the outcome. onCreate reads the package, image path and protocol code from the launching
 * Intent's extras and passes them to ShareByApp. ShareByApp either opens the store page when the
 * package is missing, or starts an ACTION_SEND for result with the protocol as the request code.
 * onActivityResult branches on that same code, logs or toasts the result, forwards Instagram
 * outcomes to MarsMain as messages, and then finishes. The static _activity is set in onCreate and
 * used by ShareByApp and VerificateApp, so an instance must exist before either is called.
 */
package com.pribevan.mars.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;

import java.io.File;
import java.util.List;

public class PlatformProxyActivity extends Activity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so each must
     * stay distinct; the launcher's "protocol" extra is expected to be one of the share codes.
     */
    public static final int INSTALL_APP = 0;
    public static final int INSTAGRAM_SHAREPHOTO = 1;
    public static final int FACEBOOK_SHAREPHOTO = 2;
    public static final int TWITTER_SHAREPHOTO = 3;

    /**
     * Package names that callers can pass as "appPackage"; VerificateApp checks them and
     * setPackage targets them.
     */
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String TWITTER = "com.twitter.android";

    /**
     * Set on each onCreate and never cleared; the static VerificateApp depends on it, so this
     * activity must have been created at least once before that method is called.
     */
    private static Activity _activity = null;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        _activity = this;
        // getExtras returns null when the Intent carries no extras, and getInt yields 0 for a
        // missing "protocol", which equals INSTALL_APP.
        Bundle bundle = this.getIntent().getExtras();
        String appPackage = bundle.getString("appPackage");
        String Imgpath = bundle.getString("imgPath");
        int ProtocolId = bundle.getInt("protocol");
        // Starts the share at once; the activity shows nothing of its own and only waits for the
        // result.
        ShareByApp( appPackage,Imgpath,ProtocolId);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is the protocol value passed through ShareByApp, or INSTALL_APP after a
        // redirect to the store page.
        if(requestCode == TWITTER_SHAREPHOTO)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                UjLog.LogInfo("Twitter SharePhoto Success");
                UjTools.SafeToast( "Twitter SharePhoto Success" );
                if(data !=null) {
                    UjLog.LogInfo("data:" + data.getDataString());
                }
            }
            else if ( resultCode == Activity.RESULT_CANCELED )
            {
                UjLog.LogInfo("Twitter SharePhoto Cancel");
                UjTools.SafeToast( "Twitter SharePhoto Cancel" );
                if(data !=null) {
                    UjLog.LogInfo("data:" + data.getDataString());
                }
            }
            else if ( resultCode == Activity.RESULT_FIRST_USER )
            {
                UjLog.LogInfo("Twitter SharePhoto first user");
                UjTools.SafeToast( "Twitter SharePhoto first user" );
                if(data !=null) {
                    UjLog.LogInfo("data:" + data.getDataString());
                }
            }

        }
        else if(requestCode == FACEBOOK_SHAREPHOTO)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                UjLog.LogInfo("Facbook SharePhoto Success");
                UjTools.SafeToast( "Facbook SharePhoto Success" );
                if(data !=null) {
                    UjLog.LogInfo("data:" + data.getDataString());
                }
            }
            else if ( resultCode == Activity.RESULT_CANCELED )
            {
                UjLog.LogInfo("Facbook SharePhoto Cancel");
                UjTools.SafeToast( "Facbook SharePhoto Cancel" );
                if(data !=null) {
                    UjLog.LogInfo("data:" + data.getDataString());
                }
            }
            else if ( resultCode == Activity.RESULT_FIRST_USER )
            {
                UjLog.LogInfo("Facbook SharePhoto first user");
                UjTools.SafeToast( "Facbook SharePhoto first user" );
                if(data !=null) {
                    UjLog.LogInfo("data:" + data.getDataString());
                }
            }

        }
        else if(requestCode == INSTAGRAM_SHAREPHOTO)
        {
            // Only this branch reports back through MarsMain; the other two share codes just log
            // and toast.
            if (resultCode  == Activity.RESULT_OK)
            {
                UjLog.LogInfo("Instagram SharePhoto Success");
                MarsMain.Instance().SendMessage( OperationBase.PLATFORM_INSTAGRAM_AGENT, InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{InstagramPlatform.SharePhoto_API} );
                if(data !=null) {
                    UjLog.LogInfo("data:" + data.getDataString());
                }
            }
            else if ( resultCode == Activity.RESULT_CANCELED )
            {
                // A cancel is also reported as success, as the log line states, so here both OK
                // and CANCELED send ONSUCCESS, while RESULT_FIRST_USER sends nothing.
                UjLog.LogInfo("Instagram SharePhoto Cancel, but there is no success event, so send success message");
                MarsMain.Instance().SendMessage( OperationBase.PLATFORM_INSTAGRAM_AGENT, InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{InstagramPlatform.SharePhoto_API} );
                if(data !=null) {
                    UjLog.LogInfo("data:" + data.getDataString());
                }
            }
            else if ( resultCode == Activity.RESULT_FIRST_USER )
            {
                UjLog.LogInfo("Instagram SharePhoto first user");
                if(data !=null) {
                    UjLog.LogInfo("data:" + data.getDataString());
                }
            }
        }else {
            // Any other code lands here and is reported as an Instagram SharePhoto error,
            // including INSTALL_APP (0) coming back from the store page.
            UjLog.LogErr("requestCode =" + requestCode +",resultCode=" + resultCode);
            MarsMain.Instance().SendMessage( OperationBase.PLATFORM_INSTAGRAM_AGENT, InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{InstagramPlatform.SharePhoto_API} );
        }
        // Every result ends the proxy, so one instance serves one share or one store visit.
        finish();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    public void ShareByApp(String AppPackage, String PicPath,int protocol)
    {
        // Chooses between the store page and the share intent depending on whether AppPackage is
        // installed; for example, with protocol 1 and the app present, the share starts with
        // request code 1 and its result returns to the INSTAGRAM_SHAREPHOTO branch.
        boolean result = VerificateApp( AppPackage );
        if (result == false)
        {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            marketIntent.setData(Uri.parse("market://details?id=" + AppPackage));
            _activity.startActivityForResult(marketIntent, INSTALL_APP);
        }else
        {

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");    // 分享發送的資料類型
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File( PicPath );
                // The authority is this app's package name plus ".provider" and must match the
                // provider declared in the manifest; getUriForFile throws IllegalArgumentException
                // when the path lies outside the provider's configured roots.
                Uri File_URI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);

                List<ResolveInfo> resInfoList =
                        getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    UjLog.LogInfo("[grantUriPermission] for ["+packageName+"]permission: Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION");
                    grantUriPermission(packageName, File_URI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                UjLog.LogInfo("Caminho download image path," + PicPath);
                UjLog.LogInfo("Caminho download image file uri," +Uri.parse("file://" + PicPath));
                UjLog.LogInfo("Caminho download image content uri," +Uri.parse("content://" + PicPath));
                UjLog.LogInfo("Caminho download image FileProvider uri," +File_URI);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, File_URI);
                // setPackage restricts delivery to the target app, so no chooser appears.
                shareIntent.setPackage(AppPackage);
                _activity.startActivityForResult(shareIntent,protocol);
            }else {
                UjLog.LogInfo("Caminho download image path," + PicPath);
                UjLog.LogInfo("Caminho download image file uri," +Uri.parse("file://" + PicPath));
                shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + PicPath));
                shareIntent.setPackage(AppPackage);
                _activity.startActivityForResult(shareIntent,protocol);
            }
        }
    }


    /**
     * Reports whether a package is installed by asking PackageManager for its ApplicationInfo;
     * NameNotFoundException means the package is absent.
     */
    public static boolean VerificateApp( String name )
    {
        boolean app_installed = false;
        try
        {
            _activity.getPackageManager().getApplicationInfo( name, 0 );
            app_installed = true;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            app_installed = false;
        }
        return app_installed;
    }
}
