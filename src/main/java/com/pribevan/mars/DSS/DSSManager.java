/*
 * Keeps a local cache of downloaded voice files and plays from it. Download keys are persisted as
 * a JSON array string in SystemDataManager, in the same order they were added. DownloadAndPlayFile
 * first makes sure storage permission is granted, asking through dialogs and the permission
 * manager if needed. It then plays the file from the DSS folder if it is cached, or else asks
 * NetMgr to download it. The list is trimmed, and old files are deleted, once it reaches its size
 * limit. Session-key and upload requests are also sent through NetMgr.
 */
package com.pribevan.mars.DSS;

import android.Manifest;
import android.os.Build;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemDataManager;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.voice_downloadagent.VoiceDownloadNetworkAgent;
import com.pribevan.mars.net.voice_uploadagent.VoiceUploadNetworkAgent;
import com.pribevan.mars.recordofvoice.VoicePlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DSSManager
{
	public static final String FolderName = "DSS";
	/**
	 * Once the list holds this many keys, CheckDownloadKeyMap drops up to RemoveOverdueFileCount
	 * of the oldest entries.
	 */
	public static final int MaxDownloadKeyMapSize = 100;
	public static final int RemoveOverdueFileCount = 10;
	private static DSSManager _instance = null;
	/**
	 * The constructor appends the app's package name, so the stored entry is "DownloadKeyMap"
	 * followed by that package name.
	 */
	private String DownloadKeyMap = "DownloadKeyMap";	
	private String _sessionKey = "";
	private String _tempDownloadKey;
	/**
	 * Oldest keys come first, because new keys are appended at the end and trimming removes from
	 * index 0.
	 */
	private ArrayList<String> _downloadKeyList = new ArrayList<String>();	
	private VoicePlayer _m4aPlayer;
	private static String[] PERMISSIONS_AUDIO_STORAGE = 
	{
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	public String currentDownloadKey = "";
	/**
	 * Set to true once storage access is granted, or right away below API level 23, so later calls
	 * skip the permission flow.
	 */
	private boolean _permissionConfirmed = false;
	public DSSManager()
	{
		// Needs MarsMain's activity to exist, because the singleton is built on first use.
		DownloadKeyMap += MarsMain.Instance().GetActivity().getPackageName();
		Object obj = SystemDataManager.Instance().ReadData(DownloadKeyMap);
	    // With nothing stored yet, an empty array is written so the entry exists from now on.
	    if (obj == null) 
	    {
	    	_downloadKeyList.clear();
	    	WriteToSystemData();
	    }
	    else
	    {
	    	_downloadKeyList.clear();
	    	try 
	    	{
				JSONArray jsonArray = new JSONArray((String)obj);
				for(int i = 0 ; i < jsonArray.length() ; i++)
				{
					_downloadKeyList.add(jsonArray.getString(i));
					UjLog.LogInfo("Check Data List => " + jsonArray.getString(i));
				}
			}
	    	catch (JSONException j) 
	    	{
	    		_downloadKeyList.clear();
	    		UjLog.LogErr(this.getClass().getSimpleName(), j);
	    	}
	    }
		CheckDownloadKeyMap();
	}
	public static DSSManager Instance()
	{
		if (_instance == null)
		{
			_instance = new DSSManager();
		}
		return _instance;
	}
	public String GetSessionKey()
	{
		return _sessionKey;
	}
	public void SetSessionKey(String sessionKey)
	{
		_sessionKey = sessionKey;
	}
	public void RequestUploadSessionKey()
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UPLOAD_SESSION_KEY, new String[]{});
	}
	
	public void UploadFile(String path, String fileName)
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.VoiceUploadAgent, VoiceUploadNetworkAgent.PROTOCOL_VOICE_UPLOAD, new String[]{path, fileName});
	}
	public void DownloadFile(String getKey)
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.VoiceDownloadAgent, VoiceDownloadNetworkAgent.PROTOCOL_VOICE_DOWNLOAD, new String[]{getKey});
	}
	public void DownloadAndPlayFile(String downloadKey)
	{
		// Remembered so the permission callbacks can resume this same request once access is
		// granted.
		_tempDownloadKey = downloadKey;
		if(_permissionConfirmed == false)
		{
			GetStoragePermission();
			return;
		}
		else
		{
			if (_downloadKeyList.contains(downloadKey))
			{
				// Keys are expected as three slash-separated parts, the last being the file name;
				// for example "a/b/v.m4a" maps to v.m4a in the DSS folder. A listed key with any
				// other shape is neither played nor downloaded.
				File path = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
				String[] separated = downloadKey.split("/");
				if(separated.length == 3)
				{
					String fileName = separated[2];
					File targetFile = new File(path, fileName);
					if(targetFile.exists())
					{
						UjLog.LogInfo("Play from local folder");
						_m4aPlayer = new VoicePlayer();
						_m4aPlayer.VoicePlayProcess(targetFile.getPath(), downloadKey); 
						CheckDownloadKeyMap();
					}
					else
					{
						// The key is listed but its file is gone, so the stale entry is removed
						// and persisted before the key is downloaded again.
						_downloadKeyList.remove(downloadKey);
						WriteToSystemData();
						DownloadFile(downloadKey);
					}
				}
			}
			else
			{
				DownloadFile(downloadKey);
			}
		}
	}
	public void WriteDownloadKeyToKeyMap(String key)
	{
		// There is no duplicate check, so adding a key twice stores it twice.
		_downloadKeyList.add(key);
		WriteToSystemData();
	}
	private void CheckDownloadKeyMap()
	{
		// Example: with 100 keys, each of the 10 passes takes the entry at index 0, deletes its
		// file if present and removes it, which leaves 90 keys before saving.
		if(_downloadKeyList.size() >= MaxDownloadKeyMapSize)
		{
			int maxCount = Math.min(RemoveOverdueFileCount, _downloadKeyList.size());
			for(int i = 0; i < maxCount; i++)
			{
				String key = _downloadKeyList.get(0);
				File path = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
				String[] separated = key.split("/");
				if(separated.length == 3)
				{
					String fileName = separated[2];
					File targetFile = new File(path, fileName);
					if(targetFile.exists())
					{
						targetFile.delete(); 
						_downloadKeyList.remove(0);
					}
					else
						_downloadKeyList.remove(0);
				}
			}
			WriteToSystemData();
		}
	}
	private void WriteToSystemData()
	{
		// The whole list is serialized in order and overwrites the previously stored array.
		JSONArray jsonArray = new JSONArray(_downloadKeyList);
		SystemDataManager.Instance().WriteData(DownloadKeyMap, jsonArray.toString());
	}	
	public void CopyFile(File src, File dst) throws IOException 
	{
	    // Both streams are closed even if a read or write fails, and dst is overwritten from the
	    // start. Data is copied in 1024-byte chunks until read returns -1 at end of file.
	    try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst))
	    {
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) 
	        {
	            out.write(buf, 0, len);
	        }
	    }
	}
	public void GetStoragePermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //版本判斷:API level 23(含)以上採用動態授權
		{
		    PermissionManager.PermissionRequestCallbacks callback = new PermissionManager.PermissionRequestCallbacks()
			{
				@Override
				public void OnConfirm(String[] permissions)
				{
					UjLog.LogInfo("permission request OnConfirm");
					_permissionConfirmed = true;
					// The flag is set before retrying, so the call goes straight to play or
					// download instead of requesting permission again.
					DownloadAndPlayFile(_tempDownloadKey);
				}
				
				@Override
				public void OnCancel(String[] permissions)
				{
					UjLog.LogInfo("permission request OnCancel");
					_permissionConfirmed = false;
					UjAlertDialog.Event event = new UjAlertDialog.Event()
					{					
						@Override
						public void OnConfirm()
						{							
							 
						}
						@Override
						public void OnCancel()
						{							
							 
						}
					};
					UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayNeedPermission"), event, UjAlertDialog.Type.ConfirmOnly);
				}

				@Override
				public void OnDenied(String[] denied_permissions)
				{
					UjAlertDialog.Event event = new UjAlertDialog.Event()
					{					
						@Override
						public void OnConfirm()
						{							
							_permissionConfirmed = false;
						}
						@Override
						public void OnCancel()
						{							
							_permissionConfirmed = false;
						}
					};
					UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayPermissionGet"), event);					
				}
			};
			
			
			// Without the permissions, an explanatory dialog is shown first. Confirming it starts
			// the system request, which reports back to the callback above; cancelling it shows a
			// confirm-only notice, and the request is not resumed.
			if (!PermissionManager.Instance().CheckPermissions(PERMISSIONS_AUDIO_STORAGE))
		    {
		    	UjAlertDialog.Event event = new UjAlertDialog.Event()
				{					
					@Override
					public void OnConfirm()
					{						
						PermissionManager.Instance().RequestPermissions(PERMISSIONS_AUDIO_STORAGE, callback, true);
					}
					@Override
					public void OnCancel()
					{
						_permissionConfirmed = false;
						UjAlertDialog.Event event = new UjAlertDialog.Event()
						{					
							@Override
							public void OnConfirm()
							{							
								 
							}
							@Override
							public void OnCancel()
							{							
								 
							}
						};
						UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayNeedPermission"), event, UjAlertDialog.Type.ConfirmOnly);						
					}
				};
		    	UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayPermissionSetting"), event);
		    }
			else
			{
				_permissionConfirmed = true;
				// Already granted: mark the flag and resume the pending key.
				DownloadAndPlayFile(_tempDownloadKey);
			}
		}
		else
		{
			_permissionConfirmed = true;
			// Below API level 23, permissions are granted at install time, so the pending request
			// is resumed at once.
			DownloadAndPlayFile(_tempDownloadKey);
		}
	}
}
