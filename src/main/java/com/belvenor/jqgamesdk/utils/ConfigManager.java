/*
 * Builds the server URL and one parameter map per request type, each a HashMap of string pairs.
 * Every request except login starts from buildSessionParams, which puts the action name and the
 * session uid and token from GlobalConfig, so these builders must run after login has filled the
 * session. A later put with the same key replaces the session value: the role and verify requests
 * send the uid stored with their own data instead.
 */
package com.belvenor.jqgamesdk.utils;

import android.net.Uri;

import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.bean.db.GooglePayOrderInfo;
import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's address and the parameters of each request; "action" names the request.
 */
public class ConfigManager {

    /**
     * Created lazily in getInstance; the class keeps no other state, so the single instance only
     * saves allocations.
     */
    private static ConfigManager instance;

    /**
     * synchronized, so two threads calling at the same time still get one instance.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * From the "sdk_server_url" string setting; ends with "/".
     */
    public String getServerUrl() {
        // The setting is read on every call, so nothing here caches the URL.
        return AppUtils.getString(AppUtils.getResourceId("sdk_server_url", "string"));
    }

    public String getInitUrl() {
        // Uri.encode escapes the device id so characters such as & or = cannot break the query
        // string; the result is the server URL followed by init?deviceId= and the encoded id.
        return getServerUrl() + "init?deviceId=" + Uri.encode(GlobalConfig.deviceId);
    }

    public Map<String, String> buildLoginParams(String userName, String pwd) {
        // A login carries no session.
        Map<String, String> params = new HashMap<>();
        params.put("action", "login");
        params.put("userName", userName);
        params.put("pwd", pwd);
        params.put("deviceId", GlobalConfig.deviceId);
        return params;
    }

    public Map<String, String> buildRoleInfoParams(RoleInfo roleInfo) {
        Map<String, String> params = buildSessionParams("role");
        // Overwrites the session uid that buildSessionParams put in with the role's own uid.
        params.put("uid", roleInfo.getUid());
        params.put("gameServerId", roleInfo.getGameServerId());
        params.put("roleLev", roleInfo.getRoleLev());
        params.put("roleName", roleInfo.getRoleName());
        return params;
    }

    public Map<String, String> buildOrderParams(PaymentInfo paymentInfo) {
        Map<String, String> params = buildSessionParams("order");
        // Every field that the game set; the session's uid stays.
        for (Map.Entry<String, JsonElement> entry : new Gson().toJsonTree(paymentInfo).getAsJsonObject().entrySet()) {
            if (!"uid".equals(entry.getKey())) {
                // getAsString turns each value into text, and each field name becomes the key, so
                // orderAmount is sent under "orderAmount".
                params.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return params;
    }

    public Map<String, String> buildVerifyParams(GooglePayOrderInfo orderInfo) {
        Map<String, String> params = buildSessionParams("verify");
        // The uid saved with the purchase replaces the session uid, so a retried verification
        // names the account that made the purchase, while the token is still the current
        // session's.
        params.put("uid", orderInfo.getUid());
        params.put("orderId", orderInfo.getJqOrderId());
        params.put("purchaseData", orderInfo.getPurchaseData());
        params.put("signature", orderInfo.getSignature());
        return params;
    }

    public Map<String, String> buildModifyPwdParams(String oldPwd, String newPwd) {
        Map<String, String> params = buildSessionParams("modifyPwd");
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        return params;
    }

    /**
     * @param bind true binds the email to the logged-in account, false unbinds it
     */
    public Map<String, String> buildEmailParams(String email, boolean bind) {
        Map<String, String> params = buildSessionParams(bind ? "bindEmail" : "unbindEmail");
        params.put("email", email);
        return params;
    }

    /**
     * Each call starts from a new HashMap, so callers can add to the map or change it without
     * affecting other requests.
     */
    private Map<String, String> buildSessionParams(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("uid", GlobalConfig.uid);
        params.put("token", GlobalConfig.token);
        return params;
    }
}
