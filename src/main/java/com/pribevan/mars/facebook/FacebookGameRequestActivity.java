package com.pribevan.mars.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookGameRequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
