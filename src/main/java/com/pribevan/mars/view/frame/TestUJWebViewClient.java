/*
 * Registers three URL loading processors with the base web view client under the keys cr, cr2 and
 * cr23; only the cr one acts, logging a message and reading three data entries.
 */
package com.pribevan.mars.view.frame;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.view.UJWebViewClientBase;

import java.util.Map;

public class TestUJWebViewClient extends UJWebViewClientBase {

	/**
	 * Field initializers run before the constructor body, so the processor fields are already
	 * built when they are registered here.
	 */
	public TestUJWebViewClient()
	{
		AddLoadingProcess("cr", processerCR);
		AddLoadingProcess("cr2", processerCR2);
		AddLoadingProcess("cr23", processerCR3);
	}
	
	public UrlLoadingProcesser processerCR = new UrlLoadingProcesser()
	{
		@Override
		public void DoProcess(Map<String, String> data) 
		{
			UjLog.LogInfo("!!!!! Test WebView Processer");
			
			String gfe_rd = data.get("gfe_rd");
			String ei = data.get("ei");
			String gws_rd = data.get("gws_rd");
		}

	};
	public UrlLoadingProcesser processerCR2 = new UrlLoadingProcesser() {
		
		@Override
		public void DoProcess(Map<String, String> data) {
			
		}
	};
	public UrlLoadingProcesser processerCR3 = new UrlLoadingProcesser() {
		
		@Override
		public void DoProcess(Map<String, String> data) {
			
		}
	};
}
