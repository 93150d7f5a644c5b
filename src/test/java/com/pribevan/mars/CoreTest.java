/*
 * Checks core pieces with the app running under Robolectric: the request and reply string codecs
 * and XXTEA, the switch flags kept in Prefs, ViewMgr's frames, SystemDataManager storage and a
 * request's state in NetMgr. Most tests only build MainActivity and run its main looper through
 * Start; the last uses AppDriver.Start, which brings up StandInServer so a real reply can arrive.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.SystemData;
import com.pribevan.mars.core.common.SystemDataManager;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.XXTEA;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
    /**
     * Builds and sets up MainActivity, then runs what it posted to the main looper.
     */
    private void Start()
    {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void CodecRoundTripsAndRejectsAWrongKey()
    {
        // Non-ASCII text and an escaped slash, so the round trip covers more than plain ASCII.
        String json = "{\"cmd\":44,\"session\":\"設備\\/1\"}";
        String cypher = NetworkDefine.En_EncryptString(json);
        assertFalse(cypher.contains(json));
        // Encrypting uses the request key: decrypting with it restores the text, while the reply
        // key and Decrypt_Reply both give an empty string.
        assertEquals(json, QuHash.Decrypt(cypher, NetworkDefine.REQUEST_KEY));
        assertEquals("", QuHash.Decrypt(cypher, NetworkDefine.REPLY_KEY));
        assertEquals("", NetworkDefine.Decrypt_Reply(cypher));

        // The first argument is the data and the second the key, as the Decrypt below shows; the
        // result holds no comma.
        String block = XXTEA.Encrypt("key", "123");
        assertFalse(block.contains(","));
        assertEquals("key", XXTEA.Decrypt(block, "123"));
        // A key that differs in one digit must not give the data back.
        assertNotEquals("key", XXTEA.Decrypt(block, "124"));
        // Input that cannot be decoded yields an empty string rather than an exception.
        assertEquals("", XXTEA.Decrypt("not*base64", "123"));
    }

    @Test
    public void FlagsClearedToEmptyReadAsDefault()
    {
        Start();
        // ClearOldMarsInfo leaves Flags stored as an empty string rather than removing it, since
        // the default x is not returned; GetSwitchFlags then falls back to SwitchController.
        LoginMgr.Instance().SetSwitchFlags(MarsDefine.FLAG_SET_NICKNAME);
        assertEquals(MarsDefine.FLAG_SET_NICKNAME, LoginMgr.Instance().GetSwitchFlags());
        LoginMgr.Instance().ClearOldMarsInfo();
        assertEquals("", Prefs.Instance().GetValue("Flags", "x"));
        assertEquals(MarsDefine.SwitchController, LoginMgr.Instance().GetSwitchFlags());
    }

    @Test
    public void ViewMgrOpensAFrameByIdAndClosesAll()
    {
        Start();
        // An unknown id opens no frame and does not block the next switch.
        ViewMgr.Instance().SwitchFrame(9999);
        ViewMgr.Instance().SwitchFrame(117);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ViewMgr.Instance().IsExistFrame(117));
        assertTrue(ViewMgr.Instance().GetFrameById(117).isShowing());
        assertFalse(ViewMgr.Instance().IsExistFrame(9999));

        // Message 0 with no data closes the open frame once the looper runs.
        ViewMgr.Instance().SendMessageToViewMgr(0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ViewMgr.Instance().IsExistFrame(117));
    }

    @Test
    public void SystemDataReadsBackOnlyWhatItStores()
    {
        Start();
        SystemData data = new SystemData();
        data.putValue("key", "value");
        SystemDataManager.Instance().WriteData("data", data);
        SystemDataManager.Instance().WriteData("text", "[1,2]");
        SystemDataManager.Instance().WriteData("list", new ArrayList<String>());
        // A separate manager instance does the reading.
        SystemDataManager fresh = new SystemDataManager();
        assertEquals("value", ((SystemData) fresh.ReadData("data")).getValue("key"));
        assertEquals("[1,2]", fresh.ReadData("text"));
        // An ArrayList written the same way reads back as null.
        assertNull(fresh.ReadData("list"));
    }

    @Test
    public void AFinishedRequestLeavesNoNetState() throws Exception
    {
        AppDriver.Start();
        // Command 3 on MarsAgent with the device id and "0"; the returned handle is used to query
        // the request's state.
        int handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 3, new String[]{LoginMgr.Instance().GetDeviceID(), "0"});
        // Right after TransmitCmd, the state is still Idle.
        assertEquals(NetworkDefineBase.NetState.Idle, NetMgr.Instance().GetState(NetworkDefine.AgentID.MarsAgent, handleID));
        AppDriver.AwaitCall("doMsgProcessDelegateSuccess");
        // Gives the agent time after the callback to finish with the request; the handle then
        // reads None.
        Thread.sleep(500);
        assertEquals(NetworkDefineBase.NetState.None, NetMgr.Instance().GetState(NetworkDefine.AgentID.MarsAgent, handleID));
    }
}
