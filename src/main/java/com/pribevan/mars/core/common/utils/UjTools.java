/*
 * Static Android helpers: resource and manifest lookups, input format checks, an HMAC hex digest,
 * a toast posted to the UI thread and a screenshot saver. Several of them reach the app only
 * through the MarsMain singleton's context or activity, so they assume it is already set up.
 * Lookups and I/O signal failure by returning null, -1 or an empty string instead of throwing.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.view.ViewMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UjTools
{
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static int GetResourceId(String type, String name)
    {
        Context context = MarsMain.Instance().GetContext();
        // getIdentifier gives 0 when the package has no resource of that type and name; both
        // callers below turn that 0 into null or -1.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String GetStringResource(String name)
    {
        int id = GetResourceId("string", name);
        return id == 0 ? null : MarsMain.Instance().GetContext().getString(id);
    }

    public static int GetIntResource(String name)
    {
        int id = GetResourceId("integer", name);
        return id == 0 ? -1 : MarsMain.Instance().GetContext().getResources().getInteger(id);
    }

    public static String GetMetaData(String key)
    {
        Context context = MarsMain.Instance().GetContext();
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e)
        {
            UjLog.LogErr("GetMetaData error : " + key, e);
            return null;
        }
    }

    public static String GetApplicationName(Context context)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int GetAlertDialogStyle()
    {
        return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    public static int GetProgressStyle()
    {
        return android.R.style.Theme_DeviceDefault_Light_Dialog;
    }

    public static void SafeToast(final String msg)
    {
        // runOnUiThread lets callers on network or SDK callback threads show a toast, which needs
        // the UI thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(MarsMain.Instance().GetContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean CheckPasswordFormat(String pwd)
    {
        // 6 to 16 ASCII letters or digits: abc123 passes, while abc12 is too short and abc_123 has
        // a disallowed character.
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
    }

    public static boolean CheckPlayerIdFormat(String playerId)
    {
        return playerId != null && playerId.matches("[0-9]{1,20}");
    }

    public static boolean IsEmailAddress(String mail)
    {
        return mail != null && EMAIL.matcher(mail).matches();
    }

    public static String Hash_Hmac(String algorithm, String data, String key)
    {
        try
        {
            // An unknown algorithm name, or a null key or data, lands in the catch and yields the
            // empty result.
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8")))
            {
                // Masking with 0xff turns a negative byte such as -3 into 253, printed as fd, so
                // each byte gives two lowercase hex digits and a 32-byte HmacSHA256 tag gives 64
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e)
        {
            UjLog.LogErr("Hash_Hmac error", e);
            return "";
        }
    }

    // Saves the current frame (or the activity) as a PNG; name "" uses the time
    public static String Screenshot(String name, boolean addToGallery)
    {
        Activity activity = MarsMain.Instance().GetActivity();
        Dialog frame = ViewMgr.Instance().GetCurrentFrame();
        View view = (frame != null ? frame.getWindow() : activity.getWindow()).getDecorView().getRootView();
        // A view that has not been laid out has zero size, which createBitmap rejects with an
        // exception, so null is returned first.
        if (view.getWidth() <= 0 || view.getHeight() <= 0)
        {
            UjLog.LogWarn("Screenshot: view not laid out");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Saved under the app's external Pictures directory; name win becomes win.png.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                (name.equals("") ? "Screenshot_" + System.currentTimeMillis() : name) + ".png");
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally
            {
                out.close();
            }
            if (addToGallery)
            {
                // If gallery insertion throws, the catch returns null even though the PNG has
                // already been written.
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            }
        } catch (Exception e)
        {
            UjLog.LogErr("Screenshot error", e);
            return null;
        }
        UjLog.LogInfo("Screenshot saved : " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }
}
