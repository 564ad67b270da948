package com.evdelix.plugin_core.user_center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.evdelix_dsdk.InnerInitCallback;
import com.evdelix.evdelix_dsdk.api.EvdelixDsdk9570Api;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.union.UnionTestBase;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** A game activity on the 9570 path whose logout code lands in lastCode, and its user center. */
public abstract class UserCenterTestBase extends UnionTestBase {
    protected Activity game;
    protected UserCenterWebView webView;
    protected UserCenterJsInterface js;

    @Before
    public void setUpGame() throws Exception {
        for (String name : new String[]{"mUserCenterDialog", "mLogoutDialog"}) { // dialogs of an earlier test
            Field field = DialogManger.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
        new EvdelixDsdk9570Api().onCreate(game, this::record, null, new InnerInitCallback());
    }

    /** Signs a union user in, which opens the user center on the anti-addiction page. */
    protected void openUserCenter() {
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_id("u1");
        user.setAccess_token("t1");
        EvdelixSdkApi.onLoginRsp(game, user);
        attach();
    }

    protected void attach() {
        webView = find(DialogManger.getUserCenterDialog().getWindow().getDecorView(), UserCenterWebView.class, null);
        js = (UserCenterJsInterface) shadowOf(webView).getJavascriptInterface(UserCenterJsInterface.INTERFACE_NAME);
    }

    protected static boolean logged(String msg) {
        return ShadowLog.getLogs().stream().anyMatch(item -> msg.equals(item.msg));
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The first view of that class (with that text, if given) under root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
