/*
 * Checks through the MarsMain activity whether a package is installed and, if it is not, opens its
 * store page. InstallAPP calls VerificateApp first and does nothing when the package exists.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pribevan.mars.core.MarsMain;

public class PackageManager 
{

	/***************************************************************************
	 * 
	 * public function
	 * 
	 **************************************************************************/
	/**
	 * 跳轉至Google Play進行APP安裝。
	 * @param AppPackage 所連結APP的packagename
	 */
	public static void InstallAPP(final String AppPackage)
	{
		//if android device installed this app, do nothing
		if(VerificateApp(AppPackage)) {
			return;
		}
		
		Activity activity = MarsMain.Instance().GetActivity();
		
		Runnable runnable = new Runnable()
		{
			@Override
			public void run() 
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=" + AppPackage));
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		};
		
		// Posts to the UI thread, so InstallAPP can be called from any thread; the runnable
		// fetches the activity again when it runs.
		activity.runOnUiThread(runnable);
	}
	
	/**
	 * 檢測APP是否已安裝。
	 * @param name 所檢測APP的packagename
	 */
	public static boolean VerificateApp(String name) 
	{
		boolean openSuccess = false;
		try 
		{
			// Throws NameNotFoundException when the package is not installed, which yields false.
			MarsMain.Instance().GetActivity().getPackageManager().getApplicationInfo(name, 0);
			openSuccess = true;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e) 
		{
			openSuccess = false;
		}

		return openSuccess;
	}

}
