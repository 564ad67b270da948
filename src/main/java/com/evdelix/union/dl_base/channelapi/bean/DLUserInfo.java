/*
 * Holds the logged-in channel user and the current role. loadFromRsp fills uid and the session
 * token from a login response and marks the user as logged in. Role, server and zeusUserId are set
 * separately through setters. toString prints every field except sessionID.
 */
package com.evdelix.union.dl_base.channelapi.bean;

import org.json.JSONObject;

/**
 * 渠道用户与角色信息
 */
public class DLUserInfo {

    public String uid;
    public String name;
    public String sessionID;
    /**
     * The public fields and the getters and setters share uid and zeusUserId, so either way of
     * writing changes the same value.
     */
    public String zeusUserId;

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private boolean isLogined;

    /**
     * 读取联运登录结果 {"code":"0","loginInfo":{"uid":"","token":""}}；code 为 0 时记为已登录
     */
    public boolean loadFromRsp(String rsp) {
        try {
            JSONObject json = new JSONObject(rsp);
            // optString gives "" for a missing code, so only a code of exactly "0", as a string or
            // a number, passes.
            if (!"0".equals(json.optString("code"))) {
                return false;
            }
            // getJSONObject and getString throw on a missing loginInfo, uid or token, which ends
            // in the catch and returns false. If only the token is missing, uid has already been
            // overwritten by then.
            JSONObject loginInfo = json.getJSONObject("loginInfo");
            uid = loginInfo.getString("uid");
            sessionID = loginInfo.getString("token");
            // A failed parse never clears isLogined, so a user already marked as logged in stays
            // that way.
            isLogined = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isLogined() {
        return isLogined;
    }

    /**
     * The only method in this class that can mark a user as logged out.
     */
    public void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getZeusUserId() {
        return zeusUserId;
    }

    public void setZeusUserId(String zeusUserId) {
        this.zeusUserId = zeusUserId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "DLUserInfo{uid='" + uid + "', name='" + name + "', zeusUserId='" + zeusUserId
                + "', roleId='" + roleId + "', roleName='" + roleName + "', roleLevel='" + roleLevel
                + "', serverID='" + serverID + "', serverName='" + serverName + "', isLogined=" + isLogined + "}";
    }
}
