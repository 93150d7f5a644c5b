/*
 * Keeps one network agent per agent ID, routes commands to them, and remembers which agent issued
 * each returned handle. The constructor registers five agents with their base URLs. It also
 * installs a callback on NetworkAgentBase that drops a handle from the handle map when an agent
 * reports a safe delete. TransmitCmd and TransmitAdditionalCmd queue work on an agent and record
 * the handle, and GetState asks the agent for a handle's state. NetworkDetect checks connectivity
 * and, when offline, shows a toast and sends a network-error message to the Mars platform agent.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.apiagent.ApiNetworkAgent;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.voice_downloadagent.VoiceDownloadNetworkAgent;
import com.pribevan.mars.net.voice_uploadagent.VoiceUploadNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.HashMap;
import java.util.Map;

public class NetMgr {

    /**
     * Built on the first call to Instance() and reused after that.
     */
    private static NetMgr _instance = null;

    //for handle callback(safe delete)
    NetworkAgentBase.DoAfterSafeDeleteProcesser safeDeleteHandlerByID = new NetworkAgentBase.DoAfterSafeDeleteProcesser()
    {
        // Receives the handle ID of a task an agent has safe-deleted. Without this removal, handle
        // entries would stay in the map after their tasks end.
        public void DoProcess(int handleID)
        {
            _handleIDToAgent.remove(handleID);
        }
    };

    /**
     * Holds one agent per AgentID; registering the same ID again replaces the earlier agent.
     */
    private Map<NetworkDefine.AgentID, NetworkAgentBase> _agentList;
    /**
     * Maps each handle returned by an agent to the ID of the agent that issued it. Entries are
     * added only for handles other than -1 and removed by the safe-delete callback.
     */
    private Map<Integer, NetworkDefine.AgentID> _handleIDToAgent;

    public static NetMgr Instance()
    {
        if (_instance == null)
        {
            _instance = new NetMgr();
        }
        return _instance;
    }

    public NetMgr()
    {
        _agentList = new HashMap<>();
        _handleIDToAgent = new HashMap<>();


        // The Mars and Api agents share the service URL, Game uses the web API URL, and each voice
        // agent has its own URL.
        RegisterAgent(NetworkDefine.AgentID.MarsAgent, NetworkDefine.URL_MARS_SERVICE);
        RegisterAgent(NetworkDefine.AgentID.GameAgent, NetworkDefine.URL_MARS_WEBAPI);
        RegisterAgent(NetworkDefine.AgentID.ApiAgent, NetworkDefine.URL_MARS_SERVICE);
        RegisterAgent(NetworkDefine.AgentID.VoiceUploadAgent, NetworkDefine.URL_VOICE_UPLOAD_API);
        RegisterAgent(NetworkDefine.AgentID.VoiceDownloadAgent, NetworkDefine.URL_VOICE_DOWNLOAD_API);

        //for handle callback(safe delete)
        NetworkAgentBase.doAfterSafeDeleteProcesser = safeDeleteHandlerByID;

    }

    /**
     * agentID must be one of the five listed values, because the agent's agentID field is set from
     * the newly built agent right after it is stored.
     */
    public void RegisterAgent(NetworkDefine.AgentID agentID, String url)
    {
        NetworkAgentBase agent = null;
        switch (agentID)
        {
            case MarsAgent:
                agent = new MarsNetworkAgent(url);
                break;
            case GameAgent:
                agent = new GameNetworkAgent(url);
                break;
            case ApiAgent:
                agent = new ApiNetworkAgent(url);
                break;
            case VoiceUploadAgent:
                agent = new VoiceUploadNetworkAgent(url);
                break;
            case VoiceDownloadAgent:
                agent = new VoiceDownloadNetworkAgent(url);
                break;
        }

        _agentList.put(agentID, agent);
        agent.agentID = agentID.toString();
    }

    /**
     * Returns null for an ID that was never registered. The methods below dereference the result
     * directly, so they need a registered ID.
     */
    public NetworkAgentBase GetAgent(NetworkDefine.AgentID agentID)
    {
        return _agentList.get(agentID);
    }

    public int GetAgentSize()
    {
        return _agentList.size();
    }

    /**
     * Returns the agent's handle. A result of -1 is passed back to the caller but not recorded in
     * the handle map.
     */
    public int TransmitCmd(NetworkDefine.AgentID agentID, int cmd, String[] args)
    {
        NetworkAgentBase agent = GetAgent(agentID);
        int handleID = agent.AddNetworkTaskData(cmd, args);

        if (handleID != -1)
        {
            _handleIDToAgent.put(handleID, agentID);
        }

        return handleID;
    }

    /**
     * Works like TransmitCmd, but also passes the extra sub-command to the agent's three-argument
     * AddNetworkTaskData.
     */
    public int TransmitAdditionalCmd(NetworkDefine.AgentID agentID, int cmd, int addition_cmd, String[] args)
    {
        NetworkAgentBase agent = GetAgent(agentID);
        int handleID = agent.AddNetworkTaskData(cmd, addition_cmd,args);

        if (handleID != -1)
        {
            _handleIDToAgent.put(handleID, agentID);
        }

        return handleID;
    }

    /**
     * Queries the agent directly without consulting the handle map, so the caller must name the
     * agent that issued the handle.
     */
    public NetworkDefineBase.NetState GetState(NetworkDefine.AgentID agentID,int handleID)
    {
        NetworkAgentBase agent = GetAgent(agentID);
        return agent.GetNetState(handleID);
    }

    /**
     * Returns true when NetworkAgentBase reports a connection. Otherwise it returns false after a
     * toast and a network-error message whose last two strings name NetworkDetect as both agent
     * and command.
     */
    public boolean NetworkDetect() {
        boolean connected = false;
        if (!NetworkAgentBase.isConnected()) {
            UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
                    new String[]{"2", "-1", "agentID=NetworkDetect", "cmdID=NetworkDetect"});

        } else {
            connected = true;
        }
        return connected;
    }
}
