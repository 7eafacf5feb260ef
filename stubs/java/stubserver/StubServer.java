/*
 * Stand-in for the two remote servers the SDK talks to: the aggregation server
 * (JuHeConstants.SJJH_SERVER_URL: queryJifei, IP info, order info) and the JallaRen channel server
 * (JallaRenSDKConstants.JallaRenSDK_SERVER_URL: every path JallaRenHttpsApi posts to). It is a small
 * working replacement for local runs and tests, not a copy of either service: one HTTP server on
 * 127.0.0.1 that answers both base URLs, keeps accounts, tokens, codes, orders, role reports and
 * TikTok bindings in memory, and reads its fixed data (known apps and notices, jifei map,
 * aggregation orders and app secrets, VIP threshold) from stub_server_data.json on the class path.
 * Codes a real server would mail or text (email code, SMS otp, captcha) are returned in the reply
 * data, as a development server does, so tests and the example can use them.
 * Plain Java 17 + org.json; start(port) from code, or run main to keep it up on its own.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer implements HttpHandler {

    private static final String DATA_FILE = "stub_server_data.json";
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** Page names getConfig hands out, with their titles. */
    private static final Map<String, String> PAGES = Map.of("usercenter", "User center",
            "cancellation", "Account cancellation", "bind", "Bind account", "service", "Customer service",
            "aihelper", "AI helper", "official", "Official site");

    private static class Account {
        String userId, username, email, password, tiktokOpenId;
        boolean bindThird;
    }

    private static class Order {
        String id, userId, productId, productName, serverId, roleId, currency, status;
        double amount;
    }

    /** A refused request: the reply is success false with this message. */
    private static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private int orderSeq = 0;

    private final Map<String, Account> accounts = new HashMap<>();      // user_id -> account
    private final Map<String, String> logins = new HashMap<>();         // "device:id", "name:u", "email:e", "<provider>:id" -> user_id
    private final Map<String, String> tokens = new HashMap<>();         // access_token -> user_id
    private final Map<String, String> loginCodes = new HashMap<>();     // one-time login code -> user_id
    private final Map<String, String> emailCodes = new HashMap<>();     // email -> code
    private final Map<String, String> smsCodes = new HashMap<>();       // user_id|phone -> otp
    private final Map<String, String> captchas = new HashMap<>();       // uuid -> captcha text
    private final Map<String, Order> orders = new LinkedHashMap<>();    // order_id -> order
    private final Map<String, JSONObject> roles = new HashMap<>();      // user_id|server_id|role_id -> role

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IOException(DATA_FILE + " is not on the class path");
            }
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad " + DATA_FILE + ": " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL for both JuHeConstants.SJJH_SERVER_URL and JallaRenSDKConstants.JallaRenSDK_SERVER_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The role last reported by data/create, data/level or data/gameLogin, or null. */
    public synchronized JSONObject reportedRole(String userId, String serverId, String roleId) {
        return roles.get(userId + "|" + serverId + "|" + roleId);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer s = start(port);
        // The server's dispatcher thread is not a daemon, so the process keeps running.
        System.out.println("StubServer listening on " + s.url());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/page/")) {
                String title = PAGES.get(path.substring("/page/".length()));
                send(ex, title == null ? 404 : 200, "text/html; charset=utf-8", title == null
                        ? "<html><body><h1>Not found</h1></body></html>" : page(title));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            JSONObject reply = new JSONObject();
            int status = 200;
            try {
                Object result;
                synchronized (this) {
                    result = dispatch(path, p, ex.getRemoteAddress().getAddress().getHostAddress());
                }
                if (result == null) {
                    status = 404;
                    reply.put("success", false).put("message", "not found").put("data", JSONObject.NULL);
                } else {
                    reply.put("success", true).put("message", "ok").put("data", result);
                }
            } catch (Fail f) {
                reply.put("success", false).put("message", f.getMessage()).put("data", JSONObject.NULL);
            }
            System.out.println("StubServer " + path + " -> " + reply.optBoolean("success") + " " + reply.optString("message"));
            send(ex, status, "application/json; charset=utf-8", reply.toString());
        } catch (JSONException e) {
            send(ex, 500, "text/plain; charset=utf-8", "json error: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    /** Answers one request; null means the path is unknown. */
    private Object dispatch(String path, Map<String, String> p, String callerIp) throws Fail, JSONException {
        switch (path) {
            // --- aggregation server ---
            case "/Api/Query/queryJifei": return queryJifei(p);
            case "/Api/Ip/getIpInfo": return ipInfo(p, callerIp);
            case "/Api/Order/getOrderInfo": return orderInfo(p);
            // --- channel server: app ---
            case "/Interface/getConfig": return config(p);
            case "/Interface/getNotice": return notices(p);
            case "/Interface/getCodeImage": return codeImage(p);
            case "/Interface/submitFireBaseToken": req(p, "token"); req(p, "device_id"); return new JSONObject();
            case "/data/install": req(p, "app_id"); return new JSONObject();
            // --- channel server: accounts ---
            case "/oauth2/DeviceIdLogin": return deviceLogin(p);
            case "/oauth2/register": return register(p);
            case "/oauth2/registerForEmail": return registerForEmail(p);
            case "/oauth2/randomMember": return randomMember();
            case "/oauth2/login": return loginCode(p);
            case "/oauth2/token": return tokenByCode(p);
            case "/oauth2/FaceBookLogin": return thirdLogin("facebook", req(p, "access_token"));
            case "/oauth2/HuaWeiLoginForClient": return thirdLogin("huawei", req(p, "access_token"));
            case "/oauth2/GoogleLogin": return thirdLogin("google", req(p, "id_token"));
            case "/oauth2/AppStoreLogin": return thirdLogin("apple", req(p, "id_token"));
            case "/oauth2/NaverLogin": return thirdLogin("naver", req(p, "access_token"));
            case "/oauth2/TiktokLogin": req(p, "code_verifier");
                return thirdLogin("tiktok", tiktokOpenId(req(p, "code")));
            case "/oauth2/changePassWord": return changePassword(p);
            case "/user/sendEmail": return sendEmail(p);
            case "/user/changePwdForEmail": return changePwdForEmail(p);
            case "/user/me": return me(p);
            case "/personal/bindTikTokId": return bindTikTok(p);
            case "/personal/sendSms": return sendSms(p);
            case "/personal/identity": return identity(p);
            // --- channel server: pay and stats ---
            case "/pay/create_order_new": return createOrder(p);
            case "/pay/getProduct": return new JSONObject().put("product_id", req(p, "product_id"));
            case "/pay/notifyGoogle": return notifyGoogle(p);
            case "/pay/notifyHuaWei": return notifyHuaWei(p);
            case "/pay/tradeQuery":
            case "/mycard/tradeQuery": return orderStatus(order(req(p, "order_id")));
            case "/Mycard/getAuthcode": return new JSONObject().put("order_id", order(req(p, "order_id")).id)
                    .put("auth_code", "mc_" + hex(8));
            case "/pay/getPayerMaxParam": return new JSONObject().put("order_id", order(req(p, "order_id")).id)
                    .put("token", "pm_" + hex(8));
            case "/user/getRefundOrderList": return refundList(p);
            case "/user/queryVipService": return vipService(p);
            case "/User/getStatData": return statData(p);
            case "/User/getTotalRechargeByRole": return roleTotal(p);
            case "/data/create":
            case "/data/level":
            case "/data/gameLogin": return roleReport(path.substring("/data/".length()), p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- aggregation server

    private JSONObject queryJifei(Map<String, String> p) throws Fail, JSONException {
        JSONObject map = data.getJSONObject("jifei").optJSONObject(req(p, "package_id"));
        if (map == null) {
            throw new Fail("unknown package_id");
        }
        JSONObject out = new JSONObject();
        for (String jf : req(p, "jifei").split(",")) {
            if (map.has(jf.trim())) {
                out.put(jf.trim(), map.getString(jf.trim()));
            }
        }
        return out;
    }

    private JSONObject ipInfo(Map<String, String> p, String callerIp) throws Fail, JSONException {
        String ip = req(p, "ip"), ts = req(p, "timestamp");
        String key = System.getProperty("juhe.ip.auth.key", "YOUR_IP_AUTH_KEY");
        if (!md5("ip" + ip + "timestamp" + ts + key).equals(req(p, "sign"))) {
            throw new Fail("sign error");
        }
        return new JSONObject().put("ip", callerIp);
    }

    private JSONObject orderInfo(Map<String, String> p) throws Fail, JSONException {
        String appId = req(p, "app_id"), orderId = req(p, "order_id"), ts = req(p, "timestamp");
        JSONObject app = data.getJSONObject("juhe_apps").optJSONObject(appId);
        if (app == null) {
            throw new Fail("unknown app_id");
        }
        if (!md5(appId + orderId + ts + app.getString("secret")).equals(req(p, "sign"))) {
            throw new Fail("sign error");
        }
        JSONObject order = app.getJSONObject("orders").optJSONObject(orderId);
        if (order == null) {
            throw new Fail("unknown order");
        }
        return new JSONObject(order.toString());
    }

    // ---------------------------------------------------------------- channel server: app

    private JSONObject app(Map<String, String> p) throws Fail, JSONException {
        JSONObject app = data.getJSONObject("apps").optJSONObject(req(p, "app_id"));
        if (app == null) {
            throw new Fail("unknown app_id");
        }
        return app;
    }

    private JSONArray notices(Map<String, String> p) throws Fail, JSONException {
        JSONArray list = app(p).optJSONArray("notices");
        return list == null ? new JSONArray() : list;
    }

    private JSONObject config(Map<String, String> p) throws Fail, JSONException {
        app(p);
        String base = url() + "/page/";
        return new JSONObject().put("user_center_url", base + "usercenter")
                .put("cancellation_url", base + "cancellation").put("bind_url", base + "bind")
                .put("service_url", base + "service").put("aihelper_url", base + "aihelper")
                .put("official_url", base + "official");
    }

    /** A 4-character captcha kept for the uuid, drawn as a small SVG data URL. */
    private JSONObject codeImage(Map<String, String> p) throws Fail, JSONException {
        String uuid = req(p, "uuid");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        captchas.put(uuid, code.toString());
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='40'>"
                + "<rect width='100' height='40' fill='#eeeeee'/><text x='16' y='28' font-size='24'"
                + " font-family='monospace' fill='#333333'>" + code + "</text></svg>";
        return new JSONObject().put("uuid", uuid).put("code", code.toString()).put("image",
                "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- channel server: accounts

    private String nextUserId() {
        return String.valueOf(10000001 + accounts.size());
    }

    private Account newAccount(String username, String password) {
        Account a = new Account();
        a.userId = nextUserId();
        a.username = username;
        a.password = password;
        accounts.put(a.userId, a);
        logins.put("name:" + a.username, a.userId);
        return a;
    }

    /** The login-style reply; every login issues a new access token. */
    private JSONObject login(Account a) throws JSONException {
        String token = "at_" + hex(16);
        tokens.put(token, a.userId);
        return new JSONObject().put("user_id", a.userId).put("username", a.username)
                .put("access_token", token).put("is_bind_third", a.bindThird ? 1 : 0);
    }

    private JSONObject deviceLogin(Map<String, String> p) throws Fail, JSONException {
        String key = "device:" + req(p, "deviceid");
        String uid = logins.get(key);
        if (uid == null) {
            uid = newAccount("guest" + nextUserId(), null).userId;
            logins.put(key, uid);
        }
        return login(accounts.get(uid));
    }

    private JSONObject register(Map<String, String> p) throws Fail, JSONException {
        String username = req(p, "username"), password = req(p, "password");
        if (logins.containsKey("name:" + username)) {
            throw new Fail("username already exists");
        }
        return login(newAccount(username, password));
    }

    private JSONObject registerForEmail(Map<String, String> p) throws Fail, JSONException {
        String email = req(p, "email"), code = req(p, "code"), password = req(p, "password");
        String captcha = p.getOrDefault("captcha", "");
        if (!captcha.isEmpty() && !captcha.equalsIgnoreCase(captchas.remove(p.getOrDefault("uuid", "")))) {
            throw new Fail("captcha error");
        }
        if (logins.containsKey("email:" + email) || logins.containsKey("name:" + email)) {
            throw new Fail("email already registered");
        }
        if (!code.equals(emailCodes.get(email))) {
            throw new Fail("email code error");
        }
        emailCodes.remove(email);
        Account a = newAccount(email, password);
        a.email = email;
        logins.put("email:" + email, a.userId);
        return login(a);
    }

    /** A new account with a generated name and password; the password is part of the reply. */
    private JSONObject randomMember() throws JSONException {
        String password = hex(4);
        Account a = newAccount("jr" + nextUserId(), password);
        return login(a).put("password", password);
    }

    private Account byName(String name) throws Fail {
        String uid = logins.containsKey("name:" + name) ? logins.get("name:" + name) : logins.get("email:" + name);
        if (uid == null) {
            throw new Fail("unknown account");
        }
        return accounts.get(uid);
    }

    private JSONObject loginCode(Map<String, String> p) throws Fail, JSONException {
        Account a = byName(req(p, "username"));
        if (a.password == null || !a.password.equals(req(p, "password"))) {
            throw new Fail("wrong password");
        }
        String code = "lc_" + hex(8);
        loginCodes.put(code, a.userId);
        return new JSONObject().put("code", code);
    }

    private JSONObject tokenByCode(Map<String, String> p) throws Fail, JSONException {
        String uid = loginCodes.remove(req(p, "code"));
        if (uid == null) {
            throw new Fail("invalid code");
        }
        return login(accounts.get(uid));
    }

    /** Provider logins: the provider token (or TikTok open id) stands for the provider account. */
    private JSONObject thirdLogin(String provider, String id) throws JSONException {
        String key = provider + ":" + id;
        String uid = logins.get(key);
        if (uid == null) {
            Account a = newAccount(provider + "_" + nextUserId(), null);
            a.bindThird = true;
            if (provider.equals("tiktok")) {
                a.tiktokOpenId = id;
            }
            logins.put(key, a.userId);
            uid = a.userId;
        }
        return login(accounts.get(uid));
    }

    private String tiktokOpenId(String code) {
        return "tt_" + md5(code).substring(0, 16);
    }

    private JSONObject changePassword(Map<String, String> p) throws Fail, JSONException {
        Account a = byName(req(p, "username"));
        String oldPwd = req(p, "oldpwd"), newPwd = req(p, "newpwd");
        if (!newPwd.equals(req(p, "newpwd2"))) {
            throw new Fail("new passwords differ");
        }
        if (a.password == null || !a.password.equals(oldPwd)) {
            throw new Fail("wrong password");
        }
        a.password = newPwd;
        return new JSONObject().put("username", a.username);
    }

    private JSONObject sendEmail(Map<String, String> p) throws Fail, JSONException {
        String email = req(p, "email");
        String code = String.format("%06d", random.nextInt(1000000));
        emailCodes.put(email, code);
        return new JSONObject().put("email", email).put("code", code);
    }

    private JSONObject changePwdForEmail(Map<String, String> p) throws Fail, JSONException {
        String email = req(p, "email"), code = req(p, "code"), newPwd = req(p, "newpwd");
        String uid = logins.get("email:" + email);
        if (uid == null) {
            throw new Fail("unknown email");
        }
        if (!code.equals(emailCodes.get(email))) {
            throw new Fail("email code error");
        }
        emailCodes.remove(email);
        accounts.get(uid).password = newPwd;
        return new JSONObject().put("username", accounts.get(uid).username);
    }

    /** The account behind access_token. */
    private Account user(Map<String, String> p) throws Fail {
        String uid = tokens.get(req(p, "access_token"));
        if (uid == null) {
            throw new Fail("invalid access_token");
        }
        return accounts.get(uid);
    }

    private JSONObject me(Map<String, String> p) throws Fail, JSONException {
        Account a = user(p);
        return new JSONObject().put("user_id", a.userId).put("username", a.username)
                .put("email", a.email == null ? "" : a.email).put("is_bind_third", a.bindThird ? 1 : 0)
                .put("is_bind_tiktok", a.tiktokOpenId != null ? 1 : 0);
    }

    private JSONObject bindTikTok(Map<String, String> p) throws Fail, JSONException {
        Account a = user(p);
        req(p, "code_verifier");
        String openId = tiktokOpenId(req(p, "code"));
        String owner = logins.get("tiktok:" + openId);
        if (owner != null && !owner.equals(a.userId)) {
            throw new Fail("tiktok account already bound to another user");
        }
        logins.put("tiktok:" + openId, a.userId);
        a.tiktokOpenId = openId;
        a.bindThird = true;
        return new JSONObject().put("tiktok_open_id", openId).put("is_bind_tiktok", 1);
    }

    private JSONObject sendSms(Map<String, String> p) throws Fail, JSONException {
        Account a = user(p);
        String phone = req(p, "phone");
        String otp = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(a.userId + "|" + phone, otp);
        return new JSONObject().put("phone", phone).put("otp", otp);
    }

    private JSONObject identity(Map<String, String> p) throws Fail, JSONException {
        Account a = user(p);
        String name = req(p, "name"), phone = p.getOrDefault("phone", "");
        if (!phone.isEmpty()) {
            if (!req(p, "otp").equals(smsCodes.get(a.userId + "|" + phone))) {
                throw new Fail("otp error");
            }
            smsCodes.remove(a.userId + "|" + phone);
        }
        return new JSONObject().put("user_id", a.userId).put("name", name)
                .put("gender", p.getOrDefault("gender", "")).put("birthday", p.getOrDefault("birthday", ""))
                .put("phone", phone).put("email", p.getOrDefault("email", ""));
    }

    // ---------------------------------------------------------------- channel server: pay and stats

    private JSONObject createOrder(Map<String, String> p) throws Fail, JSONException {
        Account a = user(p);
        if (!a.userId.equals(req(p, "user_id"))) {
            throw new Fail("user_id does not match access_token");
        }
        Order o = new Order();
        o.id = "JR" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", ++orderSeq);
        o.userId = a.userId;
        o.productId = req(p, "product_id");
        o.productName = p.getOrDefault("product_name", "");
        o.serverId = p.getOrDefault("server_id", "");
        o.roleId = p.getOrDefault("role_id", "");
        o.currency = p.getOrDefault("currency", "").isEmpty() ? "USD" : p.get("currency");
        // JallaRenSDK.pay sends the price inside the extra JSON; without one the amount stays 0.
        try {
            o.amount = Double.parseDouble(new JSONObject(p.getOrDefault("extra", "{}")).optString("price"));
        } catch (JSONException | NumberFormatException e) {
            o.amount = 0;
        }
        o.status = "created";
        orders.put(o.id, o);
        return new JSONObject().put("order_id", o.id).put("product_id", o.productId)
                .put("amount", o.amount).put("currency", o.currency);
    }

    private Order order(String orderId) throws Fail {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new Fail("unknown order");
        }
        return o;
    }

    private JSONObject orderStatus(Order o) throws JSONException {
        return new JSONObject().put("order_id", o.id).put("status", o.status);
    }

    private JSONObject notifyGoogle(Map<String, String> p) throws Fail, JSONException {
        Order o = order(req(p, "orderid"));
        if (!o.userId.equals(req(p, "user_id"))) {
            throw new Fail("order does not belong to user_id");
        }
        JSONObject purchase = purchase(p, "originalJson");
        int state = purchase.optInt("purchaseState", -1);
        return settle(o, purchase, state == 0 ? "paid" : state == 1 ? "refunded" : null);
    }

    /** Huawei purchase data: purchaseState 0 purchased, 2 refunded (1, canceled, is refused). */
    private JSONObject notifyHuaWei(Map<String, String> p) throws Fail, JSONException {
        Order o = order(req(p, "orderid"));
        JSONObject purchase = purchase(p, "InAppPurchaseData");
        int state = purchase.optInt("purchaseState", -1);
        return settle(o, purchase, state == 0 ? "paid" : state == 2 ? "refunded" : null);
    }

    private JSONObject purchase(Map<String, String> p, String field) throws Fail {
        try {
            return new JSONObject(req(p, field));
        } catch (JSONException e) {
            throw new Fail("bad purchase data");
        }
    }

    /** paid needs a created order; refunded takes a created or paid one. */
    private JSONObject settle(Order o, JSONObject purchase, String status) throws Fail, JSONException {
        if (!o.productId.equals(purchase.optString("productId"))) {
            throw new Fail("productId does not match the order");
        }
        if (status == null) {
            throw new Fail("purchase not completed");
        }
        boolean allowed = o.status.equals("created") || (status.equals("refunded") && o.status.equals("paid"));
        if (!allowed) {
            throw new Fail("order already " + o.status);
        }
        o.status = status;
        return orderStatus(o);
    }

    private JSONArray refundList(Map<String, String> p) throws Fail, JSONException {
        Account a = user(p);
        String uid = p.getOrDefault("user_id", "");
        if (!uid.isEmpty() && !uid.equals(a.userId)) {
            throw new Fail("user_id does not match access_token");
        }
        JSONArray out = new JSONArray();
        for (Order o : orders.values()) {
            if (o.userId.equals(a.userId) && o.status.equals("refunded")) {
                out.put(new JSONObject().put("order_id", o.id).put("product_id", o.productId)
                        .put("product_name", o.productName).put("amount", o.amount));
            }
        }
        return out;
    }

    /** Sum of paid orders of a user, limited to one server/role when those are given. */
    private double paidTotal(String userId, String serverId, String roleId) {
        double total = 0;
        for (Order o : orders.values()) {
            if (o.userId.equals(userId) && o.status.equals("paid")
                    && (serverId == null || serverId.equals(o.serverId)) && (roleId == null || roleId.equals(o.roleId))) {
                total += o.amount;
            }
        }
        return total;
    }

    private JSONObject vipService(Map<String, String> p) throws Fail, JSONException {
        Account a = user(p);
        String serverId = req(p, "server_id"), roleId = req(p, "role_id");
        double total = paidTotal(a.userId, serverId, roleId);
        double threshold = data.optDouble("vip_threshold", 0);
        return new JSONObject().put("server_id", serverId).put("role_id", roleId).put("total_amount", total)
                .put("vip_threshold", threshold).put("is_vip", total >= threshold);
    }

    private JSONObject statData(Map<String, String> p) throws Fail, JSONException {
        Account a = user(p);
        long count = orders.values().stream().filter(o -> o.userId.equals(a.userId) && o.status.equals("paid")).count();
        return new JSONObject().put("user_id", a.userId).put("pay_count", count)
                .put("total_amount", paidTotal(a.userId, null, null));
    }

    private JSONObject roleTotal(Map<String, String> p) throws Fail, JSONException {
        String uid = req(p, "user_id"), serverId = req(p, "server_id"), roleId = req(p, "role_id");
        if (!accounts.containsKey(uid)) {
            throw new Fail("unknown user_id");
        }
        return new JSONObject().put("user_id", uid).put("server_id", serverId).put("role_id", roleId)
                .put("total_amount", paidTotal(uid, serverId, roleId));
    }

    /** data/create, data/level and data/gameLogin update one stored role; the reply is that role. */
    private JSONObject roleReport(String kind, Map<String, String> p) throws Fail, JSONException {
        String uid = req(p, "user_id"), serverId = req(p, "server_id"), roleId = req(p, "role_id");
        if (!accounts.containsKey(uid)) {
            throw new Fail("unknown user_id");
        }
        JSONObject role = roles.computeIfAbsent(uid + "|" + serverId + "|" + roleId, k -> new JSONObject());
        role.put("user_id", uid);
        for (String k : new String[]{"server_id", "server_name", "role_id", "role_name", "role_level",
                "role_create_time", "vip_level", "score"}) {
            String v = p.getOrDefault(k, "");
            if (!v.isEmpty()) {
                role.put(k, v);
            }
        }
        role.put("last_report", kind);
        return new JSONObject(role.toString());
    }

    // ---------------------------------------------------------------- helpers

    private static String req(Map<String, String> p, String key) throws Fail {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail("missing " + key);
        }
        return v;
    }

    private static void parseForm(String body, Map<String, String> out) {
        if (body == null || body.isEmpty()) {
            return;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                out.put(k, v);
            }
        }
    }

    private static String page(String title) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>Local stand-in page served by StubServer.</p></body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
