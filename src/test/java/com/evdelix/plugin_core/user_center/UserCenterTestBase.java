package com.evdelix.plugin_core.user_center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdelix.union.UnionTestBase;
import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * A game activity on the 9570 path that, like BigBlueSDKMgr, logs in before the channel's onCreate,
 * so a logout the user center makes reaches its login listener (counted in logouts).
 */
public abstract class UserCenterTestBase extends UnionTestBase {
    protected Activity game;
    protected UserCenterWebView webView;
    protected UserCenterJsInterface js;
    protected int logouts;
    private boolean created;

    @Before
    public void setUpGame() throws Exception {
        for (String name : new String[]{"mUserCenterDialog", "mLogoutDialog"}) { // dialogs of an earlier test
            Field field = DialogManger.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        useRegister(true);
        grantStartPermissions();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelInterface.init(game, true, this::record);
        awaitCode();
    }

    /** Signs the union user in, which opens the user center on the anti-addiction page. */
    protected void openUserCenter() {
        lastCode = Integer.MIN_VALUE;
        ChannelInterface.casualGameLogin(game, this::record, new ActionListenerAdapter() {
            @Override
            public void onAccountLogout() {
                logouts++;
            }
        });
        if (!created) { // the channel's onCreate, once, after the first login
            created = true;
            ChannelInterface.onCreate(game);
        }
        await(() -> lastCode == 0);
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
