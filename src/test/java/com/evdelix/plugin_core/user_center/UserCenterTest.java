/*
 * Tests the user-center dialog that opens after a union login. It covers the anti-addiction flow,
 * the data the bridge gives the page, logout and its dialog, sharing and the clipboard, analytics
 * events, the fullscreen button, and how the web client routes links and recovers from load
 * errors. Each test first calls openUserCenter, which logs in and binds webView and js to the
 * dialog's view. The tests then call js methods directly, as the page would, and check dialogs,
 * toasts, started activities and logs through Robolectric shadows.
 */
package com.evdelix.plugin_core.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelix.core.Url;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.common.analysis.PgyFeebackManager;
import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.test.NetworkUtils;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.pgyersdk.feedback.PgyerFeedbackManager;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The user-center dialog, its web client and every JS bridge method as the page calls them. */
public class UserCenterTest extends UserCenterTestBase {

    /**
     * Looks up the user-center dialog again on every call rather than keeping it. Returns null
     * when no TextView in that dialog has exactly this text.
     */
    private View dialogView(String text) {
        return find(DialogManger.getUserCenterDialog().getWindow().getDecorView(), TextView.class, text);
    }

    @Test
    public void registerLoginOpensAntiAddictionPageUntilRealName() throws Exception {
        openUserCenter();
        assertTrue(DialogManger.getUserCenterDialog().isShowing());
        assertEquals(Url.ADDICTION_URL, shadowOf(webView).getLastLoadedUrl());
        // The page can read the same access token three ways: the union user info, the getter, and
        // the accessToken field of the anti-addiction JSON.
        String token = EvdelixSdkApi.getUnionUserInfo().getAccess_token();
        assertFalse(token.isEmpty());
        assertEquals(token, js.getAccess_token());
        assertEquals(token, new JSONObject(js.getAddicaionInfo()).getString("accessToken"));
        // A result of 0 leaves the dialog open. Only 1 closes it, shows the success toast and
        // stores real-name type 1 on the union user.
        js.realNameCallback(0);
        assertTrue(DialogManger.getUserCenterDialog().isShowing());
        js.realNameCallback(1);
        assertFalse(DialogManger.getUserCenterDialog().isShowing());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, EvdelixSdkApi.getUnionUserInfo().getUnion_realname_type());
    }

    @Test
    public void pageReadsUserRoleDebugAndNetInfo() throws Exception {
        openUserCenter();
        // The role name uploaded by the game is what getRoleInfo later gives the page.
        EvdelixSdkApi.uploadUserData(game, new JSONObject().put("action", 1).put("roleName", "r1"));
        assertEquals("r1", new JSONObject(js.getRoleInfo()).getString("roleName"));
        assertEquals(ChannelInterface.getUid(), new JSONObject(js.getUserInfo()).getString("union_user_id"));
        // The debug JSON repeats the union user id and includes a net_type entry next to what
        // getNetType returns.
        JSONObject debug = new JSONObject(js.getDebugInfo());
        assertEquals(ChannelInterface.getUid(), debug.getString("union_user_id"));
        assertEquals(NetworkUtils.getCurrentNetworkType(game), js.getNetType());
        assertTrue(debug.has("net_type"));
        assertEquals("10001", js.getUnion_app_id()); // APP_ID of channel_config.json
    }

    @Test
    public void logoutDialogAndForceLogoutTellTheGame() {
        openUserCenter();
        // logout with an empty argument opens a LogoutDialog. Its first ImageView is the logo,
        // which is visible on the default switch.
        js.logout("");
        LogoutDialog dialog = (LogoutDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals(View.VISIBLE, find(root, ImageView.class, null).getVisibility());
        // Cancelling closes the dialog without reaching the game's logout listener, so the count
        // stays at 0.
        find(root, TextView.class, "取消").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, logouts);
        js.logout("");
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Confirming calls onAccountLogout once, signs the channel out, closes the user center and
        // shows the logout toast. After that, the app id read by the page is empty.
        find(root, TextView.class, "确定").performClick();
        assertEquals(1, logouts);
        assertFalse(ChannelInterface.isLogined());
        assertFalse(DialogManger.getUserCenterDialog().isShowing());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", js.getUnion_app_id());

        openUserCenter();
        // forceLogout shows no dialog; it goes straight to the listener, raising the count to 2,
        // and closes the user center.
        js.forceLogout();
        assertEquals(2, logouts);
        assertFalse(DialogManger.getUserCenterDialog().isShowing());

        // the xiyou switch hides the logo and gives its own default title
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("SDK_SWITCH", "xiyou");
        openUserCenter();
        js.logout("");
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // On this switch the logo is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, find(root, ImageView.class, null).getVisibility());
        // dialogView searches the user-center dialog, not the logout dialog, so the default title
        // asserted here belongs to the user center.
        assertTrue(dialogView("游戏中心") != null);
    }

    @Test
    public void shareCopyAndBrowser() {
        openUserCenter();
        js.shareGame();
        // With no share_info preference stored, shareGame starts nothing, and nextStarted returns
        // null.
        assertNull(nextStarted());
        PreferenceUtil.putString(game, "share_info", "来玩");
        js.shareGame();
        // Once the preference is set, a chooser is started that wraps an intent whose EXTRA_TEXT
        // is the stored text. share(text) uses its own argument instead.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("来玩", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        js.share("好游戏");
        assertEquals("好游戏", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        js.copyText("abc");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // jumpToBrowser starts an activity whose data is the URL it was given.
        js.jumpToBrowser("https://page.example/a");
        assertEquals("https://page.example/a", nextStarted().getDataString());
    }

    @Test
    public void eventsShakeSwitchAndFullscreenButton() {
        openUserCenter();
        UmengProxyImpl.newInstance().init(app);
        ShadowLog.clear();
        js.onEvent("e1");
        js.onEvent("e2", "x");
        // Both onEvent overloads log their event id through the proxy. The second argument does
        // not change the logged message checked here.
        assertTrue(logged("youmeng proxy event_id e1") && logged("youmeng proxy event_id e2"));

        PgyFeebackManager.getInstance().register(app);
        // The registration list is cleared after register, so any register or unregister done by
        // shakeSwitch would show up here.
        PgyerFeedbackManager.registered.clear();
        PreferenceUtil.putBoolean(game, "request_shake_switch", false); // the page may not switch shaking
        // With request_shake_switch false, the switch request is ignored: nothing is registered
        // and the shake state stays true.
        js.shakeSwitch(false);
        assertTrue(PgyerFeedbackManager.registered.isEmpty());
        assertTrue(js.getShakeState());

        // The fullscreen button starts GONE. Clicking it after it is shown widens the dialog
        // window to MATCH_PARENT.
        assertEquals(View.GONE, dialogView("全屏").getVisibility());
        js.showWithFullscreenButton(true);
        assertEquals(View.VISIBLE, dialogView("全屏").getVisibility());
        dialogView("全屏").performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, DialogManger.getUserCenterDialog().getWindow().getAttributes().width);
        js.showWithFullscreenButton(false);
        assertEquals(View.GONE, dialogView("全屏").getVisibility());
    }

    @Test
    public void webClientSendsLinksOutAndReloadsAfterError() {
        openUserCenter();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // a page on another host opens in the browser, away from the bridge
        for (String url : new String[]{"tel:10086", "weixin://dl/chat", "https://cdn.example/game.apk", "https://page.example/next"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent out = nextStarted();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(url, out.getDataString());
        }
        assertEquals(Url.ADDICTION_URL, webView.getUrl());
        // A path under the SDK's own host returns false, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://authorize.sdkhost.example/v1/userCenter/next"));

        View reload = dialogView("网页加载失败，点击重新加载");
        // An error on a request that is not for the main frame, such as an image, changes no
        // visibility.
        client.onReceivedError(webView, new WebResourceRequest() { // an image of the page fails
            public Uri getUrl() { return Uri.parse("https://page.example/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, null);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, reload.getVisibility());
        // The older four-argument error callback hides the page and shows the reload text.
        // Clicking the text loads the failed URL again and swaps the two views back.
        client.onReceivedError(webView, -2, "offline", "https://page.example/broken");
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, reload.getVisibility());
        reload.performClick();
        assertEquals("https://page.example/broken", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, reload.getVisibility());

        webView.loadUrl("https://page.example/sobot/chat"); // untitled: the page's title is its address
        client.onPageFinished(webView, "https://page.example/sobot/chat");
        assertTrue(dialogView("星河娱乐") != null);
        // After the chat page finishes loading, the dialog shows the asserted title and makes the
        // back view visible.
        assertEquals(View.VISIBLE, dialogView("返回").getVisibility());
    }
}
