/*
 * Mutable holder for the fusion login result: uid, user name, token, password, phone and a first
 * flag, each with a getter and setter.
 */
package com.belvenor.jqgamesdk.bean.result;

/**
 * 融合登录接口返回的范型
 */
public class ResultFusionLoginBody{

    private String uid;
    private String userName;
    private String token;
    private String pwd;
    private String phone;
    /**
     * Defaults to false when never set.
     */
    private boolean first;

    public boolean getFirst() {
        return first;
    }

    public String getPhone() {
        return phone;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Lists every field, with first shown in quotes like the string fields.
        return "ResultFusionLoginBody{" +
                "uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", token='" + token + '\'' +
                ", pwd='" + pwd + '\'' +
                ", phone='" + phone + '\'' +
                ", first='" + first + '\'' +
                '}';
    }
}
