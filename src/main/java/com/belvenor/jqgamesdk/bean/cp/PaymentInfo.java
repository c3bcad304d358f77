/*
 * Carries the game's description of a purchase as strings set through setters; only the amount and
 * the product code are read back directly. ConfigManager.buildOrderParams turns the fields into
 * request parameters by serializing the object with Gson, so each field name here becomes a
 * parameter name. Fields left unset stay null, and Gson leaves them out, so they are not sent.
 */
package com.belvenor.jqgamesdk.bean.cp;

import java.io.Serializable;

/**
 * What the game pays for; it travels to PayActivity in an Intent, and every field goes to the
 * server with the order.
 */
public class PaymentInfo implements Serializable {
    /**
     * Kept as text; PayActivity stores it unchanged with the purchase and passes it to the
     * Facebook and Adjust revenue calls.
     */
    private String orderAmount;
    private String subject;
    private String roleName;
    private String cpBillNo;
    /**
     * The game sets this value, but it is dropped from the order request, where the session uid
     * from GlobalConfig is used instead.
     */
    private String uid;
    private String serverId;
    private String extraInfo;
    /**
     * Used as the single Google Play product id that PayActivity queries and buys.
     */
    private String productCode;
    private String remark;
    private String roleLevel;
    private String roleId;
    private String partyName;
    private String serverName;

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
