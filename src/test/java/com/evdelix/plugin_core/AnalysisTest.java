/*
 * Checks how the ANALYSIS_SDK_TYPE meta-data chooses the analytics partner and what each partner
 * records. useAnalysis rewrites that meta-data, reruns EvdelixSdkApi.onApplicationCreate, then
 * clears the actions recorded during startup, so each test sees only the calls made afterwards.
 * setUp also clears g_2.calls, which useAnalysis leaves alone.
 */
package com.evdelix.plugin_core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.mobads.action.BaiduAction;
import com.elsavia.sdk.GismSDK;
import com.evdelix.plugin_core.common.analysis.HostAnalysisProxyImpl;
import com.evdelix.plugin_core.common.analysis.PgyFeebackManager;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.feedback.PgyerFeedbackManager;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.g_2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GDTAction.actions.clear();
        BaiduAction.actions.clear();
        GismSDK.events.clear();
        g_2.calls.clear();
    }

    static void useAnalysis(Context context, String type) throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("ANALYSIS_SDK_TYPE", type);
        // Startup runs again on every call, so repeated calls register things again; the feedback
        // test relies on this.
        EvdelixSdkApi.onApplicationCreate((Application) context.getApplicationContext());
        GDTAction.actions.clear();
        BaiduAction.actions.clear();
        GismSDK.events.clear();
    }

    @Test
    public void analysisTypePicksOnePartnerAndUmengAlways() throws Exception {
        // For each type, registration must reach only the matching recorder: gdt goes to
        // GDTAction, baidu to BaiduAction, uc to GismSDK and none to nothing. The youmeng init
        // line is logged every time.
        for (String type : Arrays.asList("gdt", "uc", "baidu", "none")) {
            // Clearing the log each round makes umengStarted prove a fresh start for this type.
            ShadowLog.clear();
            useAnalysis(app, type);
            HostAnalysisProxyImpl.newInstance().register("fast_register");
            assertTrue(type, umengStarted());
            assertEquals(type, type.equals("gdt") ? Collections.singletonList("REGISTER") : Collections.emptyList(), GDTAction.actions);
            assertEquals(type, type.equals("baidu") ? Collections.singletonList("REGISTER") : Collections.emptyList(), BaiduAction.actions);
            assertEquals(type, type.equals("uc") ? Collections.singletonList("register {success=true, type=fast_register}")
                    : Collections.emptyList(), GismSDK.events);
        }
    }

    private static boolean umengStarted() {
        // Matches the exact message under the EvdelixPlugin tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvdelixPlugin")) {
            if (item.msg.equals("youmeng proxy 初始化init")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gdtProtocolCodesReachG2ThroughUpgrade() throws Exception {
        useAnalysis(app, "gdt");
        Activity game = Robolectric.buildActivity(Activity.class).create().get();
        EvdelixSdkApi.init(game);
        // Seven uploads with action 3, in this order. The expected call list depends on the order,
        // and the last roleLevel is the one kept under dl_roleInfo.
        for (int level : new int[]{5, -17040454, -17040453, -17040449, -17040452, -17040455, -17040456}) {
            EvdelixSdkApi.uploadUserData(game, new JSONObject().put("action", 3).put("roleLevel", level));
        }
        assertEquals(Arrays.asList("foreground", "background", "RESUME Activity", "PAUSE DLProxyActivity", "setA 1", "setB 1"), g_2.calls);
        assertEquals(-17040456, new JSONObject(PreferenceUtil.getString(game, "dl_roleInfo")).getInt("roleLevel"));
    }

    @Test
    public void ucLaunchIsRecordedOnceADay() throws Exception {
        useAnalysis(app, "uc");
        Activity game = Robolectric.buildActivity(Activity.class).create().get();
        // Two activations on the same day record a single launch marked first=true.
        HostAnalysisProxyImpl.newInstance().active(game);
        HostAnalysisProxyImpl.newInstance().active(game);
        assertEquals(Collections.singletonList("launch first=true"), launches());

        // Writing a time 24 hours in the past into preferences lets the next two activations add
        // exactly one launch, this time with first=false.
        app.getSharedPreferences("", Context.MODE_PRIVATE).edit()
                .putLong("", System.currentTimeMillis() - 24L * 3600 * 1000).commit();
        HostAnalysisProxyImpl.newInstance().active(game);
        HostAnalysisProxyImpl.newInstance().active(game);
        assertEquals(Arrays.asList("launch first=true", "launch first=false"), launches());
    }

    private static List<String> launches() {
        // GismSDK.events can also hold register events, so only launch entries are kept.
        List<String> launches = new java.util.ArrayList<>();
        for (String event : GismSDK.events) {
            if (event.startsWith("launch")) {
                launches.add(event);
            }
        }
        return launches;
    }

    @Test
    public void pgyerFeedbackRegistersAndShakeSwitchTurnsOff() throws Exception {
        // registerCount is a cumulative static counter, so the test compares against a baseline
        // instead of an absolute number.
        int crashRegisters = PgyCrashManager.registerCount;
        PgyerFeedbackManager.registered.clear();
        useAnalysis(app, "gdt");
        assertEquals(crashRegisters + 1, PgyCrashManager.registerCount);
        // The first registration uses threshold 1000 and carries the app id extra but no uid
        // extra.
        PgyerFeedbackManager first = PgyerFeedbackManager.registered.get(0);
        assertEquals(1000, first.shakingThreshold);
        assertEquals("10001", first.moreParams.get("映射app_id"));
        assertFalse(first.moreParams.containsKey("用户uid"));

        // Turning the switch off registers a second time with threshold 95000 and saves false
        // under SHAKE_SWITCH_KEY.
        PgyFeebackManager.getInstance().feebackSwitch(false);
        assertEquals(95000, PgyerFeedbackManager.registered.get(1).shakingThreshold);
        assertFalse(PreferenceUtil.getBoolean(app, PgyFeebackManager.SHAKE_SWITCH_KEY, true));

        // once switched off, a later start registers no feedback at all
        useAnalysis(app, "gdt");
        // With the saved switch off, a new start adds no feedback registration but still registers
        // the crash manager once more.
        assertEquals(2, PgyerFeedbackManager.registered.size());
        assertTrue(PgyCrashManager.registerCount == crashRegisters + 2);
    }
}
