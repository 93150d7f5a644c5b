/*
 * Web view client whose constructor stores each new instance in a static field, so the latest one
 * is reachable globally.
 */
package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.view.UJWebViewClientBase;

public class ReadmeWebViewClient extends UJWebViewClientBase
{
	//WebViewClient
	public static ReadmeWebViewClient webClient = null;

	public ReadmeWebViewClient()
	{
		super();
		// This overwrites any earlier instance, and webClient stays null until the first
		// construction.
		webClient = this;
	}
}
