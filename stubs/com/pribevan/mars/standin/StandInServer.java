// Stand-in for the game's own server (the Mars service): a plain HTTP server on 127.0.0.1 that decodes each
// request with the project's codec and answers from what the requests carry and what it stored before; not the real server.
package com.pribevan.mars.standin;

import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.net.NetworkDefine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer
{
    public static class Account
    {
        public String aid, pid, did, password, uid = "", nickname = "";
        public Map<String, String> binds = new HashMap<>();
    }

    public static class Session
    {
        public Account account;
        public String token, session, passkey, dssKey;
    }

    private static StandInServer _instance = null;
    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<String, Account> accountsByPid = new HashMap<>();
    public final Map<String, List<Account>> accountsByDid = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final List<String> logs = new ArrayList<>();
    private int _nextPid = 100001;
    private int _nextFacebookUid = 1;

    // Starts the server once on 127.0.0.1:port; later calls return the running one
    public static synchronized StandInServer Start(int port) throws IOException
    {
        if (_instance == null)
        {
            StandInServer server = new StandInServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/service", server::Service);
            http.start();
            _instance = server;
        }
        return _instance;
    }

    public static StandInServer Instance()
    {
        return _instance;
    }

    private void Service(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = Form(new String(ReadAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String reply;
        try
        {
            JSONObject svrcb;
            if (!NetworkDefine.PROTOCOL_TOKEN.equals(QuHash.Decrypt(form.getOrDefault("e", ""), NetworkDefine.REQUEST_KEY)))
                svrcb = Svrcb(Error("17"));
            else
                svrcb = Answer(new JSONObject(QuHash.Decrypt(form.getOrDefault("p", ""), NetworkDefine.REQUEST_KEY)));
            reply = QuHash.Encrypt(new JSONObject().put("SVRCB", svrcb).toString(), NetworkDefine.REPLY_KEY);
        } catch (JSONException e)
        {
            reply = QuHash.Encrypt("{\"SVRCB\":{\"0\":{\"reply\":56,\"0\":\"21\",\"1\":\"bad request\"}}}", NetworkDefine.REPLY_KEY);
        }
        Send(exchange, reply);
    }

    synchronized JSONObject Answer(JSONObject req) throws JSONException
    {
        int cmd = req.getInt("cmd");
        String session = req.optString("session");
        switch (cmd)
        {
        case 40:
        case 69:
        {
            Account account = NewAccount(session);
            JSONObject entry = Entry(cmd + 1).put("status", "0").put("platformId", "9")
                    .put("0", account.aid).put("1", account.pid).put("2", "1");
            if (cmd == 69)
                entry.put("3", account.password);
            return Svrcb(entry);
        }
        case 43:
        {
            Account account = accountsByPid.get(session);
            if (account == null)
                return Svrcb(Error("22"));
            return Svrcb(Entry(44).put("0", account.aid).put("1", account.pid).put("2", "0").put("3", account.did));
        }
        case 44:
        {
            Account account = accountsByPid.get(req.optString("1"));
            if (account == null || !account.aid.equals(req.optString("0")))
                return Svrcb(Error("23"));
            Session login = new Session();
            login.account = account;
            login.token = Random(32);
            login.session = Random(24);
            login.passkey = Random(16);
            sessions.put(login.session, login);
            return Svrcb(Entry(47).put("0", login.token).put("1", login.session).put("2", login.passkey)
                    .put("3", account.binds.containsKey("16") ? "_UJ_FB_" : ""));
        }
        case 41:
        case 72:
            return Svrcb(SnsLogin(cmd, session.split(",", 5)));
        case 30:
            logs.add(req.optString("l2s_log") + " " + req.optString("l2s_stackTrace"));
            return Svrcb(Entry(31).put("status", "0"));
        }

        Session login = sessions.get(session);
        if (login == null)
            return Svrcb(Error("17"));
        if (!req.has("keys") || !login.passkey.equals(req.getJSONArray("keys").optString(0)))
            return Svrcb(Error("19"));
        Account account = login.account;
        JSONObject passkey = Entry(51).put("keys", login.passkey);
        switch (cmd)
        {
        case 70:
        {
            String password = req.optString("password");
            int status = password.equals("") ? 71003
                    : !req.optString("oldpassword").equals(account.password) ? 71002
                    : !password.equals(req.optString("confirmPassword")) ? 71001 : 0;
            if (status == 0)
                account.password = password;
            return Svrcb(passkey, Entry(71).put("status", Integer.toString(status)).put("password", account.password));
        }
        case 94:
            login.dssKey = Random(16);
            return Svrcb(passkey, Entry(95).put("status", "0").put("sessionKey", login.dssKey));
        case 88:
            return Svrcb(passkey, Entry(89).put("bind", "0").put("bindFailCount", "0").put("bindFailTime", "0")
                    .put("bindFailHistory", "0").put("verifyCodeExpiryTime", "0").put("passTime", "0"));
        case 101:
            account.nickname = req.optString("nickname");
            return Svrcb(passkey, Entry(102).put("status", "0"));
        case 36:
            return Svrcb(passkey, FacebookBind(account, req.optString("data").split(",", 4)));
        }
        return Svrcb(passkey, Error("21").put("1", "unknown cmd " + cmd));
    }

    // session = "did,platform,1,NOREGID,token"; platform 13: token = "pid,pwd"; platforms 16/1: the Facebook token,
    // whose part before the first ':' names the user (its bound account, or a new one bound to it)
    private JSONObject SnsLogin(int cmd, String[] session) throws JSONException
    {
        String platform = session.length > 1 ? session[1] : "";
        String token = session.length > 4 ? session[4] : "";
        JSONObject entry = Entry(cmd + 1).put("platformId", platform);
        if (platform.equals("1") || platform.equals("16"))
        {
            String user = token.split(":")[0];
            Account account = BoundAccount(platform, user);
            String isNew = account == null ? "1" : "0";
            if (account == null)
            {
                account = NewAccount(session[0]);
                account.binds.put(platform, user);
                account.uid = "f" + (_nextFacebookUid++) + "@fb";
            }
            return entry.put("status", "0").put("0", account.aid).put("1", account.pid).put("2", isNew)
                    .put("3", "").put("4", account.uid);
        }
        if (!platform.equals("13"))
            return entry.put("status", "41004").put("platformErrorCode", "4");
        String[] login = token.split(",", 2);
        Account account = accountsByPid.get(login[0]);
        if (account == null)
            return entry.put("status", "41004").put("platformErrorCode", "1");
        if (login.length < 2 || !login[1].equals(account.password))
            return entry.put("status", "41004").put("platformErrorCode", "2");
        return entry.put("status", "0").put("0", account.aid).put("1", account.pid).put("2", "0")
                .put("3", account.password).put("4", account.uid);
    }

    // data = "did,platform,option,token"; Facebook platforms 16/1 only, the token names the user as in SnsLogin
    private JSONObject FacebookBind(Account account, String[] data) throws JSONException
    {
        String platform = data.length > 1 ? data[1] : "";
        if (data.length < 4 || !(platform.equals("1") || platform.equals("16")))
            return Entry(37).put("status", "36001");
        String user = data[3].split(":")[0];
        if (account.binds.containsKey(platform))
            return Entry(37).put("status", "36003");
        if (BoundAccount(platform, user) != null)
            return Entry(37).put("status", "36007");
        account.binds.put(platform, user);
        account.uid = "f" + (_nextFacebookUid++) + "@fb";
        return Entry(37).put("status", "0").put("0", account.aid).put("1", account.pid)
                .put("2", Integer.parseInt(platform)).put("3", 0).put("4", account.uid);
    }

    private Account BoundAccount(String platform, String identity)
    {
        for (Account account : accountsByPid.values())
            if (identity.equals(account.binds.get(platform)))
                return account;
        return null;
    }

    private Account NewAccount(String did)
    {
        Account account = new Account();
        account.aid = Random(16);
        account.pid = Integer.toString(_nextPid++);
        account.did = did;
        account.password = Random(8);
        accountsByPid.put(account.pid, account);
        accountsByDid.computeIfAbsent(did, k -> new ArrayList<>()).add(account);
        return account;
    }

    private static JSONObject Entry(int reply) throws JSONException
    {
        return new JSONObject().put("reply", reply);
    }

    private static JSONObject Error(String code) throws JSONException
    {
        return Entry(56).put("0", code);
    }

    private static JSONObject Svrcb(JSONObject... entries) throws JSONException
    {
        JSONObject svrcb = new JSONObject();
        for (int index = 0; index < entries.length; index++)
            svrcb.put(Integer.toString(index), entries[index]);
        return svrcb;
    }

    // lower-case letters and digits
    private static String Random(int length)
    {
        StringBuilder text = new StringBuilder();
        while (text.length() < length)
            text.append(Character.forDigit(RANDOM.nextInt(36), 36));
        return text.toString();
    }

    static Map<String, String> Form(String body)
    {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&"))
        {
            int index = pair.indexOf('=');
            if (index > 0)
                form.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static byte[] ReadAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) > 0; )
            out.write(buffer, 0, count);
        return out.toByteArray();
    }

    static void Send(HttpExchange exchange, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
