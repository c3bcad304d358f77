/*
 * Role data that the game fills in through setters. ConfigManager.buildRoleInfoParams copies all
 * four values into a role request, where this uid replaces the session uid that buildSessionParams
 * puts in.
 */
package com.belvenor.jqgamesdk.bean.cp;

/**
 * Role that the game commits to the server.
 */
public class RoleInfo {
    private String uid;
    private String gameServerId;
    private String roleLev;
    private String roleName;

    public String getGameServerId() {
        return gameServerId;
    }

    public String getRoleLev() {
        return roleLev;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getUid() {
        return uid;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
