package com.pribevan.mars.view.frame;

import android.app.Activity;
import android.os.Bundle;

public class UJFileChooserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
