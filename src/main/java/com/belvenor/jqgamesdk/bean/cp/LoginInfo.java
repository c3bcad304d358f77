/*
 * Immutable pair of uid and token passed to the game's login callback; LoginFragment builds it
 * from the server's login answer.
 */
package com.belvenor.jqgamesdk.bean.cp;

/**
 * What the game gets from a login.
 */
public class LoginInfo {
    private String uid;
    private String token;

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
