/*
 * Gives the Robolectric tests a common setup and shared helpers. Before each test it starts the
 * stub server, resets it and releases the socket. It also sets ChannelInterface's private static
 * isInit back to false, so a test can initialise the channel again. startMain builds MainActivity
 * and waits until init reports code 0. record stores a callback's code and data in lastCode and
 * lastData for awaitCode to detect. await polls a condition while advancing the main looper,
 * because answers arrive on other threads.
 */
package com.evdelix.union;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.evdelix.dalanagentsdk.MainActivity;
import com.evdelix.socket.SocketManager;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.UnionStubServer;

/** Starts the stub server, and the demo's MainActivity on an initialised channel. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnionTestBase {

    protected Application app;
    /**
     * Integer.MIN_VALUE means no callback has arrived yet. Setup sets it back before each test.
     */
    protected int lastCode;
    protected JSONObject lastData;

    @Before
    public void setUpServer() throws Exception {
        UnionStubServer.start();
        UnionStubServer.reset();
        SocketManager.getInstance().releaseSocket();
        app = RuntimeEnvironment.getApplication();
        // isInit is static, so its value would otherwise carry over from an earlier test in the
        // same class loader. A null target is used because the field is static.
        Field isInit = ChannelInterface.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        lastCode = Integer.MIN_VALUE;
    }

    /** Reloads the channel as the Application does, with meta-data HAS_REGISTER set. */
    protected void useRegister(boolean hasRegister) {
        // The flag is written into Robolectric's package info before the reload, so the reloaded
        // channel reads the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("HAS_REGISTER", hasRegister);
        ChannelInterface.loadChannelImp();
        ChannelInterface.onApplicationEvent(2, app);
    }

    protected MainActivity startMain() {
        grantStartPermissions();
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final boolean[] inited = {false};
        // The flag turns true only for code 0. If init fails, await runs into its 10-second limit
        // and the test fails.
        ChannelInterface.init(main, true, (code, data) -> inited[0] = code == 0);
        await(() -> inited[0]);
        return main;
    }

    /** The permissions SplashActivity asks for before the channel's init. */
    public static void grantStartPermissions() {
        // Granting through the shadow application means permission checks pass and no dialog is
        // shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Its signature matches the channel callbacks, so tests can pass this::record.
     */
    protected void record(int code, JSONObject data) {
        lastCode = code;
        lastData = data;
    }

    protected void awaitCode() {
        await(() -> lastCode != Integer.MIN_VALUE);
    }

    /** Runs the main looper, its clock moving as time passes, until done; the server answers on its own threads. */
    public static void await(BooleanSupplier done) {
        // The deadline uses the wall clock, not the looper clock, so 10 real seconds end the wait
        // whatever the looper does.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends both the loop and the test.
                fail("timed out");
            }
            try {
                // The sleep gives the server threads real time to answer before the looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // idleFor advances the looper clock by 10 ms and runs whatever has come due. For
            // example, a task posted with a 1000 ms delay runs after about 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the view's listener immediately. An id that is not in the layout gives
        // a NullPointerException here.
        activity.findViewById(id).performClick();
    }
}
