/*
 * Tests the demo on the plugin-core channel path, chosen by useRegister(true) before the activity
 * starts. It covers login with an authorize-code check that opens the anti-addiction page,
 * forwarding a file chooser result to the page, payment with ad action reporting, logout and
 * switching account, and the exit dialog. The login helper waits for the success toast. Assertions
 * read stub server requests, toasts, callback codes and static event lists.
 */
package com.evdelix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elsavia.sdk.GismSDK;
import com.evdelix.dalanagentsdk.MainActivity;
import com.evdelix.dalanagentsdk.R;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.EvdelixSdkApiTest;
import com.evdelix.plugin_core.user_center.DialogManger;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.qq.gdt.action.GDTAction;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.UnionStubServer;

/** The demo's buttons on the plugin-core channel path (meta-data HAS_REGISTER true). */
public class Register9570Test extends UnionTestBase {

    private MainActivity login() {
        useRegister(true);
        MainActivity main = startMain();
        click(main, R.id.btn_login);
        await(() -> "登录成功！".equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    @Test
    public void loginChecksAuthorizeCodeAndOpensAntiAddictionPage() {
        login();
        // Here login checks the session_id with the leisure login endpoint and never calls the
        // leisure log check of the other path. It also shows the user center, and the account is
        // "guest" followed by the uid.
        Map<String, Object> check = UnionStubServer.requests("/v1/login/leisure").get(0);
        assertFalse(String.valueOf(check.get("session_id")).isEmpty());
        assertTrue(ChannelInterface.isLogined());
        assertTrue(UnionStubServer.requests("/v1/leisure/log").isEmpty());
        assertTrue(DialogManger.getUserCenterDialog().isShowing());
        assertEquals("guest" + ChannelInterface.getUid(), EvdelixSdkApi.getUnionUserInfo().getUnion_user_account());
    }

    @Test
    public void activityResultReachesTheFileThePageAskedFor() {
        MainActivity main = login();
        WebView page = find(DialogManger.getUserCenterDialog().getWindow().getDecorView());
        final Uri[][] chosen = {null};
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // The page's file chooser starts a picker activity. The result is delivered to the demo
        // activity, which passes the picked URI back to the page's callback.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, params);
        Intent picked = new Intent().setData(Uri.parse("content://files/avatar.png"));
        // receiveResult needs the intent that was actually started, taken here from the shadow.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, picked);
        assertEquals("content://files/avatar.png", chosen[0][0].toString());
    }

    /**
     * Depth-first search that returns the first WebView under the view, or null.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The loop condition checks for a ViewGroup before every cast, so a leaf view ends the
        // loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void payIsUnpaidUntilServerSetsPaid() throws Exception {
        EvdelixSdkApiTest.newDevice(); // an account registered today, with the cart switch on
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("GDT_SPECIAL_SWITCH", true);
        // The action list is static, so it is cleared before the payments to count only this
        // test's actions.
        GDTAction.actions.clear();
        MainActivity main = login();
        click(main, R.id.btn_pay);
        await(() -> "支付失败!!!".equals(ShadowToast.getTextOfLatestToast()));
        UnionStubServer.setPaid(true);
        click(main, R.id.btn_pay);
        await(() -> "支付成功!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, UnionStubServer.requests("/v1/account/pay").size());
        // Across one failed and one successful payment, both reach the pay endpoint, but only one
        // PURCHASE-prefixed action and one ADD_TO_CART action are recorded.
        assertEquals(1, GDTAction.actions.stream().filter(action -> action.startsWith("PURCHASE")).count());
        assertEquals(1, GDTAction.actions.stream().filter("ADD_TO_CART"::equals).count());
    }

    @Test
    public void logoutGivesTwentyTwoAndSwitchSignsInAgain() {
        MainActivity main = login();
        // Logout calls back with code 22 and signs out. The test then logs in again and switches
        // account, which is the third account login request.
        ChannelInterface.logout(main, this::record);
        awaitCode();
        assertEquals(22, lastCode);
        assertFalse(ChannelInterface.isLogined());
        click(main, R.id.btn_login);
        await(ChannelInterface::isLogined);
        click(main, R.id.btn_switch_account);
        await(() -> UnionStubServer.requests("/v1/account/login").size() == 3);
    }

    @Test
    public void backKeyAsksToGoOnOrQuit() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ANALYSIS_SDK_TYPE", "uc");
        MainActivity main = login();
        GismSDK.events.clear();
        ChannelInterface.exit(main, this::record);
        // The positive button of the exit dialog calls back with code 25 and content 33.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitCode();
        assertEquals(25, lastCode);
        assertEquals(33, lastData.optInt("content"));
        main.onBackPressed();
        // The back key opens the same kind of dialog. Its positive button closes the dialog and
        // leaves the activity open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(main.isFinishing());
        lastCode = Integer.MIN_VALUE;
        ChannelInterface.exit(main, this::record);
        // The negative button calls back with content 32. Across both exit dialogs, exactly one
        // "exit" event is recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitCode();
        assertEquals(32, lastData.optInt("content"));
        assertEquals(Collections.singletonList("exit"), GismSDK.events);
    }
}
