/*
 * Shows the system permission prompt for the permissions passed in the intent. It then turns the
 * grant results into one PermissionManager code, sends that code to the permission module and
 * closes itself.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;

public class PermissionProxyActivity extends Activity
{
    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra("permissions"), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // An empty result counts as cancel; otherwise the answer is confirm unless a permission
        // was refused. The first refusal decides: denied if checkDenied was set and the system
        // will no longer show a rationale, else cancel. For example, [granted, refused] gives "1",
        // or "2" under those two conditions.
        String msg = grantResults.length > 0 ? PermissionManager.PERMISSION_MSG_CONFIRM : PermissionManager.PERMISSION_MSG_CANCEL;
        for (int index = 0; index < grantResults.length; index++)
        {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED)
            {
                boolean deniedForGood = getIntent().getBooleanExtra("checkDenied", false)
                        && !shouldShowRequestPermissionRationale(permissions[index]);
                msg = deniedForGood ? PermissionManager.PERMISSION_MSG_DENIED : PermissionManager.PERMISSION_MSG_CANCEL;
                break;
            }
        }
        MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, msg, permissions);
        // The proxy closes only after the answer has been sent.
        finish();
    }
}
