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
public class StandInServer implements HttpHandler {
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
    /** Accounts keyed by "quick:uid" or "wechat:code". */
    private final Map<String, Account> outsideLogins = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> resetTokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Map<String, String>> statEvents = new ArrayList<>();
    private String lastVersion = APP_VERSION;
    private JsonObject nextInitFailure;
    private boolean statFailing;
    private long nextUid = 10001;
    private int nextOrder = 1;

    private static class Account {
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

    private static class Order {
        String prepayId;
        String title;
        double fee;
        String status = "paying";
    }

    private StandInServer(int port, int appId) throws IOException {
        this.appId = appId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public static StandInServer start(int port, int appId) {
        try {
            StandInServer standIn = new StandInServer(port, appId);
            standIn.server.start();
            return standIn;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The port actually bound (useful when started with port 0). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Args: port (default 18080), appId (default 2021). Blocks until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int appId = args.length > 1 ? Integer.parseInt(args[1]) : 2021;
        StandInServer standIn = start(port, appId);
        System.out.println("StandInServer on http://127.0.0.1:" + standIn.port() + "/ appId=" + appId);
        Thread.currentThread().join();
    }

    // ---- test accessors ----

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Recorded stat requests: the form/query fields plus "_path" = "track/log" or "track/ext-info". */
    public synchronized List<Map<String, String>> statEvents() {
        return new ArrayList<>(statEvents);
    }

    /** An order the game would create on its server; returns its prepay id. */
    public synchronized String createOrder(String title, double fee) {
        Order order = new Order();
        order.prepayId = "P" + appId + String.format("%06d", nextOrder++);
        order.title = title;
        order.fee = fee;
        orders.put(order.prepayId, order);
        return order.prepayId;
    }

    /** The payment provider's notice: the order becomes paid. */
    public synchronized void setOrderPaid(String prepayId) {
        Order order = orders.get(prepayId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + prepayId);
        }
        order.status = "success";
    }

    public synchronized void setLastVersion(String version) {
        lastVersion = version;
    }

    /** The next sdk/js/init or sdk/native/init answers this failure (e.g. 4998, which the game answers by reloading). */
    public synchronized void failNextInit(int code, String message) {
        nextInitFailure = fail(code, message);
    }

    public synchronized void setStatFailing(boolean failing) {
        statFailing = failing;
    }

    /** The latest token issued to the account with this name, or null. */
    public synchronized String tokenOf(String userName) {
        for (Account account : accounts) {
            if (account.name.equals(userName)) {
                return account.lastToken;
            }
        }
        return null;
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = params(exchange);
            if (path.startsWith("stat/")) {
                stat(exchange, path.substring(5), params);
            } else if (path.equals("game/index.html")) {
                send(exchange, 200, "text/html", page("Stand-in game", "The stand-in H5 game page."));
            } else if (path.equals("pay/select.html")) {
                send(exchange, 200, "text/html", page("Stand-in pay", "Pay page for order " + params.get("prepay") + "."));
            } else if (path.equals("download/update.apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", ("PK\3\4stand-in update " + lastVersion).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject answer = api(path, params);
                if (answer == null) {
                    send(exchange, 404, "application/json", fail(404, "no such endpoint: " + path));
                } else {
                    send(exchange, 200, "application/json", answer);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", fail(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void stat(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (!path.equals("track/log") && !path.equals("track/ext-info")) {
            send(exchange, 404, "application/json", fail(404, "no such endpoint: stat/" + path));
            return;
        }
        if (statFailing) {
            send(exchange, 500, "application/json", fail(500, "stat server failing"));
            return;
        }
        JsonObject answer = new JsonObject();
        if (path.equals("track/log") && (isEmpty(params.get("event")) || isEmpty(params.get("appid")))) {
            answer.addProperty("success", false);
            answer.addProperty("message", "event and appid are required");
        } else {
            params.put("_path", path);
            statEvents.add(params);
            answer.addProperty("success", true);
            if (path.equals("track/ext-info")) {
                answer.addProperty("data", "ext-" + params.get("appid") + "-" + params.get("channel") + "-" + hex(md5(params.get("andid") + params.get("imei"))).substring(0, 8));
            }
        }
        send(exchange, 200, "application/json", answer);
    }

    /** Answers a game-backend path, or null when the path is unknown. */
    private JsonObject api(String path, Map<String, String> params) {
        switch (path) {
            case "app/config": {
                JsonObject result = new JsonObject();
                result.addProperty("url_android", base() + "game/index.html");
                result.addProperty("is_send_coupon", true);
                result.addProperty("last_version", lastVersion);
                result.addProperty("update_android", base() + "download/update.apk");
                return ok(result);
            }
            case "sdk/js/init":
            case "sdk/native/init":
                return init(params);
            case "sdk/js/authCode":
            case "sdk/native/authCode": {
                Account account = tokens.get(params.get("token"));
                if (account == null) {
                    return expired();
                }
                JsonObject result = new JsonObject();
                result.addProperty("code", "AC" + hex(md5(account.uid + ":" + random.nextLong())).substring(0, 24));
                return ok(result);
            }
            case "user/login":
                return login(params.get("user"), params.get("pass"));
            case "user/register":
                return register(params);
            case "user/quick/login":
                if (isEmpty(params.get("uid")) || isEmpty(params.get("code"))) {
                    return fail(BAD_INPUT, "渠道登录参数缺失");
                }
                return session(outside("quick:" + params.get("uid"), isEmpty(params.get("name")) ? "quick_" + params.get("uid") : params.get("name")));
            case "user/wechat/login":
                if (isEmpty(params.get("code"))) {
                    return fail(BAD_INPUT, "微信授权码缺失");
                }
                return session(outside("wechat:" + params.get("code"), "wx_" + hex(md5(params.get("code"))).substring(0, 10)));
            case "user/check":
                return tokens.containsKey(params.get("token")) ? ok(userJson(tokens.get(params.get("token")), params.get("token"))) : expired();
            case "user/getEmailAndMobile": {
                Account account = tokens.get(params.get("token"));
                if (account == null) {
                    return expired();
                }
                JsonObject result = new JsonObject();
                result.addProperty("email", account.email);
                result.addProperty("mobile", account.mobile);
                return ok(result);
            }
            case "user/coupon": {
                Account account = tokens.get(params.get("token"));
                return account == null ? expired() : ok(account.coupons.deepCopy());
            }
            case "user/mobileIsExist":
                if (isEmpty(params.get("phone_num"))) {
                    return fail(BAD_INPUT, "手机号不能为空");
                }
                return byMobile(params.get("phone_num")) == null ? ok(msg("手机号可以注册")) : fail(EXISTS, "该手机号已注册");
            case "user/sendCode": {
                String phone = params.get("phone_num");
                if (isEmpty(phone) || !phone.matches("\\+?\\d{5,15}")) {
                    return fail(BAD_INPUT, "手机号格式不正确");
                }
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return ok(msg("验证码已发送"));
            }
            case "user/checkCode": {
                if (!codeMatches(params.get("phone_num"), params.get("code"))) {
                    return fail(BAD_CODE, "验证码错误");
                }
                Account account = byMobile(params.get("phone_num"));
                if (account == null) {
                    return fail(NOT_FOUND, "该手机号未绑定账号");
                }
                String reset = "R" + hex(md5(account.uid + ":" + random.nextLong()));
                resetTokens.put(reset, account);
                JsonObject result = new JsonObject();
                result.addProperty("reset_token", reset);
                return ok(result);
            }
            case "user/resetPass": {
                Account account = resetTokens.get(params.get("reset_token"));
                if (account == null) {
                    return fail(BAD_CODE, "重置凭证无效");
                }
                String error = passwordError(params.get("password"), params.get("confirm_password"));
                if (error != null) {
                    return fail(BAD_INPUT, error);
                }
                resetTokens.remove(params.get("reset_token"));
                account.pass = params.get("password");
                return ok(msg("密码已重置"));
            }
            case "user/sendPasswordEmail":
                for (Account account : accounts) {
                    if (!isEmpty(params.get("email")) && params.get("email").equalsIgnoreCase(account.email)) {
                        return ok(msg("找回密码邮件已发送至 " + account.email));
                    }
                }
                return fail(NOT_FOUND, "该邮箱未绑定账号");
            default:
                return needsToken(path) && !tokens.containsKey(params.get("token")) ? expired() : withToken(path, params);
        }
    }

    private static boolean needsToken(String path) {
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
    private JsonObject withToken(String path, Map<String, String> params) {
        Account account = tokens.get(params.get("token"));
        switch (path) {
            case "user/bindEmail": {
                String email = params.get("email");
                if (isEmpty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return fail(BAD_INPUT, "邮箱格式不正确");
                }
                account.email = email;
                account.emailVerified = true;
                return ok(msg("验证邮件已发送至 " + email));
            }
            case "user/unbindEmail":
                if (isEmpty(account.email)) {
                    return fail(NOT_FOUND, "尚未绑定邮箱");
                }
                if ("1".equals(params.get("type"))) {
                    account.email = "";
                    account.emailVerified = false;
                    return ok(msg("邮箱已解绑"));
                }
                if ("2".equals(params.get("type"))) {
                    return ok(msg("更换邮箱的邮件已发送至 " + account.email));
                }
                return fail(BAD_INPUT, "type 只能是 1 或 2");
            case "user/bindMobile": {
                String phone = params.get("phone_num");
                if (!codeMatches(phone, params.get("code"))) {
                    return fail(BAD_CODE, "验证码错误");
                }
                Account owner = byMobile(phone);
                if (owner != null && owner != account) {
                    return fail(EXISTS, "该手机号已绑定其他账号");
                }
                account.mobile = phone;
                account.mobileVerified = true;
                return ok(msg("手机绑定成功"));
            }
            case "user/unbindMobile":
                if (!account.mobileVerified) {
                    return fail(NOT_FOUND, "尚未绑定手机");
                }
                if (!account.canUnbindMobile) {
                    return fail(BAD_INPUT, "手机注册的账号不能解绑手机");
                }
                if (!codeMatches(account.mobile, params.get("code"))) {
                    return fail(BAD_CODE, "验证码错误");
                }
                account.mobile = "";
                account.mobileVerified = false;
                return ok(msg("手机已解绑"));
            case "user/changePass": {
                if (account.pass == null || !account.pass.equals(params.get("old_pass"))) {
                    return fail(BAD_LOGIN, "原密码错误");
                }
                String error = passwordError(params.get("new_pass"), params.get("confirm_pass"));
                if (error != null) {
                    return fail(BAD_INPUT, error);
                }
                account.pass = params.get("new_pass");
                return ok(msg("密码已修改"));
            }
            case "pay/info":
            case "pay/quick/info":
                return payInfo(account, orders.get(params.get("prepay")));
            case "pay/wechat/info":
                return weChatInfo(orders.get(params.get("prepay")));
            case "pay/alipay/info":
                return alipayInfo(orders.get(params.get("prepay")));
            case "pay/status":
                return payStatus(orders.get(params.get("prepayid")));
            case "pay/cancel": {
                Order order = orders.get(params.get("prepay"));
                if (order != null && order.status.equals("success")) {
                    return fail(ORDER_STATE, "订单已支付，不能取消");
                }
                if (order != null) {
                    order.status = "fail";
                }
                return payStatus(order);
            }
            default:
                return null;
        }
    }

    // ---- accounts ----

    private JsonObject init(Map<String, String> params) {
        if (nextInitFailure != null) {
            JsonObject failure = nextInitFailure;
            nextInitFailure = null;
            return failure;
        }
        Integer requested = null;
        try {
            JsonElement config = JsonParser.parseString(params.getOrDefault("config", ""));
            if (config.isJsonObject() && config.getAsJsonObject().has("appid")) {
                requested = config.getAsJsonObject().get("appid").getAsInt();
            }
        } catch (RuntimeException e) {
            // config is not JSON or has no numeric appid: nothing to compare
        }
        if (requested != null && requested != appId) {
            return fail(BAD_APP, "AppID 不一致：请求 " + requested + "，服务器 " + appId);
        }
        JsonObject result = new JsonObject();
        result.addProperty("appid", appId);
        result.addProperty("apis", "init,login,logout,pay,track");
        return ok(result);
    }

    private JsonObject login(String user, String pass) {
        Account account = byName(user);
        if (account == null) {
            account = byMobile(user);
        }
        if (account == null || account.pass == null || !account.pass.equals(pass)) {
            return fail(BAD_LOGIN, "用户名或密码错误");
        }
        return session(account);
    }

    /** user/register: JSON body {user, pass, did, is_mobile, code}; is_mobile 1 = phone + SMS code. */
    private JsonObject register(Map<String, String> params) {
        String user = params.get("user");
        boolean byPhone = "1".equals(params.get("is_mobile"));
        if (isEmpty(user)) {
            return fail(BAD_INPUT, "用户名不能为空");
        }
        String error = passwordError(params.get("pass"), params.get("pass"));
        if (error != null) {
            return fail(BAD_INPUT, error);
        }
        if (byName(user) != null || byMobile(user) != null) {
            return fail(EXISTS, byPhone ? "该手机号已注册" : "用户名已存在");
        }
        if (byPhone && !codeMatches(user, params.get("code"))) {
            return fail(BAD_CODE, "验证码错误");
        }
        Account account = newAccount(user);
        account.pass = params.get("pass");
        if (byPhone) {
            account.mobile = user;
            account.mobileVerified = true;
            account.canUnbindMobile = false;
        }
        return session(account);
    }

    private Account outside(String key, String name) {
        Account account = outsideLogins.get(key);
        if (account == null) {
            account = newAccount(byName(name) == null ? name : name + "_" + nextUid);
            outsideLogins.put(key, account);
        }
        return account;
    }

    private Account newAccount(String name) {
        Account account = new Account();
        account.uid = nextUid++;
        account.name = name;
        String[] titles = {"新人礼券", "通用优惠券", "已使用的优惠券", "即将过期的优惠券", "已过期的优惠券"};
        int[] days = {30, 30, 30, 2, -1};
        for (int type = 1; type <= 5; type++) {
            JsonObject coupon = new JsonObject();
            coupon.addProperty("id", account.uid * 10 + type);
            coupon.addProperty("type", type);
            coupon.addProperty("title", titles[type - 1]);
            coupon.addProperty("expire", LocalDate.now().plusDays(days[type - 1]).toString());
            coupon.addProperty("discount", 5.0 * type);
            coupon.addProperty("reached", 50.0 * type);
            account.coupons.add(coupon);
        }
        accounts.add(account);
        return account;
    }

    /** A new token for the account, answered with the LoginResult/RegisterResult fields. */
    private JsonObject session(Account account) {
        String token = hex(md5(account.uid + ":" + System.nanoTime() + ":" + random.nextLong()));
        tokens.put(token, account);
        account.lastToken = token;
        return ok(userJson(account, token));
    }

    private static JsonObject userJson(Account account, String token) {
        JsonObject result = new JsonObject();
        result.addProperty("uid", account.uid);
        result.addProperty("name", account.name);
        result.addProperty("token", token);
        result.addProperty("email", account.email);
        result.addProperty("mobile", account.mobile);
        result.addProperty("email_verified", account.emailVerified);
        result.addProperty("mobile_verified", account.mobileVerified);
        result.addProperty("can_unbind_mobile", account.canUnbindMobile);
        return result;
    }

    private Account byName(String name) {
        for (Account account : accounts) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private Account byMobile(String phone) {
        for (Account account : accounts) {
            if (account.mobileVerified && account.mobile.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private boolean codeMatches(String phone, String code) {
        return !isEmpty(code) && code.equals(smsCodes.get(phone));
    }

    private static String passwordError(String pass, String confirm) {
        if (pass == null || pass.length() < 6) {
            return "密码至少 6 位";
        }
        return pass.equals(confirm) ? null : "两次输入的密码不一致";
    }

    // ---- payments ----

    private JsonObject payInfo(Account account, Order order) {
        if (order == null) {
            return fail(NO_ORDER, "订单不存在");
        }
        JsonObject role = new JsonObject();
        role.addProperty("name", account.name);
        role.addProperty("level", 1);
        role.addProperty("server", "1");
        JsonObject names = new JsonObject();
        names.addProperty("aclipay", "支付宝");
        names.addProperty("wechat", "微信");
        names.addProperty("iap", "苹果支付");
        JsonArray methods = new JsonArray();
        methods.add("wechat");
        methods.add("aclipay");
        JsonObject result = new JsonObject();
        result.addProperty("prepay_id", order.prepayId);
        result.addProperty("title", order.title);
        result.addProperty("status", order.status);
        result.addProperty("fee_type", "CNY");
        result.addProperty("fee_total", order.fee);
        result.addProperty("fee_discount", 0.0);
        result.addProperty("fee_pay", order.fee);
        result.add("method_names", names);
        result.add("methods", methods);
        result.addProperty("charactor", role.toString());
        result.addProperty("select_url", base() + "pay/select.html?prepay=" + order.prepayId);
        result.addProperty("merchant_id", "M" + appId);
        return ok(result);
    }

    private JsonObject weChatInfo(Order order) {
        if (order == null || !order.status.equals("paying")) {
            return order == null ? fail(NO_ORDER, "订单不存在") : fail(ORDER_STATE, "订单状态不允许支付：" + order.status);
        }
        Map<String, Object> sdk = new TreeMap<>();
        sdk.put("appid", "wxstandin" + appId);
        sdk.put("partnerid", "19" + appId);
        sdk.put("prepayid", "wx" + order.prepayId);
        sdk.put("package", "Sign=WXPay");
        sdk.put("noncestr", hex(md5(order.prepayId + random.nextLong())));
        sdk.put("timestamp", System.currentTimeMillis() / 1000);
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> entry : sdk.entrySet()) {
            signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sdk.put("sign", hex(md5(signed + "key=standin")).toUpperCase());
        JsonObject result = new JsonObject();
        result.addProperty("prepay_id", order.prepayId);
        result.add("sdk_param", new Gson().toJsonTree(sdk));
        return ok(result);
    }

    private JsonObject alipayInfo(Order order) {
        if (order == null || !order.status.equals("paying")) {
            return order == null ? fail(NO_ORDER, "订单不存在") : fail(ORDER_STATE, "订单状态不允许支付：" + order.status);
        }
        JsonObject bizContent = new JsonObject();
        bizContent.addProperty("out_trade_no", order.prepayId);
        bizContent.addProperty("total_amount", String.format("%.2f", order.fee));
        bizContent.addProperty("subject", order.title);
        String orderInfo = "app_id=" + (2021000000L + appId) + "&biz_content=" + enc(bizContent.toString())
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + enc(LocalDateTime.now().withNano(0).toString().replace('T', ' ')) + "&version=1.0";
        try {
            // Here the sign is a plain SHA-256 digest of the order string with no key, then
            // Base64- and URL-encoded. Alipay's sign_type RSA2 instead means an RSA signature with
            // SHA-256 over the sorted parameters, made with the merchant's private key.
            byte[] sign = MessageDigest.getInstance("SHA-256").digest(orderInfo.getBytes(StandardCharsets.UTF_8));
            orderInfo += "&sign=" + enc(Base64.getEncoder().encodeToString(sign));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JsonObject result = new JsonObject();
        result.addProperty("prepay_id", order.prepayId);
        result.addProperty("sdk_param", orderInfo);
        return ok(result);
    }

    private JsonObject payStatus(Order order) {
        if (order == null) {
            return fail(NO_ORDER, "订单不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("prepay_id", order.prepayId);
        result.addProperty("status", order.status);
        result.addProperty("status_message", order.status.equals("success") ? "支付成功" : order.status.equals("fail") ? "订单已取消" : "等待支付");
        result.addProperty("fee_pay", order.fee);
        result.addProperty("fee_discount", 0.0);
        return ok(result);
    }

    // ---- helpers ----

    private String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 0);
        envelope.addProperty("message", "ok");
        envelope.addProperty("success", true);
        envelope.add("result", result);
        return envelope;
    }

    /** Failures carry no "result", so beans whose result is a list still parse. */
    private static JsonObject fail(int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.addProperty("success", false);
        return envelope;
    }

    private static JsonObject expired() {
        return fail(TOKEN_INVALID, "登录已过期，请重新登录");
    }

    private static JsonObject msg(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("message", message);
        return result;
    }

    /** Query parameters plus form fields or a JSON object body; later values win. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } else {
            decodeForm(body, params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int equalsIndex = pair.indexOf('=');
            String key = URLDecoder.decode(equalsIndex < 0 ? pair : pair.substring(0, equalsIndex), StandardCharsets.UTF_8);
            if (!key.isEmpty()) {
                into.put(key, equalsIndex < 0 ? "" : URLDecoder.decode(pair.substring(equalsIndex + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + (body instanceof byte[] ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String page(String title, String line) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>"
                + line + "</p></body></html>";
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            builder.append(String.format("%02x", value));
        }
        return builder.toString();
    }
}
