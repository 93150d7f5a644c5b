/*
 * Keeps the client-side state of a phone-number binding flow and turns server results into calls
 * on a static Callback. Result messages arrive through DoMessageProcess, which looks up a handler
 * by message id in a map built by reflection in the constructor and invokes it on the singleton.
 * Request methods check the bind status, lock and countdown values held by TelephoneVerify, and
 * send protocol commands through NetMgr only when those allow it. Two flags are shared:
 * _isWaitingStatus rises in GetTelephoneVerifyStatus and clears when the status message arrives,
 * while _isWaitToVerify marks an outstanding code so that its expiry is counted as one bind
 * failure.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TelephoneVerifyPlatform {
    public static String TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
    public static String TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
    public static String TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG = "3";
    public static String TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "4";

    public static int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0;
    public static int STATUS_REQUEST_VERIFY_CODE_FAIL = 1;
    public static int STATUS_TELEPHONE_NUMBER_REPEAT = 2;
    /**
     * StartTelephoneBind treats the number as locked once GetBindFailCount reaches this value
     * while GetBindFailTime is still positive.
     */
    public static int MAX_FAIL_COUNT = 5;
    /**
     * Result codes for bind and pass messages, compared against the first argument; any value
     * other than STATUS_SUCCESS counts as failure.
     */
    public static int STATUS_SUCCESS = 1;
    public static int STATUS_FAIL = 0;

    public interface MessageProcess {
        void doEventVerifyCodeReady();//當驗證碼已發送時

        void doEventVerifyCodeTimeout();//當倒數時間到時

        void doEventBindSucceeded();//當認證成功時

        void doEventBindFailed();//當認證失敗時

        void doEventHasBinded();//當已驗證

        void doEventTelephoneNumberRepeat();//當手機號碼重複

        void doEventBindFailLock();//當封鎖時

        void doEventRequestPassSucceeded();//當要求認證成功時

        void doEventRequestPassFailed();//當要求認證失敗時
    }

    /**
     * Must be assigned before any result message or request is handled, because handlers call it
     * without a null check.
     */
    public static MessageProcess Callback;

    private static TelephoneVerifyPlatform _instance = null;

    private boolean _isWaitingStatus = false;
    private boolean _isWaitToVerify = false;

    /**
     * Keys are the message ids above; getMethod finds only public methods, so each handler must
     * stay public and take a single String[] parameter.
     */
    private Map<String, Method> mMsgProcesses = Collections.synchronizedMap( new HashMap<String, Method>() );

    public TelephoneVerifyPlatform() {
        try {

            // A misspelled method name throws NoSuchMethodException, which is printed and skips
            // the remaining puts, leaving those ids unmapped.
            mMsgProcesses.put( TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, getClass().getMethod( "MsgProcessSendTelephoneVerifyStatus", String[].class ) );
            mMsgProcesses.put( TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, getClass().getMethod( "MsgProcessBindResult", String[].class ) );
            mMsgProcesses.put( TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, getClass().getMethod( "MsgProcessRequestPassResult", String[].class ) );
            mMsgProcesses.put( TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass().getMethod( "MsgProcessSendVerifyCodeResult", String[].class ) );

        } catch ( NoSuchMethodException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy singleton created without synchronization; it is also the target of every reflective
     * handler call.
     */
    public static TelephoneVerifyPlatform Instance() {
        if ( _instance == null ) {
            _instance = new TelephoneVerifyPlatform();
        }
        return _instance;
    }

    public void DoMessageProcess( String msg, String[] args ) {
        try {
            // args is wrapped in an Object[] so that invoke passes the whole array as the one
            // String[] parameter instead of spreading it.
            Object[] param = { args };
            // An unknown msg gives a null Method and a NullPointerException, and handler
            // exceptions such as parse errors come back wrapped in InvocationTargetException; all
            // of these are caught and only printed.
            mMsgProcesses.get( msg ).invoke( Instance(), param );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public void MsgProcessSendTelephoneVerifyStatus( String[] args ) {
        _isWaitingStatus = false;
        _isWaitToVerify = false;
        // args are ignored; the pending state is read from the raw TelephoneVerify value, so no
        // failure is counted here.
        if( TelephoneVerify.Instance().GetVerifyCodeExpiryTime() > 0 ) {
            _isWaitToVerify = true;
        } else {
            _isWaitToVerify = false;
        }
    }

    public void MsgProcessBindResult( String[] args ) {
        // Expects args[0] to be a decimal string: "1" equals STATUS_SUCCESS and reports success,
        // while "0" or any other number reports failure.
        int result = Integer.valueOf( args[ 0 ] ).intValue();
        if ( result == STATUS_SUCCESS ) {
            Callback.doEventBindSucceeded();
        } else {
            Callback.doEventBindFailed();
        }
    }

    public void MsgProcessRequestPassResult( String[] args ) {
        int result = Integer.valueOf( args[ 0 ] ).intValue();
        if( result == STATUS_SUCCESS ) {
            Callback.doEventRequestPassSucceeded();
        } else {
            Callback.doEventRequestPassFailed();
        }
    }

    public void MsgProcessSendVerifyCodeResult( String[] args ) {
        int result = Integer.valueOf( args[ 0 ] ).intValue();
        // Codes 0, 1 and 2 are handled; a request failure clears the flag without any callback,
        // and any other code changes nothing.
        if ( result == STATUS_REQUEST_VERIFY_CODE_SUCCESS ) {
            // 要求驗證碼成功
            _isWaitToVerify = true;
            Callback.doEventVerifyCodeReady();
        } else if ( result == STATUS_REQUEST_VERIFY_CODE_FAIL ) {
            // 要求驗證碼失敗
            _isWaitToVerify = false;
        } else if ( result == STATUS_TELEPHONE_NUMBER_REPEAT ) {
            // 手機號碼重複
            _isWaitToVerify = false;
            Callback.doEventTelephoneNumberRepeat();
        }
    }

    public boolean IsWaitingStatus() {
        return _isWaitingStatus;
    }

    public boolean IsWaitToVerify() {
        return _isWaitToVerify;
    }

    public boolean IsBind() {
        return TelephoneVerify.Instance().GetBindStatus();
    }

    public long GetBindFailTime() {
        long remainTime = TelephoneVerify.Instance().GetBindFailTime();
        // Negative remaining times are clamped to zero, so callers see only values of 0 or more.
        if ( remainTime < 0 ) {
            remainTime = 0;
        }
        return remainTime;
    }

    public long GetVerifyCodeExpiryTime() {
        long remainTime = TelephoneVerify.Instance().GetVerifyCodeExpiryTime();
        // Besides clamping, an expired countdown with a code still outstanding is counted once:
        // bind fail count and history each rise by one, e.g. 4 and 7 become 5 and 8, and the flag
        // is cleared so later calls do not count it again.
        if( remainTime < 0 ) {
            remainTime = 0;

            if ( _isWaitToVerify ) {
                int count = TelephoneVerify.Instance().GetBindFailCount();
                count++;
                TelephoneVerify.Instance().SetBindFailCount( count );
                count = TelephoneVerify.Instance().GetBindFailHistory();
                count++;
                TelephoneVerify.Instance().SetBindFailHistory( count );
                _isWaitToVerify = false;
            }
        }
        return remainTime;
    }

    public long GetPassTime() {
        long remainTime = TelephoneVerify.Instance().GetPassTime();
        if( remainTime < 0 ) {
            remainTime = 0;
        }
        return remainTime;
    }

    public int GetBindFailCount() {
        return TelephoneVerify.Instance().GetBindFailCount();
    }

    public int GetBindFailHistory() {
        return TelephoneVerify.Instance().GetBindFailHistory();
    }

    //當要求電話認證狀態
    public void GetTelephoneVerifyStatus() {
        // Raised before the request so IsWaitingStatus reports true until
        // MsgProcessSendTelephoneVerifyStatus clears it.
        _isWaitingStatus = true;
        TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
    }

    //當開始要求電話認證
    public void StartTelephoneBind( String telephoneNumber ) {
        // 驗證電話格式
        if ( telephoneNumber.length() != 10 || telephoneNumber.indexOf( "09" ) != 0 ) {
            // Accepts only ten characters starting with "09", e.g. "0912345678"; anything else
            // returns silently with no callback, and a null number throws.
            return;
        }

        // Checks run in order: already bound, then locked, then a countdown still running, and the
        // start command is sent only when none applies. The third check uses this class's
        // GetVerifyCodeExpiryTime, so an expired pending code is recorded as a failure along the
        // way.
        if ( TelephoneVerify.Instance().GetBindStatus() ) {
            // 電話認證已完成
            Callback.doEventHasBinded();
        } else if ( TelephoneVerify.Instance().GetBindFailTime() > 0 && TelephoneVerify.Instance().GetBindFailCount() >= MAX_FAIL_COUNT ) {
            // 電話認證停止、封鎖中
            Callback.doEventBindFailLock();
        } else if ( GetVerifyCodeExpiryTime() > 0 ) {
            // 已有電話認證碼在讀秒中
        } else {
            NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_START_TELEPHONE_BIND, new String[] { telephoneNumber } );
        }
    }

    //當要求輸入驗證碼
    public void DoTelephoneBind( String verifyCode ) {
        // Reads the raw expiry; on timeout it does the same one-time failure counting as
        // GetVerifyCodeExpiryTime before reporting the timeout.
        if ( TelephoneVerify.Instance().GetVerifyCodeExpiryTime() > 0 ) {
            NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_DO_TELEPHONE_BIND, new String[] { verifyCode } );
        } else {
            // 驗證碼輸入逾時
            if ( _isWaitToVerify ) {
                int count = TelephoneVerify.Instance().GetBindFailCount();
                count++;
                TelephoneVerify.Instance().SetBindFailCount( count );
                count = TelephoneVerify.Instance().GetBindFailHistory();
                count++;
                TelephoneVerify.Instance().SetBindFailHistory( count );
                _isWaitToVerify = false;
            }
            Callback.doEventVerifyCodeTimeout();
        }
    }

    //當要求通過電話認證
    public void RequestTelephoneVerifyPass() {
        // Sends the pass request only when bound, the pass time has run out and no code countdown
        // is active; otherwise it does nothing and calls no callback.
        if ( TelephoneVerify.Instance().GetBindStatus() ) {
            if ( TelephoneVerify.Instance().GetPassTime() <= 0 ) {
                if ( TelephoneVerify.Instance().GetVerifyCodeExpiryTime() <= 0 ) {
                    NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TELEPHONE_VERIFY_PASS, new String[] { } );
                }
            }
        }
    }

    //當要求輸入驗證碼
    public void DoTelephoneVerifyPass( String verifyCode ) {
        if ( TelephoneVerify.Instance().GetBindStatus() ) {
            if ( TelephoneVerify.Instance().GetPassTime() <= 0 ) {
                // Same bound and pass-time guards as RequestTelephoneVerifyPass, but this one
                // needs a live countdown; an expired code reports a timeout without counting a
                // failure.
                if ( TelephoneVerify.Instance().GetVerifyCodeExpiryTime() > 0 ) {
                    NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_DO_TELEPHONE_VERIFY_PASS, new String[] { verifyCode } );
                } else {
                    // 驗證碼輸入逾時
                    Callback.doEventVerifyCodeTimeout();
                }
            }
        }
    }

}
