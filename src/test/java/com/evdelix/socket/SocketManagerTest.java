/*
 * Tests the singleton SocketManager against the stub socket server. It checks the user report sent
 * over a connection, the repeated reports driven by the heartbeat, that nothing reconnects after
 * release, that a server-side close is followed by a reconnect, and that a wrong sign produces no
 * report. Because the singleton and the stub both outlive each test, setUp releases any socket
 * left open and resets the stub. tearDown puts back the private fields the tests change by
 * reflection.
 */
package com.evdelix.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evdelix.union.UnionTestBase;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.UnionStubServer;

/** The user socket against the stub socket server: key exchange, report, heartbeat, release. */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

    private final SocketManager manager = SocketManager.getInstance();

    @Before
    public void setUp() throws Exception {
        UnionStubServer.start();
        // A socket another test's login left open, and the reconnect its release schedules.
        manager.releaseSocket();
        // This gives the reconnect that the first release schedules time to start, so the second
        // release closes that reconnect as well.
        Thread.sleep(300);
        manager.releaseSocket();
        // The reset comes after both releases, so reports and connections from earlier tests are
        // not counted by the assertions.
        UnionStubServer.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Field changes stay on the singleton across tests, so the values the other tests run with
        // are restored.
        setField("heartbeatTime", 60000);
        setField("sign", "YOUR_SIGN_KEY_16");
        manager.releaseSocket();
    }

    private void setField(String name, Object value) throws Exception {
        Field field = SocketManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(manager, value);
    }

    @Test
    public void reportsUserWithHeartbeatUntilReleasedOnDestroy() throws Exception {
        // A 200 ms heartbeat makes at least two reports arrive within a short await.
        setField("heartbeatTime", 200);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.init(activity, "user-42");
        UnionTestBase.await(() -> UnionStubServer.socketReports().size() >= 2);
        Map<String, Object> report = UnionStubServer.socketReports().get(0);
        Map<?, ?> user = (Map<?, ?>) report.get("user");
        // The report uses the id given to init both as user_id and as user_name, and carries the
        // channel's game id and a non-empty sign.
        assertEquals("user-42", user.get("user_id"));
        assertEquals("user-42", user.get("user_name"));
        assertEquals(ChannelInterface.getGameId(), report.get("game_id"));
        assertFalse(String.valueOf(report.get("sign")).isEmpty());

        ChannelInterface.onDestroy(activity);
        UnionTestBase.await(() -> UnionStubServer.socketConnections() == 0);
        int reports = UnionStubServer.socketReports().size();
        // Six seconds on the main looper plus half a second of real time give any delayed
        // reconnect the chance to run. The report count must not grow after the destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(500);
        assertEquals(reports, UnionStubServer.socketReports().size());
        assertEquals(0, UnionStubServer.socketConnections());
    }

    @Test
    public void serverClosingTheConnectionConnectsAgain() throws Exception {
        manager.init(Robolectric.buildActivity(Activity.class).setup().get(), "user-44");
        UnionTestBase.await(() -> UnionStubServer.socketReports().size() == 1);
        // Each pass of the await below moves the main looper on one second, so the delayed
        // reconnect runs and sends a second report over one connection.
        UnionStubServer.closeSockets();
        UnionTestBase.await(() -> { // the reconnect waits five seconds on the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return UnionStubServer.socketReports().size() == 2;
        });
        assertEquals(1, UnionStubServer.socketConnections());
    }

    @Test
    public void wrongSignGetsNoKeyAndNoReport() throws Exception {
        setField("sign", "WRONG_SIGN_KEY_1");
        manager.init(Robolectric.buildActivity(Activity.class).setup().get(), "user-43");
        // With the wrong sign a connection is still made, but no report arrives within half a
        // second.
        UnionTestBase.await(() -> UnionStubServer.socketConnections() == 1);
        Thread.sleep(500);
        assertTrue(UnionStubServer.socketReports().isEmpty());
    }
}
