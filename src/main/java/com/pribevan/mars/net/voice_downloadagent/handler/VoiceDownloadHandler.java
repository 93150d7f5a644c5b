/*
 * Saves a downloaded voice file into the app's external DSS directory and then plays it.
 * GetTransmitData stores args[0] as subUrl, and OnDownloadProcess later uses subUrl in two ways:
 * as the source of a fallback file name, and as the key it records in DSSManager.
 * OnDownloadProcess picks the file name and rejects any name that resolves outside DSS. It then
 * streams the response body to disk, records the key and starts playback. The reply and error
 * callbacks do nothing.
 */
package com.pribevan.mars.net.voice_downloadagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.recordofvoice.VoicePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class VoiceDownloadHandler extends NetTaskHandlerBase
{
	public VoiceDownloadHandler(int mode)
	{
		super(mode);
	}

	@Override
	public String GetTransmitData() 
	{		
		UjLog.LogInfo("VoiceDownloadHandler arg [0] = " + args[0]);	
		subUrl = args[0];
		return null;
	}

	@Override
	public void OnNetReply()
	{
	
	}

	@Override
	public void OnNetError(String key) 
	{

	
	}

	@Override
	public void OnResponseCodeError(String key, int resode)
	{
	
	}
	
	@Override
	public void OnDownloadProcess(HttpURLConnection conn)
	{		
		try
		{
			String contentDisposition = conn.getHeaderField("Content-Disposition");
	    	
	    	// The header's filename parameter is used when present. For example, attachment;
	    	// filename="v1.amr"; size=9 gives v1.amr. Otherwise the name is the last path segment
	    	// of subUrl, so a/b/v1.amr also gives v1.amr.
	    	if (contentDisposition != null && contentDisposition.indexOf("filename=") > 0)
	    	{
	    		// The value of filename=, up to the next parameter, without its quotes
	    		int index = contentDisposition.indexOf("filename=");
	    		fileName = contentDisposition.substring(index + 9).split(";")[0].trim().replace("\"", "");
	    	}
	    	else
	    	{
	    		fileName = subUrl.substring(subUrl.lastIndexOf("/") + 1, subUrl.length());
	    	}
	    	
	    	InputStream is = conn.getInputStream();
	    	
	    	File dssDir = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
	    	File savePath = new File(dssDir, fileName);
	    	
	    	// A name such as ../x resolves outside DSS. The stream is then closed and the thrown
	    	// IOException is caught below, so nothing is written, no key is recorded and nothing
	    	// plays.
	    	if (!isInsideDirectory(dssDir, savePath))
	    	{
	    		is.close();
	    		throw new IOException("Download path is outside of the DSS directory: " + fileName);
	    	}
	    	
	    	UjLog.LogInfo("File download path => " + savePath.toString());
			
			// Both streams are closed when this block ends, before the key is recorded and
			// playback starts on savePath.
			try (is; FileOutputStream fileOut = new FileOutputStream(savePath))
			{
				int bufferMaxSize = 1024*1024;
				byte[] buffer = new byte[bufferMaxSize];
				int byteRead = -1;
				
				while( (byteRead = is.read(buffer)) != -1 )
				{
					fileOut.write(buffer, 0, byteRead);
				}
			}
			
			DSSManager.Instance().WriteDownloadKeyToKeyMap(subUrl);
			
			VoicePlayer play = new VoicePlayer();
			play.VoicePlayProcess(savePath.toString(), this.subUrl);						
		}
		catch (IOException e) {
			e.printStackTrace();
			return;
		}							
		
	}
	
	private static boolean isInsideDirectory(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as /x/DSS2/f from matching the prefix
		// /x/DSS.
		if (!dirPath.endsWith(File.separator))
			dirPath = dirPath + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

}
