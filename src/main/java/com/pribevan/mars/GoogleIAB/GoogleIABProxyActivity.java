/*
 * A short-lived activity that hosts the Google purchase flow. onCreate reads the sku and token
 * extras and starts the flow through the plugin, and onActivityResult hands the billing result
 * back to the plugin and then finishes. If the network check fails, no flow is started.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.net.NetMgr;

public class GoogleIABProxyActivity extends Activity {
	
	private Boolean _created = false;
	
	@Override
	public void onCreate(Bundle savedInstaceState) {
		
		super.onCreate(savedInstaceState);
		if(!_created && NetMgr.Instance().NetworkDetect())
		{
			_created = true;
			try
			{
				String sku = getIntent().getExtras().getString("sku");
				String token = getIntent().getExtras().getString("token");
				GoogleIABPlugin.Instance().launchPurchaseFlow(this, sku, token);
			}
			catch(Exception e)
			{
				// If the extras are missing or the launch throws, a cancelled result (code 0, no
				// data) is fed to the plugin under request code 10001 before the activity closes.
				GoogleIABPlugin.Instance().handleActivityResult(10001, 0, null);
				this.finish();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		if(!GoogleIABPlugin.Instance().handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);


        // Finishes after every result, whether or not the plugin handled it.
        this.finish();
	}
}
