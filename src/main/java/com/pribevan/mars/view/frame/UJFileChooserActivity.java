/*
 * Two request paths share this activity. When UJWebBillingFrameView holds both a Uri[] callback
 * and a prepared chooser intent, that intent is started with REQUEST_SELECT_FILE. Otherwise a
 * generic chooser for openable content of any type is started with FILECHOOSER_RESULTCODE.
 * onActivityResult routes by request code to the matching callbacks, clears them and finishes.
 */
package com.pribevan.mars.view.frame;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Serves the web billing page's file input: starts the chooser, hands the chosen Uri(s) (null on cancel) to the
 * callback UJWebBillingFrameView holds, clears it and finishes.
 */
public class UJFileChooserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UJWebBillingFrameView.GetFilePaths() != null && UJWebBillingFrameView.GetFilePathsIntent() != null)
		{
			startActivityForResult(UJWebBillingFrameView.GetFilePathsIntent(), UJWebBillingWebViewClient.REQUEST_SELECT_FILE);
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, null), UJWebBillingWebViewClient.FILECHOOSER_RESULTCODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ChosenUris runs before the branch, so both request codes see the same result, with null
		// on cancel.
		Uri[] uris = ChosenUris(resultCode, data);
		if (requestCode == UJWebBillingWebViewClient.REQUEST_SELECT_FILE)
		{
			if (UJWebBillingFrameView.GetFilePaths() != null)
				UJWebBillingFrameView.GetFilePaths().onReceiveValue(uris);
			UJWebBillingFrameView.ClearFilePaths();
			UJWebBillingFrameView.ClearFilePathsIntent();
		}
		else if (requestCode == UJWebBillingWebViewClient.FILECHOOSER_RESULTCODE)
		{
			if (UJWebBillingFrameView.GetUploadMsg() != null)
				UJWebBillingFrameView.GetUploadMsg().onReceiveValue(uris == null ? null : uris[0]);
			if (UJWebBillingFrameView.GetFilePaths2() != null)
			{
				// The String[] callback gets each Uri's toString(), or null when nothing was
				// chosen.
				String[] paths = null;
				if (uris != null)
				{
					paths = new String[uris.length];
					for (int i = 0; i < uris.length; i++)
						paths[i] = uris[i].toString();
				}
				UJWebBillingFrameView.GetFilePaths2().onReceiveValue(paths);
			}
			UJWebBillingFrameView.ClearUploadMsg();
			UJWebBillingFrameView.ClearFilePaths2();
		}
		finish();
	}

	private static Uri[] ChosenUris(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null)
			return null;
		// A multiple selection arrives in ClipData, while a single pick may only set getData();
		// for example, three picked files give a three-element array built from the clip.
		ClipData clip = data.getClipData();
		if (clip == null)
			return data.getData() == null ? null : new Uri[] { data.getData() };
		Uri[] uris = new Uri[clip.getItemCount()];
		for (int i = 0; i < uris.length; i++)
			uris[i] = clip.getItemAt(i).getUri();
		return uris;
	}
}
