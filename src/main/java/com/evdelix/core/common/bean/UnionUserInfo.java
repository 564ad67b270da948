/*
 * Serializable value holder for a union account: user id, account name, access token, app id,
 * channel and a real-name type, each read and written through plain getters and setters with no
 * checks.
 */
package com.evdelix.core.common.bean;

import java.io.Serializable;

public class UnionUserInfo implements Serializable {
    private String union_user_id;
    private String union_user_account;
    private String access_token;


    private String union_app_id;
    private String union_channel;
    /**
     * Stays 0 until set; its accessors are getUnion_realname_type and setUnion_realname_type,
     * spelled with a lower-case n, unlike the field.
     */
    private int union_realName_type;

    public String getUnion_user_id() {
        return union_user_id;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUnion_app_id() {
        return union_app_id;
    }

    public void setUnion_app_id(String union_app_id) {
        this.union_app_id = union_app_id;
    }

    public String getUnion_channel() {
        return union_channel;
    }

    public void setUnion_channel(String union_channel) {
        this.union_channel = union_channel;
    }

    @Override
    public String toString() {
        // Prints all six fields on one line, access_token in full among them, and labels the
        // real-name type union_realnametype; the int is wrapped in quotes like the strings.
        return "UnionUserInfo{" +
                "union_user_id='" + union_user_id + '\'' +
                ", union_user_account='" + union_user_account + '\'' +
                ", access_token='" + access_token + '\'' +
                ", union_app_id='" + union_app_id + '\'' +
                ", union_channel='" + union_channel + '\'' +
                ", union_realnametype='" + union_realName_type + '\'' +
                '}';
    }

    public int getUnion_realname_type() {
        return union_realName_type;
    }

    public void setUnion_realname_type(int realname_type) {
        this.union_realName_type = realname_type;
    }

}
