package com.pribevan.mars.facebook;

import android.app.Activity;
import android.os.Bundle;

public class RequestExtendedPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // not requested yet: end the callers' wait on PermissionRequestState
        FacebookDefine.PermissionRequestState = FacebookDefine.STATE_ERROR;
        finish();
    }
}
