/*
 * Network agent for the API domain that builds a handler only for the additional-protocols command
 * 999, passing along the extra command number; the one-argument GetHandler gives null for every
 * command.
 */
package com.pribevan.mars.net.apiagent;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.net.marsagent.handler.RequestAdditionalMarsProtocolHandler;

public class ApiNetworkAgent extends NetworkAgentBase
{
	public static final int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;

	public ApiNetworkAgent(String domain)
	{
		super(domain);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd)
	{
		return null;
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd, int addtional_cmd)
	{
		NetTaskHandlerBase Handler = null;
		switch (cmd)
		{
		case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
			// A new handler is created on each call and sends a POST with the given additional
			// command.
			Handler = new RequestAdditionalMarsProtocolHandler(NetworkDefineBase.REQUESTTYPE_POST, addtional_cmd);
			break;
		}
		
		return Handler;
	}
}
