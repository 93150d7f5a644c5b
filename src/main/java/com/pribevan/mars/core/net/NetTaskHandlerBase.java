/*
 * Holds one network request's settings and outcome, and routes the outcome to subclass hooks.
 * Callers fill fields such as responseCode, resData, exception and the four error flags, then call
 * one of the Do methods. Each Do method forwards to the matching abstract or overridable hook.
 * DoNetError and DoResponseCodeError also log what went wrong and dismiss the shared WaitProgress
 * dialog.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;

import java.net.HttpURLConnection;

//NetTaskHandlerBase是NetTask的抽象基類別。
//需要處理連線回應的類別都應該繼承此類別。
public abstract class NetTaskHandlerBase
{   
    //request/response種類。
    public int requestType = NetworkDefineBase.REQUESTTYPE_POST;

    //cmd.
    public int cmd;

	//handleID。
    public int handleID;

    //參數。
    public String[] args;

    //回應上來的資料內容。
    public String resData;

    //下載檔案相關內容。
    public String subUrl = "";
    public String fileName;
    public String filePath;

    //例外資訊。
	//若連線上有任何問題，會根據發生的原因將資訊寫到這個字串裡。
    public String exception = "";

    //response code。
    //若有收到回應，這代表收到的response code是多少；尚未收到時為-1。
    public int responseCode = -1;
	
    //是否為連線timeout。
    public boolean timeOut = false;

	//是否為URL格式錯誤。
    public boolean malFormedURL = false;

    //是否為接收/傳送資料中有error。
    public boolean ioException = false;

    //是否本次連線被中斷。
    public boolean interrupted = false;

    //------------------------------------------------------
	//建構。
	public NetTaskHandlerBase(int type)
	{
		// Replaces the POST default with the type the subclass passes in.
		requestType = type;
	}
	//------------------------------------------------------

	//------------------------------------------------------
    //繼承類別必須實作的函式。
    public abstract String GetTransmitData();
	public abstract void OnNetError(String name);
	public abstract void OnNetReply();
    public abstract void OnResponseCodeError(String data, int rescode);
    //------------------------------------------------------

    //------------------------------------------------------
    //選擇性要實作的函式。
    //若有在繼承類別改寫這函式，表示繼承類別希望額外處理Response回應。
    public void OnDownloadProcess(HttpURLConnection con)
	{
		// The base version only logs a warning, so a handler that must read the connection has to
		// override this.
		UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetTaskHandlerBase");
	}
    //------------------------------------------------------

    //------------------------------------------------------
    //讓NetTaskHandler處理連線的回應結果，執行繼承類別的OnNetReply()。
	public void DoNetReply() { OnNetReply(); }
	
    public void DoDownloadProcess(HttpURLConnection con)
	{
		OnDownloadProcess(con);
    }

    //通知繼承類別有錯誤，並將設定的錯誤類型寫到log。
    //-----------start------------
    public void DoNetError(String url)
    {
        // The subclass hook runs before the flags are logged. The four checks below are
        // independent, so if two flags are set, two pairs of log lines are written.
        OnNetError(url);//讓繼承類別知道有錯誤。

        if (this.timeOut)
        {
            UjLog.LogErr("!!!!! timeOut Error, cmd = " + this.cmd);
            UjLog.LogErr("!!!!! exception = " + this.exception);
        }
        if (this.malFormedURL)
        {
            UjLog.LogErr("!!!!! malFormedURL Error, cmd = " + this.cmd);
            UjLog.LogErr("!!!!! exception = " + this.exception);
        }
        if (this.ioException)
        {
            UjLog.LogErr("!!!!! ioException Error, cmd = " + this.cmd);
            UjLog.LogErr("!!!!! exception = " + this.exception);
        }
        if (this.interrupted)
        {
            UjLog.LogErr("!!!!! interrupted Error, cmd = " + this.cmd);
            UjLog.LogErr("!!!!! exception = " + this.exception);
        }
        // Runs whatever the flags hold, even when none is set.
        WaitProgress.Instance().DismissProgress();
    }
    //------end-------------
    public void DoResponseCodeError(String url, int rescode)
	{
		// The failing code reaches the user as a toast, made from the ResErrorCode resource text
		// followed by the number.
		UjLog.LogErr("!!!!! ResponseCode Error, cmd = " + this.cmd + ", code = " + rescode + ", url = " + url);

		//顯示錯誤代碼。
		UjTools.SafeToast(UjTools.GetStringResource("ResErrorCode") + rescode);
        WaitProgress.Instance().DismissProgress();

		// The subclass hook runs last, after the toast and after the dialog is dismissed.
		OnResponseCodeError(url, rescode);
	}
    //------------------------------------------------------

    //------------------------------------------------------
    //回傳錯誤狀態。
	//若有任何連線的錯誤狀態為true，就回傳true。
    public boolean haveError() {
        // Only the four flags count here; responseCode and exception are ignored. For example,
        // timeOut false and ioException true gives true.
        if (timeOut || malFormedURL || ioException || interrupted)
            return true;
        else
            return false;
    }
	/**
	 * Plain read-only access to each individual flag.
	 */
	public boolean IsTimeout()
	{
		return this.timeOut;
	}
	public boolean IsMalFormedURL()
	{
		return this.malFormedURL;
	}
	public boolean IsIoException()
	{
		return this.ioException;
	}
	public boolean IsInterrupted()
	{
		return this.interrupted;
	}
    //------------------------------------------------------
}
