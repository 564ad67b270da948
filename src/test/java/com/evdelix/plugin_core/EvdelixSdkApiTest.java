package com.evdelix.plugin_core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.elsavia.sdk.GismSDK;
import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.interfaces.ExitCallBack;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.core.server.login.LoginResponse;
import com.qq.gdt.action.GDTAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.UnionStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvdelixSdkApiTest {
    private Activity game;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        UnionStubServer.start();
        UnionStubServer.reset();
        game = Robolectric.buildActivity(Activity.class).create().resume().get();
        GDTAction.actions.clear();
        GismSDK.events.clear();
    }

    private <T> UnionCallBack<T> record(final String name) {
        return new UnionCallBack<T>() {
            @Override
            public void onSuccess(T t) {
                results.add(name + " ok");
            }

            @Override
            public void onFailure(String msg) {
                results.add(name + " " + msg);
            }
        };
    }

    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(results.toString(), count, results.size());
    }

    @Test
    public void exitAsksToGoOnOrQuit() throws Exception {
        AnalysisTest.useAnalysis(game, "uc");
        ExitCallBack cb = new ExitCallBack() {
            @Override
            public void onContinueGame() {
                results.add("continue");
            }

            @Override
            public void onExitGame() {
                results.add("quit");
            }
        };
        EvdelixSdkApi.exit(game, cb);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(GismSDK.events.isEmpty());
        EvdelixSdkApi.exit(game, cb);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("continue", "quit"), results);
        assertEquals(Collections.singletonList("exit"), GismSDK.events);
    }

    @Test
    public void payFailsUnpaidThenSucceedsPaid() throws Exception {
        AnalysisTest.useAnalysis(game, "gdt");
        PayInfo payInfo = new PayInfo();
        payInfo.setOut_trade_no("order-1");
        payInfo.setTotal_charge(600);
        payInfo.setProduct_id("p1");
        payInfo.setProduct_name("gems");
        EvdelixSdkApi.pay(game, payInfo, this.<Void>record("pay"));
        awaitResults(1);
        assertEquals("pay unpaid", results.get(0));
        assertTrue(GDTAction.actions.isEmpty());

        UnionStubServer.setPaid(true);
        EvdelixSdkApi.pay(game, payInfo, this.<Void>record("pay"));
        awaitResults(2);
        assertEquals("pay ok", results.get(1));
        assertEquals("order-1", String.valueOf(UnionStubServer.requests("/v1/account/pay").get(1).get("out_trade_no")));
        assertEquals(1, GDTAction.actions.size());
        assertTrue(GDTAction.actions.get(0), GDTAction.actions.get(0).startsWith("PURCHASE {\"value\":600,\"name\":\"gems\""));
    }

    @Test
    public void onlyANewAccountIsReportedAsRegister() throws Exception {
        AnalysisTest.useAnalysis(game, "uc");
        final List<Boolean> newUsers = new ArrayList<>();
        UnionCallBack<LoginResponse> cb = new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                newUsers.add(response.isNewUser());
                results.add("login ok");
            }

            @Override
            public void onFailure(String msg) {
                results.add("login failed");
            }
        };
        EvdelixSdkApi.login(game, cb);
        awaitResults(1);
        EvdelixSdkApi.login(game, cb);
        awaitResults(2);
        assertEquals(Arrays.asList("login ok", "login ok"), results);
        assertEquals(false, newUsers.get(1));
        assertEquals(newUsers.get(0) ? Collections.singletonList("register {success=true, type=fast_register}")
                : Collections.emptyList(), GismSDK.events);

        UnionStubServer.setFailing("/v1/account/login", -100);
        EvdelixSdkApi.login(game, cb);
        awaitResults(3);
        assertEquals("login failed", results.get(2));
    }

    @Test
    public void logoutTellsTheCallerElseTheLogoutCallback() {
        EvdelixSdkApi.setLogoutCallBack(record("logout callback"));
        EvdelixSdkApi.logout(game, record("caller"));
        EvdelixSdkApi.logout(game, null);
        assertEquals(Arrays.asList("caller ok", "logout callback ok"), results);
    }
}
