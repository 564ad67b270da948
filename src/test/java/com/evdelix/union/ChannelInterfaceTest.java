/*
 * Tests the demo MainActivity's buttons and ChannelInterface calls on the DlogSdk channel path,
 * against the stub server. It covers login, a failing server check, the retried statistic report,
 * payment, order errors, role and item reporting, switching account, the back key, calls made
 * before init, and settings queries. Channel callbacks go to record, and the tests read lastCode
 * and lastData after awaitCode. Requests the stub received are read by their path.
 */
package com.evdelix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dwebl.loggsdk.DlogSdk;
import com.evdelix.dalanagentsdk.MainActivity;
import com.evdelix.dalanagentsdk.R;
import com.evdelix.union.dl_base.channelapi.CacheManager;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.channelapi.bean.ItemInfo;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_common.exception.EvdelixRuntimeException;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.UnionStubServer;

/** The demo's buttons on the DlogSdk channel path (meta-data HAS_REGISTER false). */
public class ChannelInterfaceTest extends UnionTestBase {

    /**
     * Login counts as done once its success toast appears, since the button gives no other signal
     * to wait on.
     */
    private MainActivity login() {
        MainActivity main = startMain();
        click(main, R.id.btn_login);
        await(() -> "登录成功！".equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    @Test
    public void loginKeepsUnionUserReportsZeusIdAndOpensSocket() {
        login();
        Map<String, Object> log = UnionStubServer.requests("/v1/leisure/log").get(0);
        assertTrue(ChannelInterface.isLogined());
        // On this path the leisure log check sends the same value as uid and as session_id.
        assertEquals(log.get("uid"), log.get("session_id"));
        String uid = ChannelInterface.getUid();
        assertNotEquals("", uid);
        assertEquals(ChannelInterface.getToken(), ChannelInterface.getPayToken());
        // The cached zeus user id fills once the statistic report, which carries the union uid,
        // succeeds. A socket report follows the login as well.
        await(() -> !CacheManager.getCacheZeusUserId(uid).isEmpty());
        assertEquals(uid, UnionStubServer.requests("/v1/data/statistic").get(0).get("user_id"));
        await(() -> !UnionStubServer.socketReports().isEmpty());
    }

    @Test
    public void failedServerCheckGivesFour() {
        startMain();
        // When the leisure log check fails with 500, the login callback gives code 4 and no one is
        // logged in.
        UnionStubServer.setFailing("/v1/leisure/log", 500);
        ChannelInterface.casualGameLogin(ChannelInterface.sActivity, this::record, new ActionListenerAdapter());
        awaitCode();
        assertEquals(4, lastCode);
        assertFalse(ChannelInterface.isLogined());
    }

    @Test
    public void zeusReportRetriesAfterNetworkFailure() {
        // With the first statistic report failing, the cache stays empty. Setting 0 and moving the
        // main looper on five seconds runs a retry that fills the cache.
        UnionStubServer.setFailing("/v1/data/statistic", -100);
        login();
        String uid = ChannelInterface.getUid();
        await(() -> UnionStubServer.requests("/v1/data/statistic").size() == 1);
        UnionStubServer.setFailing("/v1/data/statistic", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> !CacheManager.getCacheZeusUserId(uid).isEmpty());
    }

    @Test
    public void payFailsUnpaidThenSucceedsWhenPaid() {
        MainActivity main = login();
        click(main, R.id.btn_pay);
        await(() -> "支付失败!!!".equals(ShadowToast.getTextOfLatestToast()));
        // The demo's pay button orders goods 201. The first payment fails because DlogSdk reports
        // unpaid.
        assertEquals("201", UnionStubServer.requests("/v1/payment/order").get(0).get("goods_id"));
        DlogSdk.setPaid(true);
        try {
            click(main, R.id.btn_pay);
            await(() -> "支付成功!!!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // setPaid is static, so it is reset even when the await fails, which keeps later tests
            // unpaid.
            DlogSdk.setPaid(false);
        }
    }

    @Test
    public void orderErrorsGiveEleven() {
        MainActivity main = login();
        // An empty callback_url fails before any order request, with code 11 and a message naming
        // the empty fields.
        ChannelInterface.buy(main, "o1", "r", "n", "1", "s", "sn", "p", "pid", "info", 1, 1, "", null, this::record);
        awaitCode();
        assertEquals(11, lastCode);
        assertEquals("order_sn 或者 callback_url 为空", lastData.optString("msg"));
        UnionStubServer.setFailing("/v1/payment/order", 1);
        // lastCode is reset so awaitCode waits for this second callback. A failing order request
        // also gives code 11.
        lastCode = Integer.MIN_VALUE;
        ChannelInterface.buy(main, "o2", "r", "n", "1", "s", "sn", "p", "pid", "info", 1, 1, "http://cb", null, this::record);
        awaitCode();
        assertEquals(11, lastCode);
    }

    @Test
    public void roleButtonsReportActionsAndItemsFillItemInfo() {
        MainActivity main = login();
        click(main, R.id.btn_upload_user_info);
        click(main, R.id.btn_create_role);
        click(main, R.id.btn_level_update);
        // The three buttons send role types 1, 2 and 3, each with the uid. The TreeSet sorts them,
        // so the order they arrive in does not matter.
        await(() -> UnionStubServer.requests("/v1/data/statisticRoleInfo").size() == 3);
        Set<Integer> types = new TreeSet<>();
        for (Map<String, Object> role : UnionStubServer.requests("/v1/data/statisticRoleInfo")) {
            types.add(((Number) role.get("type")).intValue());
            assertEquals(ChannelInterface.getUid(), role.get("user_id"));
        }
        assertEquals("[1, 2, 3]", types.toString());
        Map<String, Object> items = new HashMap<>();
        items.put("action", 4);
        items.put("CONSUME_BIND_COIN", 1);
        items.put("CONSUME_COIN", 2);
        items.put("REMAIN_BIND_COIN", 3);
        items.put("REMAIN_COIN", 4);
        items.put("ITEM_COUNT", 5);
        items.put("ITEM_DESC", "desc");
        items.put("ITEM_NAME", "剑");
        // An upload with action 4 fills the ItemInfo singleton from these keys. The check covers
        // its count, description and name.
        ChannelInterface.uploadUserData(main, items);
        assertTrue(ItemInfo.getInstance().toString().contains("itemCount=5, itemDesc='desc', itemName='剑'"));
    }

    @Test
    public void switchAccountBeforeLoginSignsInOnTheChannel() {
        MainActivity main = startMain();
        // Switching account before any login signs in on the channel, which shows up as a socket
        // report.
        click(main, R.id.btn_switch_account);
        await(() -> !UnionStubServer.socketReports().isEmpty());
    }

    @Test
    public void backKeyExitClosesActivity() {
        MainActivity main = startMain();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void callsBeforeInitThrow() {
        // Before init, both a query and buy throw EvdelixRuntimeException.
        try {
            ChannelInterface.isLogined();
            fail();
        } catch (EvdelixRuntimeException expected) {
        }
        try {
            ChannelInterface.buy(null, "o", "r", "n", "1", "s", "sn", "p", "pid", "i", 1, 1, "u", null, this::record);
            fail();
        } catch (EvdelixRuntimeException expected) {
        }
    }

    @Test
    public void queriesAnswerFromSettings() {
        startMain();
        assertEquals("10001", ChannelInterface.getGameId());
        assertEquals("dsdk", ChannelInterface.getChannelID());
        assertEquals("0", ChannelInterface.getGameChannelId());
        assertEquals("dalanagentsdk", ChannelInterface.getGameName());
        assertEquals("1.0", ChannelInterface.getGameVersion());
        assertFalse(ChannelInterface.isSupportSwitchAccount());
        // Recreating the demo activity keeps the game name read from the settings.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        assertEquals("dalanagentsdk", ChannelInterface.getGameName());
    }
}
