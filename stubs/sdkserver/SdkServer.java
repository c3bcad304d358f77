/*
 * Serves an in-memory SDK backend over HTTP on 127.0.0.1. handle is synchronized, so requests take
 * turns on the shared maps and list. It merges query and body form fields, with body values
 * overriding, takes the action from the path /init or the "action" field, and replies with status
 * 200 and a JSON head and body built by answer. Init refuses banned device ids. Login registers an
 * unknown user name under the next uid, or checks the password of a known one, and then issues a
 * fresh random token. Verify matches a purchase's productId, completed state and token against an
 * order. All other actions first need a uid whose account holds the sent token, so a client calls
 * login before role, order, password or email requests, and order before verify.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game SDK's server, which is not available here: a small HTTP server on this
 * machine that holds its init config, accounts, roles and orders in memory.
 * GET /init?deviceId=... answers the config; POST /sdk takes form fields, "action" naming the
 * request. Every answer is {"head":{"responseCode","responseMsg"},"body":{...}}, "00000" success.
 */
public class SdkServer implements HttpHandler {

    //init config, as the operator sets it
    public final Set<String> bannedDevices = new HashSet<>();
    public String closeState = "0";
    public String closeUrl = "";
    public String updateState = "0";
    public String updateUrl = "";
    public String floatDisable = "0";
    public String linkTel = "";
    public String fcHomePage = "";
    public String thirdPartyParams = "{}";

    public final Map<String, Account> accounts = new HashMap<>();
    public final List<String> roles = new ArrayList<>();
    public final Map<String, Order> orders = new HashMap<>();

    private HttpServer server;

    public static class Account {
        public String uid;
        public String pwd;
        public String token;
        public String email;
    }

    public static class Order {
        public String uid;
        public String productCode;
        public String orderAmount;
        /** Set once a purchase of this order is verified. */
        public String purchaseToken;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String action = "/init".equals(exchange.getRequestURI().getPath()) ? "init" : params.get("action");
        byte[] answer;
        try {
            answer = answer(action, params).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject answer(String action, Map<String, String> p) throws JSONException {
        JSONObject body = new JSONObject();
        if ("init".equals(action)) {
            if (bannedDevices.contains(p.get("deviceId"))) {
                return fail("30046", "This device is banned");
            }
            return ok(body.put("isFloatDisable", floatDisable).put("linkQq", "").put("linkTel", linkTel)
                    .put("fcHomePage", fcHomePage).put("thirdPartyPrams", thirdPartyParams)
                    .put("closeState", closeState).put("closeUrl", closeUrl)
                    .put("updateState", updateState).put("updateUrl", updateUrl));
        }
        if ("login".equals(action)) {
            Account account = accounts.get(p.get("userName"));
            boolean first = account == null;
            if (first) {
                account = new Account();
                account.uid = String.valueOf(10001 + accounts.size());
                account.pwd = p.get("pwd");
                accounts.put(p.get("userName"), account);
            } else if (!account.pwd.equals(p.get("pwd"))) {
                return fail("30001", "Wrong account or password");
            }
            account.token = UUID.randomUUID().toString();
            log("login " + p.get("userName") + " uid " + account.uid + (first ? " (new account)" : ""));
            return ok(body.put("uid", account.uid).put("userName", p.get("userName")).put("token", account.token).put("first", first));
        }
        if ("verify".equals(action)) {
            Order order = orders.get(p.get("orderId"));
            if (order == null || !order.uid.equals(p.get("uid"))) {
                return fail("40001", "Unknown order");
            }
            JSONObject purchase = new JSONObject(p.get("purchaseData"));
            String purchaseToken = purchase.optString("purchaseToken");
            // purchaseState 0 is a completed purchase; a verified order takes no other purchase.
            if (!order.productCode.equals(purchase.optString("productId")) || purchase.optInt("purchaseState", -1) != 0
                    || order.purchaseToken != null && !order.purchaseToken.equals(purchaseToken)) {
                return fail("40002", "The purchase does not match the order");
            }
            order.purchaseToken = purchaseToken;
            log("order " + p.get("orderId") + " paid, " + order.orderAmount + " for " + order.productCode);
            return ok(body);
        }
        Account account = findAccount(p.get("uid"));
        if (account == null || !account.token.equals(p.get("token"))) {
            return fail("30002", "Please log in again");
        }
        if ("role".equals(action)) {
            String role = p.get("uid") + " server " + p.get("gameServerId") + " role " + p.get("roleName") + " level " + p.get("roleLev");
            roles.add(role);
            log("role " + role);
            return ok(body);
        } else if ("order".equals(action)) {
            Order order = new Order();
            order.uid = p.get("uid");
            order.productCode = p.get("productCode");
            order.orderAmount = p.get("orderAmount");
            String orderId = "JQ" + (100001 + orders.size());
            orders.put(orderId, order);
            log("order " + orderId + " for uid " + order.uid + ": " + order.productCode + " " + order.orderAmount);
            return ok(body.put("orderId", orderId));
        } else if ("modifyPwd".equals(action)) {
            if (!account.pwd.equals(p.get("oldPwd"))) {
                return fail("30003", "Wrong old password");
            }
            account.pwd = p.get("newPwd");
        } else if ("bindEmail".equals(action)) {
            account.email = p.get("email");
        } else if ("unbindEmail".equals(action)) {
            if (!p.get("email").equals(account.email)) {
                return fail("30004", "This email is not bound");
            }
            account.email = null;
        } else {
            return fail("10001", "Unknown action " + action);
        }
        log(action + " uid " + p.get("uid"));
        return ok(body);
    }

    private Account findAccount(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject ok(JSONObject body) throws JSONException {
        return new JSONObject().put("head", head("00000", "ok")).put("body", body);
    }

    private static JSONObject fail(String code, String msg) throws JSONException {
        return new JSONObject().put("head", head(code, msg));
    }

    private static JSONObject head(String code, String msg) throws JSONException {
        return new JSONObject().put("responseCode", code).put("responseMsg", msg);
    }

    private static void log(String line) {
        System.out.println("[sdk server] " + line);
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
