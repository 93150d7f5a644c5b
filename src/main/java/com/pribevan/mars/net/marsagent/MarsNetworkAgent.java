/*
 * Maps Mars protocol numbers to new request handler objects for the domain given at construction.
 * Every handler built here is created fresh for the call and told to send a POST, so two requests
 * for the same protocol never share a handler. Plain protocols go through the one-argument
 * GetHandler. Command 999 carries a second, additional command number and is served only by the
 * two-argument overload. Unknown numbers yield null from either method.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.net.marsagent.handler.RequestAdditionalMarsProtocolHandler;
import com.pribevan.mars.net.marsagent.handler.RequestSetNicknameHandler;
import com.pribevan.mars.net.marsagent.handler.RequestUploadSessionKey;
import com.pribevan.mars.net.marsagent.handler.SendLogToServerHandler;
import com.pribevan.mars.net.marsagent.handler.billing.RequestAllProductID;
import com.pribevan.mars.net.marsagent.handler.billing.RequestBillingVerify;
import com.pribevan.mars.net.marsagent.handler.billing.RequestUJOrder;
import com.pribevan.mars.net.marsagent.handler.billing.RequestUJOrderList;
import com.pribevan.mars.net.marsagent.handler.billing.RequestUJOrderListMultiChar;
import com.pribevan.mars.net.marsagent.handler.billing.RequestUJOrderMultiChar;
import com.pribevan.mars.net.marsagent.handler.billing.WebBillingHandler;
import com.pribevan.mars.net.marsagent.handler.login.ForgotMobileMailAccountHandler;
import com.pribevan.mars.net.marsagent.handler.login.LoginByHashedAccountIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.LoginByMobileMailAccountHandler;
import com.pribevan.mars.net.marsagent.handler.login.ModifyMobileMailAccountPasswordHandler;
import com.pribevan.mars.net.marsagent.handler.login.ModifyPlayerIdPasswordHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestBindPlatformHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdByPlayerIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdBySnsHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdBySnsV2Handler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdV2Handler;
import com.pribevan.mars.net.marsagent.handler.login.RequestMobileMailAccountHandler;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestDoTelephoneBind;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestDoTelephoneVerifyPass;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestStartTelephoneBind;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestTelephoneVerifyPass;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestTelephoneVerifyStatus;

public class MarsNetworkAgent extends NetworkAgentBase
{
	/**
	 * Numbers 1 to 8 map to login, hashed account id, log upload and platform bind handlers;
	 * values must stay distinct because they are switch case labels, and a duplicate would not
	 * compile.
	 */
	public static final int PROTOCOL_LOGIN_BY_HASHED_ACCOUNT_ID = 1;
	public static final int PROTOCOL_REQUEST_HASHED_ACCOUNT_ID = 2;
	public static final int PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_V2 = 3;
	public static final int PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_PLAYER_ID = 4;
	public static final int PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS = 5;
	public static final int PROTOCOL_SEND_LOG_TO_SERVER = 6;
	public static final int PROTOCOL_REQUEST_BIND_PLATFORM = 7;
	public static final int PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS_V2 = 8;
	/**
	 * 10 to 18 are mostly order and billing handlers from the billing package, though 14 and 16
	 * sit among them with handlers from other packages; number 9 has no case and yields null.
	 */
	public static final int PROTOCOL_REQUEST_UJ_ORDER = 10;
	public static final int PROTOCOL_REQUEST_BILLING_VERIFY = 11;
	public static final int PROTOCOL_REQUEST_UJ_ORDER_LIST = 12;
	public static final int PROTOCOL_REQUEST_ALL_PRODUCT_ID = 13;
	public static final int PROTOCOL_MODIFY_PLAYER_ID_PASSWORD = 14;
	public static final int PROTOCOL_WEB_BILLING = 15;
	public static final int PROTOCOL_REQUEST_SET_NICKNAME = 16;
	public static final int PROTOCOL_REQUEST_UJ_ORDER_MULTI_CHAR = 17;
	public static final int PROTOCOL_REQUEST_UJ_ORDER_LIST_MULTI_CHAR = 18;
	/**
	 * 25 to 29 build handlers from the telephone package; 19 to 24 have no case, so those numbers
	 * return null.
	 */
	public static final int PROTOCOL_TELEPHONE_VERIFY_STATUS = 25;
	public static final int PROTOCOL_START_TELEPHONE_BIND = 26;
	public static final int PROTOCOL_DO_TELEPHONE_BIND = 27;
	public static final int PROTOCOL_TELEPHONE_VERIFY_PASS = 28;
	public static final int PROTOCOL_DO_TELEPHONE_VERIFY_PASS = 29;
	public static final int PROTOCOL_REQUEST_UPLOAD_SESSION_KEY = 30;
	/**
	 * The 101 to 104 block covers the mobile mail account handlers from the login package: login,
	 * request, password change and forgotten account.
	 */
	public static final int PROTOCOL_LOGIN_BY_MOBILE_MAIL_ACCOUNT = 101;
	public static final int PROTOCOL_REQUEST_MOBILE_MAIL_ACCOUNT = 102;
	public static final int PROTOCOL_MODIFY_MOBILE_MAIL_ACCOUNT_PASSWORD = 103;
	public static final int PROTOCOL_FORGOT_MOBILE_MAIL_ACCOUNT = 104;

	/**
	 * 999 is absent from the one-argument switch; callers must use the two-argument GetHandler
	 * with the additional command, and ApiNetworkAgent reuses the same number and handler class.
	 */
	public static final int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;

	public MarsNetworkAgent(String domain)
	{
		super(domain);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd)
	{
		// Starts as null, so any number without a case, such as 9 or 999, returns null to the
		// caller.
		NetTaskHandlerBase Handler = null;
		
		switch (cmd)
		{
		// Every case passes REQUESTTYPE_POST; a new protocol needs a constant above, an import and
		// a case here, or it falls through to null.
		case PROTOCOL_LOGIN_BY_HASHED_ACCOUNT_ID:
			Handler = new LoginByHashedAccountIdHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_HASHED_ACCOUNT_ID:
			Handler = new RequestHashedAccountIdHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_V2:
			Handler = new RequestHashedAccountIdV2Handler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_PLAYER_ID:
			Handler = new RequestHashedAccountIdByPlayerIdHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS:
			Handler = new RequestHashedAccountIdBySnsHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_SEND_LOG_TO_SERVER:
			Handler = new SendLogToServerHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_BIND_PLATFORM:
			Handler = new RequestBindPlatformHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS_V2:
			Handler = new RequestHashedAccountIdBySnsV2Handler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		// Each call returns a new instance, so per-request state inside a handler is never shared
		// between requests.
		case PROTOCOL_REQUEST_UJ_ORDER:
			Handler = new RequestUJOrder(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_BILLING_VERIFY:
			Handler = new RequestBillingVerify(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_UJ_ORDER_LIST:
			Handler = new RequestUJOrderList(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_ALL_PRODUCT_ID:
			Handler = new RequestAllProductID(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_MODIFY_PLAYER_ID_PASSWORD:
			Handler = new ModifyPlayerIdPasswordHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_WEB_BILLING:
			Handler = new WebBillingHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_SET_NICKNAME:
			Handler = new RequestSetNicknameHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		// 17 and 18 are the MultiChar counterparts of the order and order list protocols 10 and
		// 12, each with its own handler class.
		case PROTOCOL_REQUEST_UJ_ORDER_MULTI_CHAR:
			Handler = new RequestUJOrderMultiChar(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_UJ_ORDER_LIST_MULTI_CHAR:
			Handler = new RequestUJOrderListMultiChar(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_TELEPHONE_VERIFY_STATUS:
			Handler = new RequestTelephoneVerifyStatus(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_START_TELEPHONE_BIND:
			Handler = new RequestStartTelephoneBind(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_DO_TELEPHONE_BIND:
			Handler = new RequestDoTelephoneBind(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_TELEPHONE_VERIFY_PASS:
			Handler = new RequestTelephoneVerifyPass(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_DO_TELEPHONE_VERIFY_PASS:
			Handler = new RequestDoTelephoneVerifyPass(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		// 30 sits between the telephone block and the mobile mail block, but its handler comes
		// from the handler package root.
		case PROTOCOL_REQUEST_UPLOAD_SESSION_KEY:
			Handler = new RequestUploadSessionKey(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_LOGIN_BY_MOBILE_MAIL_ACCOUNT:
			Handler = new LoginByMobileMailAccountHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_REQUEST_MOBILE_MAIL_ACCOUNT:
			Handler = new RequestMobileMailAccountHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_MODIFY_MOBILE_MAIL_ACCOUNT_PASSWORD:
			Handler = new ModifyMobileMailAccountPasswordHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		case PROTOCOL_FORGOT_MOBILE_MAIL_ACCOUNT:
			Handler = new ForgotMobileMailAccountHandler(NetworkDefineBase.REQUESTTYPE_POST);
			break;
		}
		
		return Handler;
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd, int addtional_cmd)
	{
		// Only 999 is served here; any other cmd, including the plain protocols above, gives null
		// from this overload even when the one-argument method knows it.
		NetTaskHandlerBase Handler = null;
		switch (cmd)
		{
		case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
			// The additional command number is handed to the handler's constructor along with
			// POST; this class does not check its range.
			Handler = new RequestAdditionalMarsProtocolHandler(NetworkDefineBase.REQUESTTYPE_POST, addtional_cmd);
			break;
		}
		
		return Handler;
	}
}
