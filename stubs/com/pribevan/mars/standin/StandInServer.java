// Stand-in for the game's own server (the Mars service, its game web API, its web pages and pictures, and its voice upload/download service): a plain HTTP server on 127.0.0.1 that decodes each
// request with the project's codec and answers from what the requests carry and what it stored before; not the real server.
package com.pribevan.mars.standin;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer
{
    public static class Account
    {
        public String aid, pid, did, password, uid = "", nickname = "";
        public Map<String, String> binds = new HashMap<>();
        // telephone: the number asked for (bound once a code matched), the last code "sent by SMS", times in epoch seconds
        public String telephone = "", verifyCode = "";
        public boolean telephoneBound;
        public int bindFailCount, bindFailHistory;
        public long bindFailUntil, verifyCodeExpiry, passUntil;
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

    public static class MailAccount
    {
        public String password, gameaccount, verifyLink;
        public boolean verified;
    }

    private static final String WEB_API_SECRET = "YOUR_WEB_API_SECRET";
    private static StandInServer _instance = null;
    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<String, Account> accountsByPid = new HashMap<>();
    public final Map<String, List<Account>> accountsByDid = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final List<String> logs = new ArrayList<>();
    // "<platform>/<SNS identity>" (19: gameaccount; 16/1: Facebook user) -> bound account
    public final Map<String, Account> accountsBySns = new HashMap<>();
    public final Map<String, MailAccount> mailAccounts = new HashMap<>();
    private int _nextPid = 100001, _nextSns = 1, _nextMail = 1;
    private String _url;
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<String> records = new ArrayList<>();
    // the product table: design id -> {sku, price}
    private final Map<String, String[]> products = new LinkedHashMap<>();
    private int _nextOrder = 1;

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
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/service", server::Service);
            http.createContext("/rules/tw", exchange -> Page(exchange, "服務條款（台灣）", "使用火星服務即表示您同意遵守本服務條款。"));
            http.createContext("/rules/hk", exchange -> Page(exchange, "服務條款（香港）", "使用火星服務即表示您同意遵守本服務條款。"));
            http.createContext("/mail/forgot", server::Forgot);
            http.createContext("/mail/verify", server::Verify);
            server._url = "http://127.0.0.1:" + port;
            http.createContext("/dss/upload", server::Upload);
            http.createContext("/dss/get/", server::Get);
            http.createContext("/webapi", server::WebApi);
            http.createContext("/image", server::Image);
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
        Service(exchange, new String(ReadAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
    }

    private void Service(HttpExchange exchange, String body) throws IOException
    {
        Map<String, String> form = Form(body);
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

    // multipart parts "upload_file" (the voice) and "DSSSession"; the file is kept under voice/<pid of the DSS key or anon>/<filename>
    private synchronized void Upload(HttpExchange exchange) throws IOException
    {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ReadAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        String fileName = "";
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9))))
        {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0)
                continue;
            String head = part.substring(0, end);
            String name = head.split("name=\"", 2)[1].split("\"", 2)[0];
            parts.put(name, part.substring(end + 4, part.length() - 2));
            if (head.contains("filename=\""))
                fileName = head.split("filename=\"", 2)[1].split("\"", 2)[0];
        }
        String owner = "anon";
        for (Session login : sessions.values())
            if (parts.getOrDefault("DSSSession", "").equals(login.dssKey))
                owner = login.account.pid;
        String key = "voice/" + owner + "/" + fileName;
        files.put(key, parts.getOrDefault("upload_file", "").getBytes(StandardCharsets.ISO_8859_1));
        try
        {
            Send(exchange, new JSONObject().put("SVRCB", Svrcb(new JSONObject().put("downloadKey", key))).toString());
        } catch (JSONException e)
        {
            throw new IOException(e);
        }
    }

    // /dss/get/<key>: the stored bytes, named by Content-Disposition; unknown keys 404
    private synchronized void Get(HttpExchange exchange) throws IOException
    {
        String key = exchange.getRequestURI().getPath().substring("/dss/get/".length());
        byte[] bytes = files.get(key);
        if (bytes == null)
        {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + key.substring(key.lastIndexOf('/') + 1) + "\"");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    // Game web API: "signedRequest=<sig>.<payload>" (plain JSON answer) or, for the additional protocols, p/e as on /service
    private void WebApi(HttpExchange exchange) throws IOException
    {
        String body = new String(ReadAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (!body.startsWith("signedRequest="))
        {
            Service(exchange, body);
            return;
        }
        String signed = body.substring("signedRequest=".length());
        int dot = signed.indexOf('.');
        String payload = signed.substring(dot + 1);
        boolean valid = signed.substring(0, Math.max(dot, 0)).equals(Base64Kit.Urlsafe_Encode(
                UjTools.Hash_Hmac("HmacSHA256", payload, WEB_API_SECRET).getBytes(StandardCharsets.UTF_8)));
        String reply;
        try
        {
            JSONObject req = new JSONObject(new String(Base64Kit.Urlsafe_Decode(payload), StandardCharsets.UTF_8));
            reply = new JSONObject().put("SVRCB", Svrcb(WebAnswer(req, valid))).toString();
        } catch (JSONException | IllegalArgumentException e)
        {
            reply = "{\"SVRCB\":{\"0\":{\"reply\":0,\"code\":\"1\"}}}";
        }
        Send(exchange, reply);
    }

    // a request whose signature is not valid gets code "1"
    synchronized JSONObject WebAnswer(JSONObject req, boolean valid) throws JSONException
    {
        String method = req.optString("method");
        JSONObject entry = new JSONObject().put("reply", req.has("cmd") ? req.getInt("cmd") + 1 : method).put("code", "1");
        if (!valid)
            return entry;
        if (method.equals("login"))
        {
            for (Session login : sessions.values())
                if (login.token.equals(req.optString("session")))
                    return entry.put("code", "0").put("playerid", login.account.pid).put("time", Now()).put("os", 1);
            return entry;
        }
        if (method.equals("CheckEventData"))
        {
            records.add(req.toString());
            return entry.put("code", "0");
        }
        Account account = accountsByPid.get(req.optString("playerId"));
        if (account == null || !(method.equals("getNickname") || method.equals("getIsBind")))
            return entry;
        entry.put("code", "0").put("playerId", account.pid);
        if (method.equals("getNickname"))
            return entry.put("nickname", account.nickname);
        return entry.put("isBind", account.binds.isEmpty() ? "0" : "1").put("platform", String.join(",", account.binds.keySet()));
    }

    // /image/<width>x<height>.png: a blank PNG of that size (pictures the notifications download)
    private void Image(HttpExchange exchange) throws IOException
    {
        String[] size = exchange.getRequestURI().getPath().replaceAll(".*/|\\.png$", "").split("x");
        try
        {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_ARGB), "png", png);
            Send(exchange, 200, png.toByteArray());
        } catch (RuntimeException e)
        {
            Send(exchange, 404, new byte[0]);
        }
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
        case 80:
        {
            String mail = req.optString("mobilemailaccount");
            if (mailAccounts.containsKey(mail))
                return Svrcb(Entry(801).put("status", "0").put("code", "1"));
            MailAccount account = new MailAccount();
            account.password = req.optString("mobilemailpassword");
            account.gameaccount = "m" + _nextMail++ + "@qq";
            account.verifyLink = _url + "/mail/verify?mail=" + URLEncoder.encode(mail, StandardCharsets.UTF_8) + "&t=" + Random(16);
            mailAccounts.put(mail, account);
            logs.add("mail to " + mail + ": " + account.verifyLink);
            return Svrcb(Entry(801).put("status", "0").put("code", "0"));
        }
        case 82:
        {
            MailAccount account = mailAccounts.get(req.optString("mobilemailaccount"));
            String code = account == null ? "1" : !account.password.equals(req.optString("mobilemailpassword")) ? "2" : !account.verified ? "3" : "0";
            JSONObject entry = Entry(821).put("status", "0").put("code", code);
            return Svrcb(code.equals("0") ? entry.put("gameaccount", account.gameaccount) : entry);
        }
        case 83:
            return Svrcb(Entry(831).put("status", "0").put("code", ResetPassword(req.optString("mobilemailaccount")) ? "0" : "1"));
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
            return Svrcb(passkey, Entry(89).put("bind", account.telephoneBound ? "1" : "0").put("bindFailCount", Integer.toString(account.bindFailCount))
                    .put("bindFailTime", Left(account.bindFailUntil)).put("bindFailHistory", Integer.toString(account.bindFailHistory))
                    .put("verifyCodeExpiryTime", Left(account.verifyCodeExpiry)).put("passTime", Left(account.passUntil)));
        case 90:
        case 92:
            return Svrcb(passkey, Telephone(cmd, req, account));
        case 101:
            account.nickname = req.optString("nickname");
            return Svrcb(passkey, Entry(102).put("status", "0"));
        case 84:
        {
            MailAccount mail = mailAccounts.get(req.optString("mobilemailaccount"));
            String code = mail == null ? "1" : !mail.password.equals(req.optString("mobilemailpassword")) ? "2" : "0";
            if (code.equals("0"))
                mail.password = req.optString("newmobilemailpassword");
            return Svrcb(passkey, Entry(841).put("status", "0").put("code", code));
        }
        case 67:
            return Svrcb(passkey, Billing(account, req));
        case 86:
            if (!account.pid.equals(req.optString("playerid")))
                return Svrcb(passkey, Entry(87).put("status", "1").put("errmsg", "playerid is not the session's player"));
            return Svrcb(passkey, Entry(87).put("status", "0").put("gameid", req.optString("gameid")).put("playerid", account.pid)
                    .put("url", _url + "/webbilling?player=" + account.pid + "&setid="
                            + URLEncoder.encode(req.optString("setid"), StandardCharsets.UTF_8)));
        case 36:
        {
            // data = "did,platform,option,token"; the token names the identity as in SnsLogin
            String[] data = req.optString("data").split(",", 4);
            String identity = data[3].split(data[1].equals("19") ? "," : ":")[0];
            if (account.binds.containsKey(data[1]))
                return Svrcb(passkey, Entry(37).put("status", "36003"));
            if (accountsBySns.containsKey(data[1] + "/" + identity))
                return Svrcb(passkey, Entry(37).put("status", "36007"));
            account.binds.put(data[1], identity);
            accountsBySns.put(data[1] + "/" + identity, account);
            account.uid = data[1].equals("19") ? identity : "f" + _nextSns++ + "@fb";
            return Svrcb(passkey, Entry(37).put("status", "0").put("0", account.aid).put("1", account.pid)
                    .put("2", Integer.parseInt(data[1])).put("3", 0).put("4", account.uid));
        }
        }
        // any other cmd is a game-defined (additional) protocol: echo it with its data "s1,s2,...,"
        List<String> data = new ArrayList<>(Arrays.asList(req.optString("data").split(",", -1)));
        data.remove(data.size() - 1);
        return Svrcb(passkey, Entry(cmd).put("status", "0").put("data", new JSONArray(data)));
    }

    // 90 binds a number, 92 passes the check of a bound one; action 1 issues a code, action 2 checks it
    private JSONObject Telephone(int cmd, JSONObject req, Account account) throws JSONException
    {
        JSONObject entry = Entry(cmd + 1);
        if (req.optInt("action") == 1)
        {
            String number = cmd == 90 ? req.optString("telephoneNumber") : account.telephone;
            boolean taken = false;
            for (Account other : accountsByPid.values())
                taken |= other != account && other.telephoneBound && other.telephone.equals(number);
            int status = cmd == 92 && !account.telephoneBound ? 1 : taken ? 2 : account.bindFailUntil > Now() ? 1 : 0;
            if (status == 0)
            {
                account.telephone = number;
                account.verifyCode = String.format("%06d", RANDOM.nextInt(1000000));
                account.verifyCodeExpiry = Now() + 300;
                entry.put("verifyCodeExpiryTime", "300");
            }
            return entry.put("status", Integer.toString(status));
        }
        if ((cmd == 92 && !account.telephoneBound) || account.verifyCodeExpiry <= Now() || !account.verifyCode.equals(req.optString("verifyCode")))
        {
            account.bindFailHistory++;
            if (++account.bindFailCount >= 5)
                account.bindFailUntil = Now() + 1800;
            return entry.put("status", "1");
        }
        account.telephoneBound = true;
        account.bindFailCount = 0;
        account.verifyCodeExpiry = 0;
        account.passUntil = Now() + 86400;
        return entry.put("status", "0").put("passTime", "86400");
    }

    private static long Now()
    {
        return System.currentTimeMillis() / 1000;
    }

    // seconds left until an epoch time, never below 0
    private static String Left(long until)
    {
        return Long.toString(Math.max(0, until - Now()));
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
        Map<String, String> query = Query(exchange);
        String page;
        synchronized (this)
        {
            Account account = accountsByPid.get(query.get("player"));
            page = account == null ? "<html><body>unknown player</body></html>"
                    : "<html><body><p>player " + account.pid + ", unfulfilled orders " + Unfulfilled(account, null, null) + "</p>"
                    + "<a href=\"" + _url + "/webbilling/m_PointBuy?player=" + account.pid + "\">buy points</a> "
                    + "<form><input type=\"file\" name=\"receipt\"></form> <a href=\"close://\">close</a></body></html>";
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        Send(exchange, page);
    }

    // session = "did,platform,1,NOREGID,token"; platform 13: token = "pid,pwd"; 19: token = "gameaccount,mail";
    // 16/1: the Facebook token, whose part before the first ':' names the user
    private JSONObject SnsLogin(int cmd, String[] session) throws JSONException
    {
        String platform = session.length > 1 ? session[1] : "";
        String token = session.length > 4 ? session[4] : "";
        JSONObject entry = Entry(cmd + 1).put("platformId", platform);
        if (platform.equals("19") || platform.equals("1") || platform.equals("16"))
        {
            String identity = token.split(platform.equals("19") ? "," : ":")[0];
            Account account = accountsBySns.get(platform + "/" + identity);
            boolean isNew = account == null;
            if (isNew)
            {
                account = NewAccount(session[0]);
                account.uid = platform.equals("19") ? identity : "f" + _nextSns++ + "@fb";
                account.binds.put(platform, identity);
                accountsBySns.put(platform + "/" + identity, account);
            }
            return entry.put("status", "0").put("0", account.aid).put("1", account.pid).put("2", isNew ? "1" : "0")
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

    // Issues a new random password for a known mail and "mails" it (server log)
    private synchronized boolean ResetPassword(String mail)
    {
        MailAccount account = mailAccounts.get(mail);
        if (account == null)
            return false;
        account.password = Random(8);
        logs.add("mail to " + mail + ": new password " + account.password);
        return true;
    }

    // /mail/forgot: the web variant of cmd 83, a form that posts the mail back to itself
    private void Forgot(HttpExchange exchange) throws IOException
    {
        String mail = Query(exchange).get("mail");
        if (mail == null)
            Page(exchange, "忘記密碼", "<form action=\"/mail/forgot\">輸入註冊信箱以重設密碼 <input name=\"mail\" type=\"email\"> <input type=\"submit\" value=\"送出\"></form>");
        else
            Page(exchange, "忘記密碼", ResetPassword(mail.toLowerCase()) ? "密碼重設信已寄出" : "查無此信箱");
    }

    // /mail/verify?mail=..&t=..: the link mailed by cmd 80
    private void Verify(HttpExchange exchange) throws IOException
    {
        boolean ok;
        synchronized (this)
        {
            MailAccount account = mailAccounts.get(Query(exchange).get("mail"));
            ok = account != null && account.verifyLink.equals(_url + exchange.getRequestURI());
            if (ok)
                account.verified = true;
        }
        Page(exchange, "信箱驗證", ok ? "信箱驗證完成，現在可以登入" : "驗證連結無效");
    }

    static Map<String, String> Query(HttpExchange exchange)
    {
        String query = exchange.getRequestURI().getRawQuery();
        return Form(query == null ? "" : query);
    }

    static void Page(HttpExchange exchange, String title, String body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        Send(exchange, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><div>" + body + "</div></body></html>");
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
        Send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    static void Send(HttpExchange exchange, int status, byte[] bytes) throws IOException
    {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
