/*
 * Maps command numbers to handlers for the voice download endpoint given to the constructor.
 * GetHandler(int) recognizes only PROTOCOL_VOICE_DOWNLOAD: it shows a progress message and returns
 * a VoiceDownloadHandler built with the file-download POST request type. Any other cmd, and every
 * call of the two-argument overload, returns null.
 */
package com.pribevan.mars.net.voice_downloadagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.net.voice_downloadagent.handler.VoiceDownloadHandler;

public class VoiceDownloadNetworkAgent extends NetworkAgentBase {
	
	public static final String JDKEY_SVRCB = "SVRCB";
	public static final int PROTOCOL_VOICE_DOWNLOAD = 1;
	public VoiceDownloadNetworkAgent(String mainEndPoint) {
		super(mainEndPoint);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd) {
		
		NetTaskHandlerBase handle = null;
		switch (cmd) {
		case PROTOCOL_VOICE_DOWNLOAD:
			// The progress message is shown as soon as this handler is chosen, from inside
			// GetHandler rather than from the handler itself.
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VoiceDownload"));
			WaitProgress.Instance().ShowProgress();
			handle = new VoiceDownloadHandler(NetworkDefineBase.REQUESTTYPE_DOWNLOADFILE_POST);
			break;

		}
		return handle;
	}
	
	@Override
	public NetTaskHandlerBase GetHandler(int cmd, int additional_cmd) {
		return null;
	}	
}
