/*
 * GameActivity and TalkActivity copy the README's integration examples for BigBlueSDKMgr and
 * TalkMgr. The tests start them under Robolectric and drive them through login, a reward video, a
 * role report, pause and resume, an account switch and the exit dialog, plus a failing login. Each
 * test then checks what was left behind: requests held by UnionStubServer, the lists kept in
 * ChjPointManager.REPORTS, SupereraAnalysisSDK.EVENTS and TalkingDataGA.EVENTS, the toast text and
 * JLibrary's context. Those lists are static, so each test clears the ones it reads before acting.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.dwebl.loggsdk.logic.profit.chj.ChjPointManager;
import com.evdelix.union.UnionTestBase;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.example.libbigbluesdk.BigBlueSDKMgr;
import com.example.libtalksdk.TalkMgr;
import com.superera.SupereraAnalysisSDK;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.UnionStubServer;

/** The README's library examples, run as written from a game activity. */
public class LibrariesTest extends UnionTestBase {

    // README example: BigBlueSDKMgr
    public static class GameActivity extends Activity {
        /**
         * userId and token stay empty until the login callback fills them, which is what the tests
         * wait on.
         */
        private String userId = "";
        private String token = "";
        /**
         * coins grows by 10 each time a reward video closes with isRewardSuccess true.
         */
        private int coins;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The callback is registered before init, since init goes on to log in and the result
            // needs a callback already in place.
            BigBlueSDKMgr.setLoginFinishedCallback(new BigBlueSDKMgr.onLoginFinished() {
                @Override
                public void onSuccess(String unionUserId, String accessToken) {
                    userId = unionUserId;   // the union user and its access token
                    token = accessToken;
                }

                @Override
                public void onFail() {
                    // This toast text is exactly what bigBlueTellsTheGameALoginFailed waits for.
                    Toast.makeText(GameActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            });
            // Inits the channel, then logs in (casualGameLogin); the callback tells how a reward video ended.
            BigBlueSDKMgr.init(this, false, new BigBlueSDKMgr.VideoCloseCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onClose(boolean isRewardSuccess) {
                    if (isRewardSuccess) {
                        coins += 10;
                    }
                }

                @Override
                public void onClick() {
                }

                @Override
                public void onError() {
                }
            });
            BigBlueSDKMgr.onCreate(this);
        }

        /** Reward video; watched to the end, onClose gets true. */
        public void watchVideoForCoins() {
            // userId is still empty if this is called before the login has finished.
            BigBlueSDKMgr.showRewardVideoAd("901121593", userId, "金币");
        }

        /** The role, once the player is in: numbers go as strings, the creation time in ms. */
        public void reportRole(String roleName, long createdMillis, int level) {
            // coins goes in as the third value, but the test checks only the name, user id and
            // level.
            BigBlueSDKMgr.uploadUserData(roleName, String.valueOf(createdMillis), String.valueOf(coins), String.valueOf(level));
        }

        /** Logs out; the login runs again when the channel reports the logout. */
        public void switchAccount() {
            BigBlueSDKMgr.logout();
        }

        @Override
        public void onBackPressed() {
            // The test shows the exit dialog's negative button leading to onExit, which finishes
            // the activity. The positive button leaves it running.
            BigBlueSDKMgr.exit(new BigBlueSDKMgr.onExit() {
                @Override
                public void onExit() {
                    finish();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onShowUI() {
                }
            });
        }

        @Override
        protected void onResume() {
            super.onResume();
            // onReusme is the method's name as it stands in BigBlueSDKMgr.
            BigBlueSDKMgr.onReusme(this);
        }

        @Override
        protected void onPause() {
            // The SDK is told about the pause before super.onPause, the reverse of the onResume
            // order.
            BigBlueSDKMgr.onPause(this);
            super.onPause();
        }
    }

    // README example: TalkMgr
    public static class TalkActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                // Catching here means a missing library only logs a warning, and initSkd still
                // runs.
                TalkMgr.initEntry(getApplication());   // the device-id library, before TalkingData
            } catch (Exception e) {
                Log.w("Game", "no device-id library", e);
            }
            // The test expects these two strings to reach TalkingData as
            // "init,YOUR_TALKINGDATA_APP_ID,dsdk".
            TalkMgr.initSkd(getApplication(), "YOUR_TALKINGDATA_APP_ID", "dsdk");
        }

        /** After the login: the account is anonymous. */
        public void onLoggedIn(String userId) {
            // The test expects this single call to produce both an "account" and an "accountType
            // ... ANONYMOUS" entry.
            TalkMgr.setAccount(userId);
        }

        public void onLevelUp(int level) {
            Map<String, Object> values = new HashMap<>();
            // level is boxed as an Integer, so the recorded map reads {level=3}.
            values.put("level", level);
            TalkMgr.onEvent("level_up", values);
        }

        @Override
        protected void onResume() {
            super.onResume();
            TalkMgr.onResume(this);
        }

        @Override
        protected void onPause() {
            TalkMgr.onPause(this);
            super.onPause();
        }
    }

    private ActivityController<GameActivity> startGame(boolean hasRegister) {
        // The register flag has to be set before the activity is built, because its onCreate calls
        // init.
        useRegister(hasRegister);
        grantStartPermissions();
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    private static void answerExit(int button) {
        // The first idle lets the dialog opened by exit appear before it is looked up. The second
        // runs whatever the button's click handler posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bigBlueLogsInShowsAdReportsRoleLogsOutAgainAndExits() {
        ChjPointManager.REPORTS.clear();
        ActivityController<GameActivity> controller = startGame(true);
        GameActivity game = controller.get();
        // Login runs by itself after init, so the test waits for the callback to fill userId.
        await(() -> !game.userId.isEmpty());
        assertEquals(ChannelInterface.getUid(), game.userId);
        assertEquals(ChannelInterface.getToken(), game.token);

        game.watchVideoForCoins();
        // coins reaches 10 only through onClose(true), so this wait proves the video reported a
        // reward.
        await(() -> game.coins == 10);
        // The ad id 901121593 must come last among the reports.
        assertEquals("[2,3,901121593]", ChjPointManager.REPORTS.toString());

        game.reportRole("Hero", 1700000000000L, 3);
        // The role upload reaches the server on another thread, so the test waits until a request
        // is recorded.
        await(() -> !UnionStubServer.requests("/v1/data/statisticRoleInfo").isEmpty());
        Map<String, Object> role = UnionStubServer.requests("/v1/data/statisticRoleInfo").get(0);
        assertEquals(Arrays.asList("Hero", game.userId, "3"),
                Arrays.asList(role.get("role_name"), role.get("user_id"), role.get("role_level")));

        SupereraAnalysisSDK.EVENTS.clear();
        // The expected list shows GameActivity's pause and resume reach the analysis SDK in that
        // order, and nothing else is sent.
        controller.pause().resume();
        assertEquals(Arrays.asList("onPause", "onResume"), SupereraAnalysisSDK.EVENTS);

        // A new token after the logout shows the login ran again. The second /v1/login/leisure
        // request confirms it.
        String firstToken = game.token;
        game.switchAccount();
        await(() -> !firstToken.equals(game.token));
        assertEquals(2, UnionStubServer.requests("/v1/login/leisure").size());
        assertTrue(ChannelInterface.isLogined());

        game.onBackPressed();
        answerExit(DialogInterface.BUTTON_POSITIVE);
        assertFalse(game.isFinishing());
        game.onBackPressed();
        answerExit(DialogInterface.BUTTON_NEGATIVE);
        // Only the negative answer finishes the activity, and the positive one earlier left it
        // running.
        assertTrue(game.isFinishing());
    }

    @Test
    public void bigBlueTellsTheGameALoginFailed() {
        // Making /v1/leisure/log answer 500, with no register at init, is enough for the login to
        // end in onFail.
        UnionStubServer.setFailing("/v1/leisure/log", 500);
        startGame(false);
        await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void talkMgrInitsSetsAccountAndSendsEvents() {
        TalkingDataGA.EVENTS.clear();
        // setup() runs onCreate and onResume, which give the first two expected entries, init and
        // resume.
        ActivityController<TalkActivity> controller = Robolectric.buildActivity(TalkActivity.class).setup();
        controller.get().onLoggedIn("u1");
        controller.get().onLevelUp(3);
        controller.pause();
        assertEquals(Arrays.asList("init,YOUR_TALKINGDATA_APP_ID,dsdk", "resume,TalkActivity", "account,u1",
                "accountType,u1,ANONYMOUS", "event,level_up,{level=3}", "pause,TalkActivity"), TalkingDataGA.EVENTS);
        // assertSame shows initEntry handed the application's own context to JLibrary.
        assertSame(app, JLibrary.context);
    }
}
