/*
 * Web view client whose constructor publishes each new instance through a shared static field.
 */
package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.view.UJWebViewClientBase;

public class ForgotMailAccountWebViewClient extends UJWebViewClientBase {
 
  	public static ForgotMailAccountWebViewClient webClient;
	
	public ForgotMailAccountWebViewClient() {
		super();
		// Each later construction overwrites this reference.
		webClient = this;
	} 
 
}
