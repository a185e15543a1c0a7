// Stand-in for the SDK's own server (sign-in, real-name and billing), which cannot be had here.
// It serves each path of shared/sdk-api.md on 127.0.0.1 from in-memory state, computed from what
// the client sends. Not the real server: one game, no persistence, and payments are only marked
// paid by a test's own call (markPaid) or paid in points that a test gave (givePoints).
package com.dalverex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SdkServer {
    /** The game's id and key, as the app's settings give them. */
    public String gameId = "dx_game_1001";
    public String gameKey = "dx_secret_7f3a9c";
    /** init's switches and getCustomer's texts; a test may change them. */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** Every request's path and form, in order: "v1/init", then its fields. */
    public final List<Map<String, String>> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Print each request's path as it comes (the start sets it). */
    public boolean verbose;
    /** While set, every call fails as when the network is down: no answer reaches the client. */
    public volatile boolean down;

    private final HttpServer server;
    /** http://127.0.0.1:port, where the server answers. */
    private final String host;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByOpenId = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByRoleName = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String[]> products = new HashMap<>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    public static class User {
        public final String uid;
        public String mobile = "", password = "", openId = "", name = "", idCard = "";
        public int age, points;
        public boolean real;

        User(String uid) {
            this.uid = uid;
        }
    }

    public static class Order {
        public final String no, sku;
        public final User user;
        public boolean paid;

        Order(String no, String sku, User user) {
            this.no = no;
            this.sku = sku;
            this.user = user;
        }
    }

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        String base = host + "/";
        settings.put("show_privacy_policy", "1");
        settings.put("switchStatus", "1");
        settings.put("ifAuth", "1");
        settings.put("logSwitch", "1");
        settings.put("taptapLoginSwitch", "1");
        settings.put("forceUpdate", "0");
        settings.put("versionIsNew", "1");
        settings.put("updateDescription", "发现新版本，请更新");
        settings.put("packageUrl", base + "page/package");
        settings.put("privacyPolicyUrl", base + "page/privacy");
        settings.put("userProtocolUrl", base + "page/protocol");
        settings.put("account", "账号被盗请联系客服找回");
        settings.put("pay", "充值未到账请提供订单号");
        settings.put("game", "游戏问题请描述现象");
        settings.put("qq", "800012345");
        // sku -> name, amount (yuan), points needed to pay in points
        products.put("gem100", new String[]{"100钻石", "6", "600"});
        products.put("gem680", new String[]{"680钻石", "30", "3000"});
        server.start();
    }

    /** The setting dalverex.api points at. */
    public String api() {
        return host + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to that mobile, as the player would read it. */
    public synchronized String lastSms(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized User user(String mobileOrUid) {
        User user = usersByMobile.get(mobileOrUid);
        if (user != null) {
            return user;
        }
        for (User u : usersByToken.values()) {
            if (u.uid.equals(mobileOrUid)) {
                return u;
            }
        }
        for (User u : usersByOpenId.values()) {
            if (u.uid.equals(mobileOrUid)) {
                return u;
            }
        }
        return null;
    }

    public synchronized void givePoints(String mobileOrUid, int points) {
        user(mobileOrUid).points += points;
    }

    public synchronized void markPaid(String orderNo) {
        orders.get(orderNo).paid = true;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** The last request on that path ("v1/init"), or null. */
    public Map<String, String> last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (path.equals(requests.get(i).get("path"))) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** Friday to Sunday, strictly between 20:00 and 21:00 on this machine's clock: when minors may play. */
    public static boolean minorMayPlay() {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        boolean weekend = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        return weekend && seconds > 20 * 3600 && seconds < 21 * 3600;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (down) {
            exchange.close();
            return;
        }
        Map<String, String> form = parseForm(exchange.getRequestBody());
        try {
            if (path.startsWith("/page/")) {
                String page = "<html><body><h1>" + path.substring(6) + "</h1></body></html>";
                send(exchange, "text/html; charset=utf-8", page);
                return;
            }
            String call = path.startsWith("/api/") ? path.substring(5) : path;
            form.put("path", call);
            requests.add(form);
            if (verbose) {
                System.out.println("  server <- " + call);
            }
            String auth = exchange.getRequestHeaders().getFirst("authorization");
            JSONObject answer;
            synchronized (this) {
                answer = answer(call, form, auth);
            }
            send(exchange, "application/json; charset=utf-8", answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private JSONObject answer(String call, Map<String, String> f, String auth) throws Exception {
        if (call.startsWith("getCustomer/")) {
            if (!gameId.equals(call.substring("getCustomer/".length()))) {
                return fail("游戏不存在");
            }
            return ok(new JSONObject().put("account", settings.get("account")).put("pay", settings.get("pay"))
                    .put("game", settings.get("game")).put("qq", settings.get("qq")));
        }
        if (!gameId.equals(f.get("gameId")) || !gameKey.equals(f.get("gameKey"))) {
            return fail("游戏参数错误");
        }
        String mobile = f.getOrDefault("mobile", "");
        switch (call) {
            case "v1/init": {
                JSONObject data = new JSONObject();
                for (String key : new String[]{"show_privacy_policy", "switchStatus", "ifAuth", "logSwitch",
                        "taptapLoginSwitch", "forceUpdate", "packageUrl", "versionIsNew", "updateDescription",
                        "privacyPolicyUrl", "userProtocolUrl"}) {
                    data.put(key, settings.get(key));
                }
                return ok(data);
            }
            case "v1/sendmsg": {
                if (!mobile.matches("1\\d{10}")) {
                    return fail("手机号格式错误");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return ok(null).put("msg", "验证码已发送");
            }
            case "v1/login/mobileLogin": {
                if (!takeCode(mobile, f.get("code"))) {
                    return fail("验证码错误");
                }
                User user = usersByMobile.get(mobile);
                boolean first = user == null;
                if (first) {
                    user = newUser();
                    user.mobile = mobile;
                    usersByMobile.put(mobile, user);
                }
                return ok(login(user).put("isPassword", !user.password.isEmpty()).put("isLoginUser", first ? "0" : "1"));
            }
            case "v1/login/passwordLogin": {
                User user = usersByMobile.get(mobile);
                if (user == null || user.password.isEmpty() || !user.password.equals(f.get("password"))) {
                    return fail("账号或密码错误");
                }
                return ok(login(user));
            }
            case "v1/login/tapLogin": {
                String openId = f.getOrDefault("openId", "");
                if (openId.isEmpty()) {
                    return fail("TapTap授权信息缺失");
                }
                User user = usersByOpenId.get(openId);
                if (user == null) {
                    user = newUser();
                    user.openId = openId;
                    usersByOpenId.put(openId, user);
                }
                return ok(login(user));
            }
            case "v1/login/roleLogin": {
                User user = usersByRoleName.get(f.getOrDefault("roleName", ""));
                return user == null ? fail("角色不存在") : ok(login(user));
            }
            case "v1/login/forgetPassword": {
                User user = usersByMobile.get(mobile);
                if (user == null) {
                    return fail("账号不存在");
                }
                String error = newPassword(f);
                if (error != null) {
                    return fail(error);
                }
                if (!takeCode(mobile, f.get("code"))) {
                    return fail("验证码错误");
                }
                user.password = f.get("password");
                return ok(null).put("msg", "密码重置成功");
            }
            default:
                break;
        }
        User user = auth != null && auth.startsWith("Bearer") ? usersByToken.get(auth.substring(6)) : null;
        if (user == null) {
            return fail("登录已失效，请重新登录");
        }
        switch (call) {
            case "v1/user/secondLogin":
                if (mobile.isEmpty() || !mobile.equals(user.mobile)) {
                    return fail("手机号与登录账号不符");
                }
                return ok(session(user, auth.substring(6)));
            case "v1/user/setPassword": {
                String password = f.getOrDefault("password", "");
                if (password.isEmpty()) {
                    return fail("密码不能为空");
                }
                user.password = password;
                return ok(new JSONObject().put("isReal", user.real));
            }
            case "v1/user/verifyRealName": {
                String name = f.getOrDefault("name", "");
                String idCard = f.getOrDefault("idCard", "");
                LocalDate birth = birthDate(idCard);
                if (name.isEmpty() || birth == null) {
                    return fail("姓名或身份证号码有误");
                }
                user.name = name;
                user.idCard = idCard;
                user.real = true;
                user.age = Math.max(1, Period.between(birth, LocalDate.now(ZoneOffset.UTC)).getYears());
                return ok(new JSONObject().put("age", String.valueOf(user.age)));
            }
            case "v1/updatePlayGameTime":
                if (f.getOrDefault("randKey", "").isEmpty()) {
                    return fail("参数错误");
                }
                if (user.age > 0 && user.age < 18 && !minorMayPlay()) {
                    return new JSONObject().put("code", "1010").put("msg", "未成年人不在可游戏时间");
                }
                return ok(null);
            case "v1/user/chooseRole":
                usersByRoleName.put(f.getOrDefault("nickName", ""), user);
                return ok(null);
            case "v1/order/getProductInfo": {
                String[] product = products.get(f.getOrDefault("sku", ""));
                if (product == null) {
                    return fail("商品不存在");
                }
                return ok(new JSONObject().put("name", product[0]).put("amount", product[1]).put("percent", "100")
                        .put("money", product[1]).put("points", String.valueOf(user.points))
                        .put("payPoints", product[2]).put("switchStatus", settings.get("switchStatus")));
            }
            case "v1/order/payOrder": {
                String sku = f.getOrDefault("sku", "");
                String[] product = products.get(sku);
                if (product == null) {
                    return fail("商品不存在");
                }
                String payType = f.getOrDefault("payType", "");
                if ("3".equals(payType)) {
                    int cost = Integer.parseInt(product[2]);
                    if (user.points < cost) {
                        return fail("积分不足");
                    }
                    user.points -= cost;
                    return ok(null).put("msg", "支付成功");
                }
                if (!"1".equals(payType) && !"2".equals(payType)) {
                    return fail("支付方式错误");
                }
                Order order = new Order("DX" + (nextOrder++) + "_" + f.getOrDefault("cpOrder", ""), sku, user);
                orders.put(order.no, order);
                return ok(new JSONObject().put("url", host + "/page/pay/" + order.no).put("orderNo", order.no).put("host", host));
            }
            case "v1/order/checkOrder": {
                Order order = orders.get(f.getOrDefault("orderNo", ""));
                if (order == null || order.user != user) {
                    return fail("订单不存在");
                }
                return order.paid ? ok(null) : fail("订单未支付");
            }
            case "v1/user/getUserInfo":
                return ok(new JSONObject().put("mobile", user.mobile).put("isPassword", user.password.isEmpty() ? "0" : "1")
                        .put("name", user.name).put("idCard", user.idCard).put("points", String.valueOf(user.points)));
            case "v1/user/verifyMsgCode":
                if (!mobile.equals(user.mobile) || !takeCode(mobile, f.get("code"))) {
                    return fail("验证码错误");
                }
                return ok(null);
            case "v1/user/alertMobile": {
                User other = usersByMobile.get(mobile);
                if (other != null && other != user) {
                    return fail("该手机号已绑定其他账号");
                }
                if (!takeCode(mobile, f.get("code"))) {
                    return fail("验证码错误");
                }
                usersByMobile.remove(user.mobile);
                user.mobile = mobile;
                usersByMobile.put(mobile, user);
                return ok(null);
            }
            case "v1/user/alertPassword": {
                if (!user.password.equals(f.get("oldPassword"))) {
                    return fail("旧密码错误");
                }
                String error = newPassword(f);
                if (error != null) {
                    return fail(error);
                }
                user.password = f.get("password");
                return ok(null);
            }
            default:
                return fail("接口不存在");
        }
    }

    private User newUser() {
        return new User(String.valueOf(nextUid++));
    }

    /** The login answer's data: a new token for the user. */
    private JSONObject login(User user) throws Exception {
        String token = new BigInteger(130, random).toString(32);
        usersByToken.put(token, user);
        return session(user, token);
    }

    private JSONObject session(User user, String token) throws Exception {
        return new JSONObject().put("uid", user.uid).put("token", token).put("sign", md5(user.uid + gameKey + token))
                .put("isReal", user.real).put("age", String.valueOf(user.real ? user.age : 0));
    }

    private boolean takeCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private static String newPassword(Map<String, String> f) {
        String password = f.getOrDefault("password", "");
        if (password.isEmpty()) {
            return "密码不能为空";
        }
        return password.equals(f.get("password_confirm")) ? null : "两次输入的密码不一致";
    }

    /** The birth date in digits 7 to 14 of an 18-character ID card, or null when not valid. */
    static LocalDate birthDate(String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now(ZoneOffset.UTC)) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("code", "1").put("msg", "成功");
        return data == null ? answer : answer.put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", "0").put("msg", msg);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
