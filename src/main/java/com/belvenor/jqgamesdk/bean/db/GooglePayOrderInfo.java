/*
 * Mutable holder for one purchase record tied to a user id and an order id. Every field is a
 * string with a plain getter and setter, with no defaults or checks, so unset fields stay null.
 */
package com.belvenor.jqgamesdk.bean.db;

public class GooglePayOrderInfo {
    private String uid;
    private String jqOrderId;
    private String purchaseData;
    private String signature;
    private String googleOrderId;
    private String packageName;
    private String productId;
    /**
     * Time, state and amount are kept as strings; nothing here parses or range-checks them.
     */
    private String purchaseTime;
    private String purchaseState;
    private String purchaseToken;
    /**
     * Amount has no unit or currency attached in this class.
     */
    private String orderAmount;


    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public String getJqOrderId() {
        return jqOrderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getUid() {
        return uid;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public void setJqOrderId(String jqOrderId) {
        this.jqOrderId = jqOrderId;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setPurchaseState(String purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Lists every field including purchaseData, signature and purchaseToken; null fields print
        // as the text null inside the quotes.
        return "GooglePayOrderInfo{" +
                "uid='" + uid + '\'' +
                ", jqOrderId='" + jqOrderId + '\'' +
                ", purchaseData='" + purchaseData + '\'' +
                ", signature='" + signature + '\'' +
                ", googleOrderId='" + googleOrderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime='" + purchaseTime + '\'' +
                ", purchaseState='" + purchaseState + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", orderAmount='" + orderAmount + '\'' +
                '}';
    }
}
