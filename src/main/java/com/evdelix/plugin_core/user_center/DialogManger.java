/*
 * Keeps at most one user-center dialog and one logout dialog on screen. It holds the latest of
 * each in a static field and dismisses a still-showing one before showing its replacement.
 * LogoutDialog reads the stored user-center dialog back to close it after logout.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;

import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_core.utils.LogUtil;

/**
 * 用户中心与注销确认弹窗管理
 */
public class DialogManger {
    /**
     * The field stays set after the dialog is dismissed, so getUserCenterDialog may return a
     * dialog that is no longer showing.
     */
    private static UserCenterDialog mUserCenterDialog;
    private static LogoutDialog mLogoutDialog;

    public static void showUserCenterDialog(Activity activity, UnionUserInfo user, String url) {
        LogUtil.d("DialogManger showUserCenterDialog url = " + url);
        if (mUserCenterDialog != null && mUserCenterDialog.isShowing()) {
            mUserCenterDialog.dismiss();
        }
        mUserCenterDialog = new UserCenterDialog(activity, user, url);
        mUserCenterDialog.show();
    }

    public static UserCenterDialog getUserCenterDialog() {
        return mUserCenterDialog;
    }

    public static void showLogoutDialog(LogoutDialog logoutDialog) {
        if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
            mLogoutDialog.dismiss();
        }
        mLogoutDialog = logoutDialog;
        mLogoutDialog.show();
    }
}
