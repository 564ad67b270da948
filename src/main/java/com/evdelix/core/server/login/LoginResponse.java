/*
 * Plain holder for a login result: an authorize code, an auto-login token, a new-user flag, a
 * display name and the union account and id, all set and read through accessors that do no checks.
 */
package com.evdelix.core.server.login;

public class LoginResponse {

    private String authorizeCode;
    private String autoLoginToken;
    /**
     * The field is named isNewUser, so its accessors are isNewUser() and setNewUser(); it stays
     * false unless set.
     */
    private boolean isNewUser;
    private String userShowName;
    private String unionUserAccount;
    private String unionUserId;

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getUnionUserAccount() {
        return unionUserAccount;
    }

    public void setUnionUserAccount(String unionUserAccount) {
        this.unionUserAccount = unionUserAccount;
    }

    public String getUserShowName() {
        return userShowName;
    }

    public void setUserShowName(String userShowName) {
        this.userShowName = userShowName;
    }

    public String getAutoLoginToken() {
        return autoLoginToken;
    }

    public void setAutoLoginToken(String autoLoginToken) {
        this.autoLoginToken = autoLoginToken;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public String getUnionUserId() {
        return unionUserId;
    }

    public void setUnionUserId(String unionUserId) {
        this.unionUserId = unionUserId;
    }


}
