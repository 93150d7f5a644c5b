/*
 * Handles the reply to a voice upload. It reads the server's download key, copies the local
 * recording into the DSS directory under a name taken from that key, records the key and notifies
 * the platform. GetTransmitData stores args[0] and args[1] as filePath and fileName. OnNetReply
 * passes the raw reply to ReplyDataHandler. DSSManager.currentDownloadKey is overwritten each time
 * a reply parses.
 */
package com.pribevan.mars.net.voice_uploadagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.voice_uploadagent.VoiceUploadNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler of voice uploading.
 * @see NetTaskHandlerBase
 */
public class VoiceUploadHandler extends NetTaskHandlerBase
{
	private static String JDKEY_DOWNLOADKEY = "downloadKey";
	
	/**
	 * Create VoiceUploadHandler with the given type.
	 * @param _type handler transfer mode.
	 */	
	public VoiceUploadHandler(int _type)
	{
		super(_type);
	}

	@Override
	public String GetTransmitData() 
	{		
		UjLog.LogInfo("VoiceUploadHandler arg [0] = " + args[0]);
		UjLog.LogInfo("VoiceUploadHandler arg [1] = " + args[1]);	
		filePath = args[0];
		fileName = args[1];
		
		return "";
	}

	@Override
	public void OnNetReply()
	{
		UjLog.LogInfo("Record Upload Reply => " + resData);
		ReplyDataHandler(resData);
	}

	@Override
	public void OnNetError(String key) 
	{
	
	}

	@Override
	public void OnResponseCodeError(String key, int resode)
	{
	
	}
	
	public void ReplyDataHandler(String content)
	{
		try
		{
			JSONObject reply = new JSONObject(content);			
			// Expects a reply shaped like {"SVRCB":{"0":{"downloadKey":"..."}}}. Any missing level
			// throws JSONException, which is logged, and then the copy, the key recording and the
			// success message are all skipped.
			JSONObject Obj0 = reply.getJSONObject(VoiceUploadNetworkAgent.JDKEY_SVRCB).getJSONObject("0");
			String downloadKey =  Obj0.getString(JDKEY_DOWNLOADKEY);			
			DSSManager.Instance().currentDownloadKey = downloadKey;
			
			UjLog.LogInfo("Print DownloadKey => " + downloadKey);
			
			// copyFileToDSS reports nothing back, so the key is still recorded and the success
			// message still sent when it returns early or its copy fails.
			copyFileToDSS(downloadKey);
			DSSManager.Instance().WriteDownloadKeyToKeyMap(downloadKey);
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
											MarsPlatform.MARS_PLATFORM_MSG_VOICE_UPLOAD_SUCCESS, 
											new String[]{downloadKey});
		}
		catch (JSONException j)
		{
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}
	
	private void copyFileToDSS(String pathAndKey)
	{
		try{
			// The copy source is the recorder's current voice path, not the filePath field set in
			// GetTransmitData.
			File filePath = new File(VoiceRecorder.Instance().currentVoicePath);
			File DssDir = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
			
			String[] dkArray = pathAndKey.split("/");
			String fileName;
			
			// Only a key with exactly three slash-separated parts is used. For a/b/v1.amr the
			// saved name is v1.amr; a key of any other shape copies nothing.
			if ( dkArray.length != 3 )
				return;
			else
				// Set download file name
				fileName = dkArray[2];
			
			// Set download file path
			File DssPath = new File(DssDir, fileName);
			
			DSSManager.Instance().CopyFile(filePath, DssPath);			
			// The recording is deleted only after CopyFile returns. If CopyFile throws
			// IOException, the original file is kept and the exception is dropped.
			filePath.delete();
		}
		catch(IOException ex) { }
	}
	
	
	
}
