/*
 * Maps numeric protocol commands to new request handlers for a game server domain. The
 * one-argument GetHandler serves the fixed commands. The two-argument form serves only the
 * additional-protocol command and passes the extra command number into that handler. Every handler
 * is built fresh with the POST request type, and any unknown command yields null.
 */
package com.pribevan.mars.net.gameagent;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.net.gameagent.handler.CheckData_Test_CheckAccountID;
import com.pribevan.mars.net.gameagent.handler.GetIsBindHandler;
import com.pribevan.mars.net.gameagent.handler.GetNicknameHandler;
import com.pribevan.mars.net.gameagent.handler.LoginBySessionHandler;
import com.pribevan.mars.net.gameagent.handler.RequestAdditionalGameProtocolHandler;
import com.pribevan.mars.net.gameagent.handler.SetNicknameHandler;
import com.pribevan.mars.net.gameagent.handler.WebBilling_Test_SendTradeData;

public class GameNetworkAgent extends NetworkAgentBase
{
	// 測試用
	public static final int PROTOCOL_WEB_BILLING_SEND_TRADEDATA		= 2;
	/**
	 * Each protocol value is a case label in GetHandler, so the numbers must stay distinct.
	 */
	public static final int PROTOCOL_WEB_BILLING_CHECK_DATA				= 3;
	public static final int PROTOCOL_GET_ISBIND						= 6;


	public static final int PROTOCOL_LOGIN_SESSION = 1;

	public static final int PROTOCOL_NICKNAME_SET = 4;
	public static final int PROTOCOL_NICKNAME_GET = 5;

	/**
	 * Only the two-argument GetHandler recognizes 999; passing it to the one-argument form returns
	 * null.
	 */
	public static final int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;

	
	public GameNetworkAgent(String domain)
	{
		super(domain);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd)
	{
		// Stays null when cmd matches no case, so callers must check the result.
		NetTaskHandlerBase Handler = null;
		
		switch (cmd)
		{
		case PROTOCOL_LOGIN_SESSION:
		{
			Handler = new LoginBySessionHandler(NetworkDefineBase.REQUESTTYPE_POST);
		}
		break;
		case PROTOCOL_WEB_BILLING_SEND_TRADEDATA:	//測試用
		{
			Handler = new WebBilling_Test_SendTradeData(NetworkDefineBase.REQUESTTYPE_POST);
		}
		break;
		case PROTOCOL_WEB_BILLING_CHECK_DATA:		//測試用
		{
			Handler = new CheckData_Test_CheckAccountID(NetworkDefineBase.REQUESTTYPE_POST);
		}
		break;

		case PROTOCOL_NICKNAME_SET:
		{
			Handler = new SetNicknameHandler(NetworkDefineBase.REQUESTTYPE_POST);
		}
		break;
		case PROTOCOL_NICKNAME_GET:
		{
			Handler = new GetNicknameHandler(NetworkDefineBase.REQUESTTYPE_POST);
		}
		break;
		case PROTOCOL_GET_ISBIND:
		{
			Handler = new GetIsBindHandler(NetworkDefineBase.REQUESTTYPE_POST);
		}
		break;

		}
		
		return Handler;
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd, int addtional_cmd)
	{
		NetTaskHandlerBase Handler = null;
		switch (cmd)
		{
		case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
		{
			// addtional_cmd becomes the command the handler sends, so this one case serves any
			// number of extra protocols.
			Handler = new RequestAdditionalGameProtocolHandler(NetworkDefineBase.REQUESTTYPE_POST, addtional_cmd);
		}
		break;
		}
		
		return Handler;
	}

}
