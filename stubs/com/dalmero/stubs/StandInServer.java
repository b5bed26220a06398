// Stand-in for the game's backend and stat server, which cannot be had: in-memory state, served on 127.0.0.1.
package com.dalmero.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Game backend (envelope {code, message, success, result}) under "/" and the stat server under "/stat/".
 * Requests are handled one at a time on the HttpServer's own thread; test accessors lock the same monitor.
 */
public class StandInServer implements HttpHandler
{
    public static final String APP_VERSION = "2021110902";

    private static final int TOKEN_INVALID = 4020;
    private static final int EXISTS = 1001;
    private static final int BAD_INPUT = 1002;
    private static final int BAD_LOGIN = 1003;
    private static final int BAD_CODE = 1004;
    private static final int NOT_FOUND = 1005;
    private static final int BAD_APP = 4001;
    private static final int NO_ORDER = 3001;
    private static final int ORDER_STATE = 3002;

    private final HttpServer server;
    private final int appId;
    private final Random random = new Random();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** Accounts keyed by "quick:uid", "wechat:code" or "guest:code". */
    private final Map<String, Account> outsideLogins = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> resetTokens = new HashMap<>();
    private final Map<String, String> guestCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Map<String, String>> statEvents = new ArrayList<>();
    private String lastVersion = APP_VERSION;
    private JsonObject nextInitFailure;
    private boolean statFailing;
    private long nextUid = 10001;
    private int nextOrder = 1;

    private static class Account
    {
        long uid;
        String name;
        String pass;
        String mobile = "";
        String email = "";
        boolean mobileVerified;
        boolean emailVerified;
        /** False when the phone is the account's login name (registered by phone). */
        boolean canUnbindMobile = true;
        String lastToken;
        JsonArray coupons = new JsonArray();
    }

    private static class Order
    {
        String prepayId;
        String title;
        double fee;
        String status = "paying";
    }

    private StandInServer(int port, int appId) throws IOException
    {
        this.appId = appId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public static StandInServer start(int port, int appId)
    {
        try {
            StandInServer s = new StandInServer(port, appId);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
        }
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The port actually bound (useful when started with port 0). */
    public int port()
    {
        return server.getAddress().getPort();
    }

    /** Args: port (default 18080), appId (default 2021). Blocks until the process is killed. */
    public static void main(String[] args) throws InterruptedException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int app = args.length > 1 ? Integer.parseInt(args[1]) : 2021;
        StandInServer s = start(port, app);
        System.out.println("StandInServer on http://127.0.0.1:" + s.port() + "/ appId=" + app);
        Thread.currentThread().join();
    }

    // ---- test accessors ----

    public synchronized String lastSmsCode(String phone)
    {
        return smsCodes.get(phone);
    }

    /** Recorded stat requests: the form/query fields plus "_path" = "track/log" or "track/ext-info". */
    public synchronized List<Map<String, String>> statEvents()
    {
        return new ArrayList<>(statEvents);
    }

    /** An order the game would create on its server; returns its prepay id. */
    public synchronized String createOrder(String title, double fee)
    {
        Order o = new Order();
        o.prepayId = "P" + appId + String.format("%06d", nextOrder++);
        o.title = title;
        o.fee = fee;
        orders.put(o.prepayId, o);
        return o.prepayId;
    }

    /** The payment provider's notice: the order becomes paid. */
    public synchronized void setOrderPaid(String prepayId)
    {
        Order o = orders.get(prepayId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + prepayId);
        }
        o.status = "success";
    }

    public synchronized void setLastVersion(String version)
    {
        lastVersion = version;
    }

    /** The next sdk/js/init or sdk/native/init answers this failure (e.g. 4998, which the game answers by reloading). */
    public synchronized void failNextInit(int code, String message)
    {
        nextInitFailure = fail(code, message);
    }

    public synchronized void setStatFailing(boolean failing)
    {
        statFailing = failing;
    }

    /** The latest token issued to the account with this name, or null. */
    public synchronized String tokenOf(String userName)
    {
        for (Account a : accounts) {
            if (a.name.equals(userName)) {
                return a.lastToken;
            }
        }
        return null;
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException
    {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = params(ex);
            if (path.startsWith("stat/")) {
                stat(ex, path.substring(5), p);
            } else if (path.equals("game/index.html")) {
                send(ex, 200, "text/html", page("Stand-in game", "The stand-in H5 game page."));
            } else if (path.equals("pay/select.html")) {
                send(ex, 200, "text/html", page("Stand-in pay", "Pay page for order " + p.get("prepay") + "."));
            } else if (path.equals("download/update.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", ("PK\3\4stand-in update " + lastVersion).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject answer = api(path, p);
                if (answer == null) {
                    send(ex, 404, "application/json", fail(404, "no such endpoint: " + path));
                } else {
                    send(ex, 200, "application/json", answer);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", fail(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void stat(HttpExchange ex, String path, Map<String, String> p) throws IOException
    {
        if (!path.equals("track/log") && !path.equals("track/ext-info")) {
            send(ex, 404, "application/json", fail(404, "no such endpoint: stat/" + path));
            return;
        }
        if (statFailing) {
            send(ex, 500, "application/json", fail(500, "stat server failing"));
            return;
        }
        JsonObject answer = new JsonObject();
        if (path.equals("track/log") && (isEmpty(p.get("event")) || isEmpty(p.get("appid")))) {
            answer.addProperty("success", false);
            answer.addProperty("message", "event and appid are required");
        } else {
            p.put("_path", path);
            statEvents.add(p);
            answer.addProperty("success", true);
            if (path.equals("track/ext-info")) {
                answer.addProperty("data", "ext-" + p.get("appid") + "-" + p.get("channel") + "-" + hex(md5(p.get("andid") + p.get("imei"))).substring(0, 8));
            }
        }
        send(ex, 200, "application/json", answer);
    }

    /** Answers a game-backend path, or null when the path is unknown. */
    private JsonObject api(String path, Map<String, String> p)
    {
        switch (path) {
            case "app/config": {
                JsonObject r = new JsonObject();
                r.addProperty("url_android", base() + "game/index.html");
                r.addProperty("is_send_coupon", true);
                r.addProperty("last_version", lastVersion);
                r.addProperty("update_android", base() + "download/update.apk");
                return ok(r);
            }
            case "sdk/js/init":
            case "sdk/native/init":
                return init(p);
            case "sdk/js/authCode":
            case "sdk/native/authCode": {
                Account a = tokens.get(p.get("token"));
                if (a == null) {
                    return expired();
                }
                JsonObject r = new JsonObject();
                r.addProperty("code", "AC" + hex(md5(a.uid + ":" + random.nextLong())).substring(0, 24));
                return ok(r);
            }
            case "user/login":
                return login(p.get("user"), p.get("pass"));
            case "user/register":
                return register(p);
            case "user/quick/login":
                if (isEmpty(p.get("uid")) || isEmpty(p.get("code"))) {
                    return fail(BAD_INPUT, "渠道登录参数缺失");
                }
                return session(outside("quick:" + p.get("uid"), isEmpty(p.get("name")) ? "quick_" + p.get("uid") : p.get("name")));
            case "user/wechat/login":
                if (isEmpty(p.get("code"))) {
                    return fail(BAD_INPUT, "微信授权码缺失");
                }
                return session(outside("wechat:" + p.get("code"), "wx_" + hex(md5(p.get("code"))).substring(0, 10)));
            case "user/guest/create": {
                String code = "G" + hex(md5(p.get("did") + random.nextLong())).substring(0, 16);
                guestCodes.put(code, p.get("did"));
                JsonObject r = new JsonObject();
                r.addProperty("code", code);
                return ok(r);
            }
            case "user/guest/login":
                if (!guestCodes.containsKey(p.get("code"))) {
                    return fail(BAD_CODE, "游客码无效");
                }
                return session(outside("guest:" + p.get("code"), "ST" + p.get("code").substring(1)));
            case "user/check":
                return tokens.containsKey(p.get("token")) ? ok(userJson(tokens.get(p.get("token")), p.get("token"))) : expired();
            case "user/getEmailAndMobile": {
                Account a = tokens.get(p.get("token"));
                if (a == null) {
                    return expired();
                }
                JsonObject r = new JsonObject();
                r.addProperty("email", a.email);
                r.addProperty("mobile", a.mobile);
                return ok(r);
            }
            case "user/coupon": {
                Account a = tokens.get(p.get("token"));
                return a == null ? expired() : ok(a.coupons.deepCopy());
            }
            case "user/mobileIsExist":
                if (isEmpty(p.get("phone_num"))) {
                    return fail(BAD_INPUT, "手机号不能为空");
                }
                return byMobile(p.get("phone_num")) == null ? ok(msg("手机号可以注册")) : fail(EXISTS, "该手机号已注册");
            case "user/sendCode": {
                String phone = p.get("phone_num");
                if (isEmpty(phone) || !phone.matches("\\+?\\d{5,15}")) {
                    return fail(BAD_INPUT, "手机号格式不正确");
                }
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return ok(msg("验证码已发送"));
            }
            case "user/checkCode": {
                if (!codeMatches(p.get("phone_num"), p.get("code"))) {
                    return fail(BAD_CODE, "验证码错误");
                }
                Account a = byMobile(p.get("phone_num"));
                if (a == null) {
                    return fail(NOT_FOUND, "该手机号未绑定账号");
                }
                String reset = "R" + hex(md5(a.uid + ":" + random.nextLong()));
                resetTokens.put(reset, a);
                JsonObject r = new JsonObject();
                r.addProperty("reset_token", reset);
                return ok(r);
            }
            case "user/resetPass": {
                Account a = resetTokens.get(p.get("reset_token"));
                if (a == null) {
                    return fail(BAD_CODE, "重置凭证无效");
                }
                String error = passwordError(p.get("password"), p.get("confirm_password"));
                if (error != null) {
                    return fail(BAD_INPUT, error);
                }
                resetTokens.remove(p.get("reset_token"));
                a.pass = p.get("password");
                return ok(msg("密码已重置"));
            }
            case "user/sendPasswordEmail":
                for (Account a : accounts) {
                    if (!isEmpty(p.get("email")) && p.get("email").equalsIgnoreCase(a.email)) {
                        return ok(msg("找回密码邮件已发送至 " + a.email));
                    }
                }
                return fail(NOT_FOUND, "该邮箱未绑定账号");
            default:
                return needsToken(path) && !tokens.containsKey(p.get("token")) ? expired() : withToken(path, p);
        }
    }

    private static boolean needsToken(String path)
    {
        switch (path) {
            case "user/bindEmail":
            case "user/unbindEmail":
            case "user/bindMobile":
            case "user/unbindMobile":
            case "user/changePass":
            case "pay/info":
            case "pay/quick/info":
            case "pay/wechat/info":
            case "pay/alipay/info":
            case "pay/cancel":
                return true;
            default:
                return false;
        }
    }

    /** Endpoints that need a valid token (checked by the caller), plus pay/status which takes none; null if unknown. */
    private JsonObject withToken(String path, Map<String, String> p)
    {
        Account a = tokens.get(p.get("token"));
        switch (path) {
            case "user/bindEmail": {
                String email = p.get("email");
                if (isEmpty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return fail(BAD_INPUT, "邮箱格式不正确");
                }
                a.email = email;
                a.emailVerified = true;
                return ok(msg("验证邮件已发送至 " + email));
            }
            case "user/unbindEmail":
                if (isEmpty(a.email)) {
                    return fail(NOT_FOUND, "尚未绑定邮箱");
                }
                if ("1".equals(p.get("type"))) {
                    a.email = "";
                    a.emailVerified = false;
                    return ok(msg("邮箱已解绑"));
                }
                if ("2".equals(p.get("type"))) {
                    return ok(msg("更换邮箱的邮件已发送至 " + a.email));
                }
                return fail(BAD_INPUT, "type 只能是 1 或 2");
            case "user/bindMobile": {
                String phone = p.get("phone_num");
                if (!codeMatches(phone, p.get("code"))) {
                    return fail(BAD_CODE, "验证码错误");
                }
                Account owner = byMobile(phone);
                if (owner != null && owner != a) {
                    return fail(EXISTS, "该手机号已绑定其他账号");
                }
                a.mobile = phone;
                a.mobileVerified = true;
                return ok(msg("手机绑定成功"));
            }
            case "user/unbindMobile":
                if (!a.mobileVerified) {
                    return fail(NOT_FOUND, "尚未绑定手机");
                }
                if (!a.canUnbindMobile) {
                    return fail(BAD_INPUT, "手机注册的账号不能解绑手机");
                }
                if (!codeMatches(a.mobile, p.get("code"))) {
                    return fail(BAD_CODE, "验证码错误");
                }
                a.mobile = "";
                a.mobileVerified = false;
                return ok(msg("手机已解绑"));
            case "user/changePass": {
                if (a.pass == null || !a.pass.equals(p.get("old_pass"))) {
                    return fail(BAD_LOGIN, "原密码错误");
                }
                String error = passwordError(p.get("new_pass"), p.get("confirm_pass"));
                if (error != null) {
                    return fail(BAD_INPUT, error);
                }
                a.pass = p.get("new_pass");
                return ok(msg("密码已修改"));
            }
            case "pay/info":
            case "pay/quick/info":
                return payInfo(a, orders.get(p.get("prepay")));
            case "pay/wechat/info":
                return weChatInfo(orders.get(p.get("prepay")));
            case "pay/alipay/info":
                return alipayInfo(orders.get(p.get("prepay")));
            case "pay/status":
                return payStatus(orders.get(p.get("prepayid")));
            case "pay/cancel": {
                Order o = orders.get(p.get("prepay"));
                if (o != null && o.status.equals("success")) {
                    return fail(ORDER_STATE, "订单已支付，不能取消");
                }
                if (o != null) {
                    o.status = "fail";
                }
                return payStatus(o);
            }
            default:
                return null;
        }
    }

    // ---- accounts ----

    private JsonObject init(Map<String, String> p)
    {
        if (nextInitFailure != null) {
            JsonObject failure = nextInitFailure;
            nextInitFailure = null;
            return failure;
        }
        Integer requested = null;
        try {
            JsonElement config = JsonParser.parseString(p.getOrDefault("config", ""));
            if (config.isJsonObject() && config.getAsJsonObject().has("appid")) {
                requested = config.getAsJsonObject().get("appid").getAsInt();
            }
        } catch (RuntimeException e) {
            // config is not JSON or has no numeric appid: nothing to compare
        }
        if (requested != null && requested != appId) {
            return fail(BAD_APP, "AppID 不一致：请求 " + requested + "，服务器 " + appId);
        }
        JsonObject r = new JsonObject();
        r.addProperty("appid", appId);
        r.addProperty("apis", "init,login,logout,pay,track");
        return ok(r);
    }

    private JsonObject login(String user, String pass)
    {
        Account a = byName(user);
        if (a == null) {
            a = byMobile(user);
        }
        if (a == null || a.pass == null || !a.pass.equals(pass)) {
            return fail(BAD_LOGIN, "用户名或密码错误");
        }
        return session(a);
    }

    /** user/register: JSON body {user, pass, did, is_mobile, code}; is_mobile 1 = phone + SMS code. */
    private JsonObject register(Map<String, String> p)
    {
        String user = p.get("user");
        boolean byPhone = "1".equals(p.get("is_mobile"));
        if (isEmpty(user)) {
            return fail(BAD_INPUT, "用户名不能为空");
        }
        String error = passwordError(p.get("pass"), p.get("pass"));
        if (error != null) {
            return fail(BAD_INPUT, error);
        }
        if (byName(user) != null || byMobile(user) != null) {
            return fail(EXISTS, byPhone ? "该手机号已注册" : "用户名已存在");
        }
        if (byPhone && !codeMatches(user, p.get("code"))) {
            return fail(BAD_CODE, "验证码错误");
        }
        Account a = newAccount(user);
        a.pass = p.get("pass");
        if (byPhone) {
            a.mobile = user;
            a.mobileVerified = true;
            a.canUnbindMobile = false;
        }
        return session(a);
    }

    private Account outside(String key, String name)
    {
        Account a = outsideLogins.get(key);
        if (a == null) {
            a = newAccount(byName(name) == null ? name : name + "_" + nextUid);
            outsideLogins.put(key, a);
        }
        return a;
    }

    private Account newAccount(String name)
    {
        Account a = new Account();
        a.uid = nextUid++;
        a.name = name;
        String[] titles = {"新人礼券", "通用优惠券", "已使用的优惠券", "即将过期的优惠券", "已过期的优惠券"};
        int[] days = {30, 30, 30, 2, -1};
        for (int type = 1; type <= 5; type++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", a.uid * 10 + type);
            c.addProperty("type", type);
            c.addProperty("title", titles[type - 1]);
            c.addProperty("expire", LocalDate.now().plusDays(days[type - 1]).toString());
            c.addProperty("discount", 5.0 * type);
            c.addProperty("reached", 50.0 * type);
            a.coupons.add(c);
        }
        accounts.add(a);
        return a;
    }

    /** A new token for the account, answered with the LoginResult/RegisterResult fields. */
    private JsonObject session(Account a)
    {
        String token = hex(md5(a.uid + ":" + System.nanoTime() + ":" + random.nextLong()));
        tokens.put(token, a);
        a.lastToken = token;
        return ok(userJson(a, token));
    }

    private static JsonObject userJson(Account a, String token)
    {
        JsonObject r = new JsonObject();
        r.addProperty("uid", a.uid);
        r.addProperty("name", a.name);
        r.addProperty("token", token);
        r.addProperty("email", a.email);
        r.addProperty("mobile", a.mobile);
        r.addProperty("email_verified", a.emailVerified);
        r.addProperty("mobile_verified", a.mobileVerified);
        r.addProperty("can_unbind_mobile", a.canUnbindMobile);
        return r;
    }

    private Account byName(String name)
    {
        for (Account a : accounts) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    private Account byMobile(String phone)
    {
        for (Account a : accounts) {
            if (a.mobileVerified && a.mobile.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private boolean codeMatches(String phone, String code)
    {
        return !isEmpty(code) && code.equals(smsCodes.get(phone));
    }

    private static String passwordError(String pass, String confirm)
    {
        if (pass == null || pass.length() < 6) {
            return "密码至少 6 位";
        }
        return pass.equals(confirm) ? null : "两次输入的密码不一致";
    }

    // ---- payments ----

    private JsonObject payInfo(Account a, Order o)
    {
        if (o == null) {
            return fail(NO_ORDER, "订单不存在");
        }
        JsonObject role = new JsonObject();
        role.addProperty("name", a.name);
        role.addProperty("level", 1);
        role.addProperty("server", "1");
        JsonObject names = new JsonObject();
        names.addProperty("aclipay", "支付宝");
        names.addProperty("wechat", "微信");
        names.addProperty("iap", "苹果支付");
        JsonArray methods = new JsonArray();
        methods.add("wechat");
        methods.add("aclipay");
        JsonObject r = new JsonObject();
        r.addProperty("prepay_id", o.prepayId);
        r.addProperty("title", o.title);
        r.addProperty("status", o.status);
        r.addProperty("fee_type", "CNY");
        r.addProperty("fee_total", o.fee);
        r.addProperty("fee_discount", 0.0);
        r.addProperty("fee_pay", o.fee);
        r.add("method_names", names);
        r.add("methods", methods);
        r.addProperty("charactor", role.toString());
        r.addProperty("select_url", base() + "pay/select.html?prepay=" + o.prepayId);
        r.addProperty("merchant_id", "M" + appId);
        return ok(r);
    }

    private JsonObject weChatInfo(Order o)
    {
        if (o == null || !o.status.equals("paying")) {
            return o == null ? fail(NO_ORDER, "订单不存在") : fail(ORDER_STATE, "订单状态不允许支付：" + o.status);
        }
        Map<String, Object> sdk = new TreeMap<>();
        sdk.put("appid", "wxstandin" + appId);
        sdk.put("partnerid", "19" + appId);
        sdk.put("prepayid", "wx" + o.prepayId);
        sdk.put("package", "Sign=WXPay");
        sdk.put("noncestr", hex(md5(o.prepayId + random.nextLong())));
        sdk.put("timestamp", System.currentTimeMillis() / 1000);
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> e : sdk.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sdk.put("sign", hex(md5(signed + "key=standin")).toUpperCase());
        JsonObject r = new JsonObject();
        r.addProperty("prepay_id", o.prepayId);
        r.add("sdk_param", new Gson().toJsonTree(sdk));
        return ok(r);
    }

    private JsonObject alipayInfo(Order o)
    {
        if (o == null || !o.status.equals("paying")) {
            return o == null ? fail(NO_ORDER, "订单不存在") : fail(ORDER_STATE, "订单状态不允许支付：" + o.status);
        }
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", o.prepayId);
        biz.addProperty("total_amount", String.format("%.2f", o.fee));
        biz.addProperty("subject", o.title);
        String order = "app_id=" + (2021000000L + appId) + "&biz_content=" + enc(biz.toString())
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + enc(LocalDateTime.now().withNano(0).toString().replace('T', ' ')) + "&version=1.0";
        try {
            byte[] sign = MessageDigest.getInstance("SHA-256").digest(order.getBytes(StandardCharsets.UTF_8));
            order += "&sign=" + enc(Base64.getEncoder().encodeToString(sign));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JsonObject r = new JsonObject();
        r.addProperty("prepay_id", o.prepayId);
        r.addProperty("sdk_param", order);
        return ok(r);
    }

    private JsonObject payStatus(Order o)
    {
        if (o == null) {
            return fail(NO_ORDER, "订单不存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("prepay_id", o.prepayId);
        r.addProperty("status", o.status);
        r.addProperty("status_message", o.status.equals("success") ? "支付成功" : o.status.equals("fail") ? "订单已取消" : "等待支付");
        r.addProperty("fee_pay", o.fee);
        r.addProperty("fee_discount", 0.0);
        return ok(r);
    }

    // ---- helpers ----

    private String base()
    {
        return "http://127.0.0.1:" + port() + "/";
    }

    private static JsonObject ok(JsonElement result)
    {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "ok");
        o.addProperty("success", true);
        o.add("result", result);
        return o;
    }

    /** Failures carry no "result", so beans whose result is a list still parse. */
    private static JsonObject fail(int code, String message)
    {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("success", false);
        return o;
    }

    private static JsonObject expired()
    {
        return fail(TOKEN_INVALID, "登录已过期，请重新登录");
    }

    private static JsonObject msg(String message)
    {
        JsonObject r = new JsonObject();
        r.addProperty("message", message);
        return r;
    }

    /** Query parameters plus form fields or a JSON object body; later values win. */
    private static Map<String, String> params(HttpExchange ex) throws IOException
    {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    p.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            decodeForm(body, p);
        }
        return p;
    }

    private static void decodeForm(String s, Map<String, String> into)
    {
        if (isEmpty(s)) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!k.isEmpty()) {
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException
    {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + (body instanceof byte[] ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String page(String title, String line)
    {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>"
                + line + "</p></body></html>";
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    private static String enc(String s)
    {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static byte[] md5(String s)
    {
        try {
            return MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
