/*
 * Intercepts page loads in a WebView. The first registered key found anywhere in the URL wins: its
 * processer gets the URL's query parameters and the load is cancelled. URLs that match no key load
 * normally.
 */
package com.pribevan.mars.core.view;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WebViewClient that hands a loading URL containing a registered key to its processer, with the query as a map.
 */
public class UJWebViewClientBase extends WebViewClient
{
	public interface UrlLoadingProcesser
	{
		public void DoProcess(Map<String, String> data);
	}

	/**
	 * LinkedHashMap keeps registration order, which decides the winner when a URL contains several
	 * keys. Re-adding a key replaces its processer but keeps its place.
	 */
	private Map<String, UrlLoadingProcesser> _processers = new LinkedHashMap<String, UrlLoadingProcesser>();

	public void AddLoadingProcess(String key, UrlLoadingProcesser processer)
	{
		_processers.put(key, processer);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		for (Map.Entry<String, UrlLoadingProcesser> entry : _processers.entrySet())
		{
			if (url.contains(entry.getKey()))
			{
				UjLog.LogInfo("UJWebViewClient process : " + entry.getKey() + " , url : " + url);
				Map<String, String> data = new HashMap<String, String>();
				Uri uri = Uri.parse(url);
				// An opaque URI such as mailto: has no query to read, so its processer gets an
				// empty map. For a repeated name, getQueryParameter keeps the first value.
				if (uri.isHierarchical())
				{
					for (String name : uri.getQueryParameterNames())
					{
						data.put(name, uri.getQueryParameter(name));
					}
				}
				entry.getValue().DoProcess(data);
				// Returning true stops the WebView from loading the URL.
				return true;
			}
		}
		return false;
	}
}
