package com.pribevan.mars.net.voice_uploadagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.net.voice_uploadagent.handler.VoiceUploadHandler;

/**
 * 與 MARS Service 上傳檔案的 Network Agent.
 * @see NetworkAgentBase
 */
public class VoiceUploadNetworkAgent extends NetworkAgentBase
{
	public static final int PROTOCOL_VOICE_UPLOAD  = 1;
	
	// Json key string constants
	public static final String JDKEY_SVRCB = "SVRCB";		// Service 回傳的最外層 key
	
	/**
	 * 依設定的 MARS Server 位置，建構出 VoiceUploadNetworkAgent.
	 * @param uri MARS Server 的位置.
	 */
	public VoiceUploadNetworkAgent(String uri) 
	{
		super(uri);
	}

	/**
	 * 產生每項 MARS API 對應的 Handler.
	 * 其中 Handler 內包含指定 API 對應的：傳送、解析 等處理.
	 * @param cmd 執行 API 的 ID.
	 * @return NetTaskHandlerBase
	 */
	@Override
	public NetTaskHandlerBase GetHandler(int cmd)
	{
		NetTaskHandlerBase Handler = null;
		
		// Only PROTOCOL_VOICE_UPLOAD yields a handler. Any other cmd returns null and shows no
		// progress.
		switch(cmd)
		{	
		case PROTOCOL_VOICE_UPLOAD:
			// The progress indicator appears as soon as the handler is created, before anything is
			// sent.
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VoiceUpload"));
        	WaitProgress.Instance().ShowProgress();
        	Handler = new VoiceUploadHandler(NetworkDefineBase.REQUESTTYPE_UPLOADFILE_POST) ;
        	break;	
		}
		
		return Handler;
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd, int additional_cmd) 
	{
		// This agent has no two-part commands, so this is always null.
		return null;
	}
}
