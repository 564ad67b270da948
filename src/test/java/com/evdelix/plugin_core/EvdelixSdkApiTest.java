/*
 * Logs in through EvdelixSdkApi against the stub server and checks the new-user flag, the register
 * event and a failing login. setUp starts and resets the server, resumes a plain activity and
 * clears GismSDK.events, and awaitResults waits for callbacks to land in results.
 */
package com.evdelix.plugin_core;

import android.app.Activity;
import android.os.Looper;

import com.elsavia.sdk.GismSDK;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.core.server.login.LoginResponse;
import com.evdelix.union.dl_common.common.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.UnionStubServer;

import static org.junit.Assert.assertEquals;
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
        GismSDK.events.clear();
    }

    private void awaitResults(int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // callbacks queued there can run; the assertion message lists whatever arrived.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(results.toString(), count, results.size());
    }

    /** A new device: its first login is a new account. */
    public static void newDevice() throws Exception {
        // Clearing the cached field forces the next getDeviceId to read the stored id again or,
        // when none is stored, to create a new one.
        Field deviceId = DeviceInfo.class.getDeclaredField("deviceId");
        deviceId.setAccessible(true);
        deviceId.set(DeviceInfo.getInstance(), null);
    }

    @Test
    public void onlyANewAccountIsReportedAsRegister() throws Exception {
        newDevice();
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
        // The first login on the device is a new account and the second is not, so only one
        // register event reaches GismSDK under the uc type.
        assertEquals(Arrays.asList(true, false), newUsers);
        assertEquals(Collections.singletonList("register {success=true, type=fast_register}"), GismSDK.events);

        // Once the login path answers -100, the same call must end in onFailure.
        UnionStubServer.setFailing("/v1/account/login", -100);
        EvdelixSdkApi.login(game, cb);
        awaitResults(3);
        assertEquals("login failed", results.get(2));
    }
}
