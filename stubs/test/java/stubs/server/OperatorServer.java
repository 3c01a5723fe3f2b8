// Stands in for the operator's account and callback server, which can't be had here; the switch that rings phones and the voice call that speaks codes are not rebuilt.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In place of a spoken code, voiceCode prints the six-digit code to standard output and keeps the
 * latest one per phone for codeFor. In place of ringing phones, a callback that passes its
 * account, password and balance checks only appends "caller->callee" to a list, which callbacks()
 * hands out as a copy.
 */
public final class OperatorServer {
    // Paths are opaque strings, matched literally; named after the caller that uses them.
    private static final String LOGIN_ACTIVITY_PATH = "/YWQe/ai9ht6Xa/GcYrvIM2FELNO";
    private static final String OLD_LOGIN_ACTIVITY_PATH = "/YDDk/mz9wm9Bk/GE8sr56RC";
    private static final String CHARGE_DO_ACTIVITY_PATH = "/YXBp/dm9zb2Vt/VXNlUHJlcGFpZENhcmQy";
    private static final String QUERY_ACTIVITY_PATH = "/YXBp/dm9zb2Vt/R2V0VXNlckluZm8PQ";
    private static final String CONTACT_TEST_PATH = "/YXBp/dm9zb2Vt/GetBackCallNumbers";
    private static final String ENCODED_USER_KEY = "dXNlck5hbWUPQ";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static OperatorServer instance;

    private static final class Account {
        String password;
        double balance;
        long expiry;
    }

    private final JSONObject data;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();      // "type:phone" -> pending code
    private final Map<String, String> lastCodes = new HashMap<>();  // phone -> last code issued
    private final Set<String> usedCards = new HashSet<>();
    private final List<String> callbacks = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private OperatorServer(JSONObject data) {
        this.data = data;
    }

    public static synchronized OperatorServer start(String baseUrl) {
        if (instance != null) return instance;
        try (InputStream in = OperatorServer.class.getResourceAsStream("operator.json")) {
            OperatorServer server = new OperatorServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            int port = URI.create(baseUrl).getPort();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port < 0 ? 80 : port), 0);
            http.createContext("/", server::handle);
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            instance = server;
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("operator server failed to start on " + baseUrl, e);
        }
    }

    public synchronized String codeFor(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized List<String> callbacks() {
        return List.copyOf(callbacks);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            Map<String, String> p = new HashMap<>();
            // Query strings are built with Uri.encode, so a literal '+' stays a '+'.
            parse(ex.getRequestURI().getRawQuery(), true, p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), false, p);
            answer = dispatch(ex.getRequestURI().getRawPath(), p);
            if (answer == null) {
                status = 404;
                answer = refuse(404, "接口不存在");
            }
        } catch (Exception e) {
            status = 500;
            answer = refuse(500, "服务器异常");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void parse(String s, boolean query, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (query) v = v.replace("+", "%2B");
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject dispatch(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case LOGIN_ACTIVITY_PATH: return register(encodedUser(p), p.get("password"), p.get("vCode"));
            case OLD_LOGIN_ACTIVITY_PATH: return checked(encodedUser(p), p.get("password"));
            case CHARGE_DO_ACTIVITY_PATH: return recharge(encodedUser(p), p.get("cardNumber"), p.get("cardPassword"));
            case QUERY_ACTIVITY_PATH: return accountInfo(encodedUser(p), p.get("password"));
            case CONTACT_TEST_PATH: return numbers(p.get("userName"), p.get("password"));
            case "/api/NewAnnouncement":
                return ok().put("announcements", new JSONArray(data.getJSONArray("announcements").toString()));
            case "/api/agent/clientinfo": {
                JSONObject v = data.getJSONObject("version");
                return new JSONObject().put("success", true).put("message", v.getString("message"))
                        .put("versionNumber", v.getString("number")).put("url", v.getString("url"));
            }
            case "/api/Account/GetValidateCode": return voiceCode(p.get("SrcPhone"), p.get("Type"));
            case "/api/vosoem/EditePassword": return changePassword(p.get("userName"), p.get("vCode"), p.get("newPwd"));
            case "/vos/api/CallBack":
                return callback(p.get("callerE164"), p.get("calleeE164s"), p.get("callbackBillingE164"), p.get("callbackBillingPassword"));
            default: return null;
        }
    }

    /** Base64 (Android DEFAULT, trailing newline) with each '=' written as "PQ". */
    private static String encodedUser(Map<String, String> p) {
        String s = p.getOrDefault(ENCODED_USER_KEY, "").replaceAll("\\s", "");
        // Each "PQ" adds one char over standard padding, so length % 4 is the number of pads.
        int pads = s.length() % 4;
        if (pads > 2 || s.length() < 2 * pads) return "";
        s = s.substring(0, s.length() - 2 * pads) + "=".repeat(pads);
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private JSONObject register(String phone, String password, String vCode) throws Exception {
        if (phone.isEmpty()) return refuse(5, "手机号不能为空");
        if (accounts.containsKey(phone)) return refuse(4, "账户已存在");
        if (password == null || password.isEmpty()) return refuse(5, "密码不能为空");
        if (!useCode(1, phone, vCode)) return refuse(3, "验证码错误");
        Account a = new Account();
        a.password = password;
        a.balance = data.getDouble("newAccountBalance");
        a.expiry = System.currentTimeMillis() + data.getLong("validityDays") * DAY_MS;
        accounts.put(phone, a);
        return ok();
    }

    private JSONObject checked(String phone, String password) throws Exception {
        Account a = accounts.get(phone);
        if (a == null) return refuse(1, "账户不存在");
        if (!a.password.equals(password)) return refuse(2, "密码错误");
        return ok();
    }

    private JSONObject recharge(String phone, String number, String password) throws Exception {
        Account a = accounts.get(phone);
        if (a == null) return refuse(1, "账户不存在");
        JSONArray cards = data.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (!card.getString("number").equals(number)) continue;
            if (!card.getString("password").equals(password)) break;
            if (!usedCards.add(number)) return refuse(7, "充值卡已使用");
            a.balance += card.getDouble("value");
            return ok();
        }
        return refuse(6, "充值卡号或密码错误");
    }

    private JSONObject accountInfo(String phone, String password) throws Exception {
        JSONObject r = checked(phone, password);
        if (r.getInt("retCode") != 0) return r;
        Account a = accounts.get(phone);
        return r.put("accountInfo", new JSONObject().put("balance", a.balance).put("enddate", a.expiry)
                .put("isMonth", false).put("monthlyValidityDays", 0));
    }

    private JSONObject numbers(String phone, String password) throws Exception {
        JSONObject r = checked(phone, password);
        if (r.getInt("retCode") != 0) return r;
        return r.put("numbers", new JSONArray(data.getJSONArray("numbers").toString()));
    }

    private JSONObject voiceCode(String phone, String type) throws Exception {
        if (phone == null || phone.isEmpty() || !("1".equals(type) || "2".equals(type)))
            return codeAnswer(5, "参数错误");
        boolean exists = accounts.containsKey(phone);
        if ("1".equals(type) && exists) return codeAnswer(4, "账户已存在");
        if ("2".equals(type) && !exists) return codeAnswer(1, "账户不存在");
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(type + ":" + phone, code);
        lastCodes.put(phone, code);
        System.out.println("voice code for " + phone + ": " + code);
        return codeAnswer(0, "ok");
    }

    private JSONObject changePassword(String phone, String vCode, String newPwd) throws Exception {
        Account a = phone == null ? null : accounts.get(phone);
        if (a == null) return refuse(1, "账户不存在");
        if (newPwd == null || newPwd.isEmpty()) return refuse(5, "密码不能为空");
        if (!useCode(2, phone, vCode)) return refuse(3, "验证码错误");
        a.password = newPwd;
        return ok();
    }

    private JSONObject callback(String caller, String callee, String billing, String password) throws Exception {
        if (caller == null || caller.isEmpty() || callee == null || callee.isEmpty()) return refuse(5, "主叫或被叫号码为空");
        Account a = billing == null ? null : accounts.get(billing);
        if (a == null) return refuse(1, "账户不存在");
        if (!a.password.equals(password)) return refuse(2, "密码错误");
        if (a.balance <= 0) return refuse(8, "余额不足");
        callbacks.add(caller + "->" + callee);
        return ok();
    }

    /** A code is good once, for the phone and type it was issued for. */
    private boolean useCode(int type, String phone, String vCode) {
        String key = type + ":" + phone;
        if (vCode == null || !vCode.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("retCode", 0);
    }

    private static JSONObject refuse(int code, String message) {
        try {
            return new JSONObject().put("retCode", code).put("exception", message).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject codeAnswer(int code, String message) throws Exception {
        return new JSONObject().put("success", code == 0).put("code", code).put("message", message);
    }
}
