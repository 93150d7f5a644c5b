package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.view.UJWebViewClientBase;
import com.pribevan.mars.view.ViewMgr;

import java.util.Map;

public class UJWebBillingWebViewClient extends UJWebViewClientBase 
{
	public static final int REQUEST_SELECT_FILE = 100;
	public final static int FILECHOOSER_RESULTCODE = 1;
	
	public static UJWebBillingWebViewClient webClient;
	
	public static final String ACTION_CLOSE = "close://";
	public static final String ACTION_BROWSER = "browser://";
	public static final String ACTION_ACCOUNT_URL = "account_main";
	public static final String ACTION_FINAL_URL = "m_PointBuy";
	public static final String ACTION_GAMELIST_URL = "games_list";
	public static final String ACTION_MAIN_URL = "main";
	public static final String ACTION_NEWLIST_URL = "news_list";
	public static final String ACTION_SUPPORT_URL = "support";

	
	public UJWebBillingWebViewClient()
	{
		// Each construction overwrites the static reference, so it points to the most recently
		// created client.
		webClient = this;
		WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("PageLoading"));
		WaitProgress.Instance().ShowProgress();
		AddLoadingProcess(ACTION_CLOSE, webActClose);
		AddLoadingProcess(ACTION_BROWSER, webActBrowser);
		AddLoadingProcess(ACTION_FINAL_URL, webActFinalURL);
		AddLoadingProcess(ACTION_SUPPORT_URL, webActFinalURL);
		AddLoadingProcess(ACTION_NEWLIST_URL, webActFinalURL);
		AddLoadingProcess(ACTION_GAMELIST_URL, webActFinalURL);
		AddLoadingProcess(ACTION_MAIN_URL, webActFinalURL);
		AddLoadingProcess(ACTION_ACCOUNT_URL, webActFinalURL);
	}
	
	public ImageButton EXitButton = null;

	
	public UrlLoadingProcesser webActClose = new UrlLoadingProcesser() 
	{
		@Override
		public void DoProcess(Map<String, String> data) 
		{
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
		}
	};
	public UrlLoadingProcesser webActBrowser = new UrlLoadingProcesser() 
	{
		@Override
		public void DoProcess(Map<String, String> data) 
		{

		}
	};
	public UrlLoadingProcesser webActFinalURL = new UrlLoadingProcesser() 
	{
		@Override
		public void DoProcess(Map<String, String> data) 
		{
			UjLog.LogErr("!!!!! ACTION_FINAL_URL");
			// The exit button is optional; when nothing has assigned it, this handler only
			// dismisses the progress dialog.
			if (EXitButton != null)
			{
				if (EXitButton.getVisibility() == View.VISIBLE)
					EXitButton.setVisibility(View.GONE);
			}
			WaitProgress.Instance().DismissProgress();
		}
	};
}
