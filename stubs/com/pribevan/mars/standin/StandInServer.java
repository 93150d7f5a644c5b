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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer
{
    public static class Account
    {
        public String aid, pid, did, password, uid = "", nickname = "";
        public Map<String, String> binds = new HashMap<>();
        public List<Order> orders = new ArrayList<>();
    }

    public static class Order
    {
        public String ujOrderId, itemId, productId, serverID, characterID;
        public boolean fulfilled;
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
    // the product table: design id -> {sku, price}
    private final Map<String, String[]> products = new LinkedHashMap<>();
    private int _nextPid = 100001;
    private int _nextOrder = 1;
    private int _port;

    private StandInServer()
    {
        products.put("1", new String[]{"com.pribevan.mars.gold60", "30"});
        products.put("2", new String[]{"com.pribevan.mars.gold330", "150"});
        products.put("3", new String[]{"com.pribevan.mars.gold680", "300"});
    }

    // Starts the server once on 127.0.0.1:port; later calls return the running one
    public static synchronized StandInServer Start(int port) throws IOException
    {
        if (_instance == null)
        {
            StandInServer server = new StandInServer();
            server._port = port;
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/service", server::Service);
            http.createContext("/webbilling", server::WebBilling);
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
        case 67:
            return Svrcb(passkey, Billing(account, req));
        case 86:
            if (!account.pid.equals(req.optString("playerid")))
                return Svrcb(passkey, Entry(87).put("status", "1").put("errmsg", "playerid is not the session's player"));
            return Svrcb(passkey, Entry(87).put("status", "0").put("gameid", req.optString("gameid")).put("playerid", account.pid)
                    .put("url", "http://127.0.0.1:" + _port + "/webbilling?player=" + account.pid + "&setid="
                            + URLEncoder.encode(req.optString("setid"), StandardCharsets.UTF_8)));
        }
        return Svrcb(passkey, Error("21").put("1", "unknown cmd " + cmd));
    }

    // cmd 67: orders (actions 1, 8), purchase verification (2), unfulfilled order count (5, 9), product ids (6)
    private JSONObject Billing(Account account, JSONObject req) throws JSONException
    {
        int action = req.optInt("action");
        JSONObject entry = Entry(68).put("status", "0");
        switch (action)
        {
        case 1:
        case 8:
        {
            String[] product = products.get(req.optString("itemId"));
            if (product == null)
                return entry.put("status", "67001");
            if (action == 8 && req.optString("characterID").equals(""))
                return entry.put("status", "67023");
            Order order = new Order();
            order.ujOrderId = Integer.toString(_nextOrder++);
            order.itemId = req.optString("itemId");
            order.productId = product[0];
            order.serverID = req.optString("serverID");
            order.characterID = req.optString("characterID");
            account.orders.add(order);
            return entry.put("ujOrderId", order.ujOrderId).put("productId", order.productId);
        }
        case 2:
        {
            JSONObject purchase = new JSONObject(req.optString("originalJson", "{}"));
            for (Order order : account.orders)
            {
                if (order.ujOrderId.equals(purchase.optString("developerPayload")) && !order.fulfilled
                        && order.productId.equals(purchase.optString("productId")))
                {
                    order.fulfilled = true;
                    return entry.put("orderListCount", Integer.toString(Unfulfilled(account, null, null))).put("partyTrack",
                            new JSONObject().put("productId", order.productId).put("productPrice", products.get(order.itemId)[1]));
                }
            }
            return entry.put("status", "67002");
        }
        case 5:
            return entry.put("orderListCount", Integer.toString(Unfulfilled(account, null, null)));
        case 9:
            return entry.put("orderListCount", Integer.toString(Unfulfilled(account, req.optString("serverID"), req.optString("characterID"))));
        case 6:
        {
            if (req.optString("googleRSAKey").equals(""))
                return entry.put("status", "67022");
            JSONObject list = new JSONObject();
            for (String[] product : products.values())
                list.put(Integer.toString(list.length()), product[0]);
            return entry.put("list", list);
        }
        }
        return Error("21").put("1", "unknown cmd 67 action " + action);
    }

    // unfulfilled orders of the account (of one server and character when given)
    private static int Unfulfilled(Account account, String serverID, String characterID)
    {
        int count = 0;
        for (Order order : account.orders)
            if (!order.fulfilled && (serverID == null || (order.serverID.equals(serverID) && order.characterID.equals(characterID))))
                count++;
        return count;
    }

    // The web billing page for the player cmd 86 named: its links reach the app's UJWebBillingWebViewClient
    private void WebBilling(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = Form(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
        String page;
        synchronized (this)
        {
            Account account = accountsByPid.get(query.get("player"));
            page = account == null ? "<html><body>unknown player</body></html>"
                    : "<html><body><p>player " + account.pid + ", unfulfilled orders " + Unfulfilled(account, null, null) + "</p>"
                    + "<a href=\"http://127.0.0.1:" + _port + "/webbilling/m_PointBuy?player=" + account.pid + "\">buy points</a> "
                    + "<form><input type=\"file\" name=\"receipt\"></form> <a href=\"close://\">close</a></body></html>";
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        Send(exchange, page);
    }

    // session = "did,platform,1,NOREGID,token"; platform 13: token = "pid,pwd"
    private JSONObject SnsLogin(int cmd, String[] session) throws JSONException
    {
        String platform = session.length > 1 ? session[1] : "";
        String token = session.length > 4 ? session[4] : "";
        JSONObject entry = Entry(cmd + 1).put("platformId", platform);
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
