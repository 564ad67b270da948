/*
 * Clicks the demo's ad buttons on a real MainActivity and checks what each one produces: a
 * placeholder view in the contain layout, the first recorded analytics event, a point report or a
 * reward log line. Each test starts the stub server, grants the start permissions and builds the
 * activity. Channel init must then answer 0 before the static event and report lists are cleared.
 */
package com.evdelix.evdelix_dsdk;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dwebl.loggsdk.DlogSdk;
import com.dwebl.loggsdk.logic.profit.chj.ChjPointManager;
import com.evdelix.dalanagentsdk.MainActivity;
import com.evdelix.dalanagentsdk.R;
import com.evdelix.union.UnionTestBase;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.superera.SupereraAnalysisSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.UnionStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo's ad buttons through ChannelInterface, EvdelixAdApi and the DlogSdk stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EvdelixAdTest {
    private MainActivity activity;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        UnionStubServer.start();
        UnionTestBase.grantStartPermissions();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChannelInterface.init(activity, true, (code, data) -> heard.add("init " + code));
        // Draining the main looper lets the init answer arrive before heard is checked.
        idle();
        assertEquals("[init 0]", heard.toString());
        heard.clear();
        // These recorders are static and shared across tests, so each test starts from empty
        // lists.
        SupereraAnalysisSDK.EVENTS.clear();
        ChjPointManager.REPORTS.clear();
    }

    private void idle() {
        // Runs every task queued on the main looper, so work posted by a click completes before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void assertPlaceholderShown(String adType, String codeId) {
        ViewGroup contain = activity.findViewById(R.id.contain);
        assertEquals(1, contain.getChildCount());
        assertEquals("广告", ((TextView) contain.getChildAt(0)).getText().toString());
        assertLoaded(adType, codeId);
    }

    private void assertLoaded(String adType, String codeId) {
        // Only the first event is checked, by prefix; the whole list serves as the failure
        // message.
        assertTrue(SupereraAnalysisSDK.EVENTS.toString(),
                SupereraAnalysisSDK.EVENTS.get(0).startsWith("logStartPlayAd:toutiao," + adType + "," + codeId + ","));
    }

    @Test
    public void bannerButtonShowsPlaceholder() {
        click(R.id.btn_banner_ad);
        assertPlaceholderShown("banner", "901121834");
    }

    @Test
    public void nativeExpressButtonShowsPlaceholder() {
        click(R.id.btn_native_express_ad);
        assertPlaceholderShown("express", "901121253");
    }

    @Test
    public void fullScreenButtonPlaysAndAdPointIsReported() {
        click(R.id.btn_full_screen_ad);
        assertLoaded("fullscreen", "901121184");
        // The ad point report is triggered directly rather than through a button.
        activity.reportAdPoint();
        assertEquals("[1,1,901121895]", ChjPointManager.REPORTS.toString());
    }

    @Test
    public void rewardButtonHearsRewardFromParams() {
        click(R.id.btn_reward_ad);
        assertLoaded("rewardedvideo", "901121593");
        boolean rewarded = false;
        // The reward is confirmed by the exact line MainActivity logged under its class-name tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.class.getName())) {
            rewarded |= item.msg.equals("onRewardVerify: true1金币");
        }
        assertTrue(rewarded);
    }

    @Test
    public void missingCodeIdMetaDataReportsLoadError() {
        // Removing REWARD_ID from the package meta-data makes the code id lookup fail. The call
        // must then report DlogSdk.ERROR_NO_CODE_ID, rewrite the caller's codeId entry and record
        // no analytics event.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("REWARD_ID");
        Map<String, Object> params = new HashMap<>();
        params.put("codeId", "901121593");
        ChannelInterface.showRewardVideoAd(activity, params, (code, msg) -> heard.add("error " + code), null, null);
        idle();
        assertEquals("[error " + DlogSdk.ERROR_NO_CODE_ID + "]", heard.toString());
        assertEquals("", params.get("codeId"));
        assertTrue(SupereraAnalysisSDK.EVENTS.isEmpty());
    }
}
