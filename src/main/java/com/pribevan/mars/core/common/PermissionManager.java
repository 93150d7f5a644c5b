/*
 * Requests runtime permissions by starting a helper activity, then routes the answer back to one
 * stored callback. RequestPermissions saves the callback and starts PermissionProxyActivity with
 * the permissions and the checkDenied flag. DoMessageProcess receives the answer code with the
 * permissions, calls OnConfirm, OnDenied or OnCancel, and clears the callback. CheckPermissions
 * and OpenPermissionSetting are standalone helpers that use the Mars main context and activity.
 */
package com.pribevan.mars.core.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Asks runtime permissions through PermissionProxyActivity; the result comes back as a module "0" message.
 */
public class PermissionManager
{
    public interface PermissionRequestCallbacks
    {
        void OnConfirm(String[] permissions);
        void OnCancel(String[] permissions);
        void OnDenied(String[] permissions);
    }

    /**
     * These message codes are shared with PermissionProxyActivity. DoMessageProcess treats any
     * code other than confirm and denied as cancel.
     */
    public static final String PERMISSION_MSG_CONFIRM = "0";
    public static final String PERMISSION_MSG_CANCEL = "1";
    public static final String PERMISSION_MSG_DENIED = "2";

    /**
     * Created on the first Instance() call.
     */
    static private PermissionManager _instance = null;
    /**
     * Only one request can be pending at a time; a new RequestPermissions replaces the callback of
     * any earlier one.
     */
    private PermissionRequestCallbacks _callback = null;

    static public PermissionManager Instance()
    {
        if (_instance == null)
        {
            _instance = new PermissionManager();
        }
        return _instance;
    }

    public boolean CheckPermissions(String[] permissions)
    {
        // Stops at the first permission that is not granted. An empty array returns true.
        Context context = MarsMain.Instance().GetContext();
        for (String permission : permissions)
        {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    // checkDenied : report a permission denied for good as OnDenied
    public void RequestPermissions(String[] permissions, PermissionRequestCallbacks callback, boolean checkDenied)
    {
        // The callback is stored before the activity starts, since the answer arrives later
        // through DoMessageProcess.
        _callback = callback;
        Intent intent = new Intent(MarsMain.Instance().GetContext(), PermissionProxyActivity.class);
        // PermissionProxyActivity reads these extras under these exact names.
        intent.putExtra("permissions", permissions);
        intent.putExtra("checkDenied", checkDenied);
        MarsMain.Instance().GetActivity().startActivity(intent);
    }

    public void OpenPermissionSetting()
    {
        Context context = MarsMain.Instance().GetContext();
        // Opens this app's details page in the system settings, where the user can grant a
        // permission that was denied for good.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        MarsMain.Instance().GetActivity().startActivity(intent);
    }

    public void DoMessageProcess(String msg, String[] permissions)
    {
        // The callback is taken and cleared before dispatch, so each request is answered once and
        // a repeated message only logs a warning.
        PermissionRequestCallbacks callback = _callback;
        _callback = null;
        if (callback == null)
        {
            UjLog.LogWarn("PermissionManager : no request for message " + msg);
            return;
        }
        if (msg.equals(PERMISSION_MSG_CONFIRM))
            callback.OnConfirm(permissions);
        else if (msg.equals(PERMISSION_MSG_DENIED))
            callback.OnDenied(permissions);
        else
            callback.OnCancel(permissions);
    }
}
