/*
 * Checks the union SDK's signing helpers, the relay in InnerInitCallback, how DLUserInfo parses a
 * login answer, how a channel switches account, and a plain login through ChannelInterface. Every
 * test inherits UnionTestBase's setup, so each one starts with the stub server running and
 * ChannelInterface not yet initialised. Tests that reach the network wait with await, which keeps
 * the main looper turning while the server replies on its own threads.
 */
package com.evdelix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.dalanagentsdk.MainActivity;
import com.evdelix.evdelix_dsdk.EvdelixDsdkChannelAPI;
import com.evdelix.evdelix_dsdk.InnerInitCallback;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.channelapi.ChannelTools;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.EncryptUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.UnionStubServer;

public class SignAndCallbackTest extends UnionTestBase {

    @Test
    public void getSignJoinsSortedParamsWithKey() {
        // The map is filled b before a, so the expected "a=1&b=2K" shows that getSign sorts the
        // keys rather than keeping insertion order. It also shows the key is appended with no
        // separator.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("b", 2);
        params.put("a", 1);
        assertEquals(EncryptUtil.md5("a=1&b=2K"), MainActivity.getSign(params, "K"));
    }

    @Test
    public void channelSignComesFromServerForSortedQuotedString() throws Exception {
        JSONObject json = new JSONObject("{\"b\":2,\"a\":\"x\"}");
        // The expected text shows the keys sorted and the number 2 turned into the quoted string
        // "2".
        assertEquals("{\"a\":\"x\",\"b\":\"2\"}", ChannelTools.mapJsonURLEncodeString(json));
        // A one-element array lets the anonymous callback store its result. Either branch makes it
        // non-null and ends the wait. A failure stores "fail <code>", which has at most 16
        // characters, so it then breaks the 32-length check.
        final String[] sign = {null};
        ChannelTools.getChannelSign(json, new HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                sign[0] = s;
            }

            @Override
            public void onFail(int code, String msg) {
                sign[0] = "fail " + code;
            }
        });
        await(() -> sign[0] != null);
        // 32 characters is the length of an MD5 hex digest.
        assertEquals(32, sign[0].length());
        // The first recorded request since setup must carry the same sorted, quoted string as
        // sign_str.
        assertEquals("{\"a\":\"x\",\"b\":\"2\"}", UnionStubServer.requests("/v1/channel/channelSign").get(0).get("sign_str"));
    }

    @Test
    public void innerInitCallbackHandsResultOnBeforeOrAfterAndOnce() {
        final List<String> heard = new ArrayList<>();
        UnionCallBack<Object> real = new UnionCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                heard.add("ok " + o);
            }

            @Override
            public void onFailure(String msg) {
                heard.add("fail " + msg);
            }
        };
        // Here the real callback is set before any result, so onSuccess(1) is passed on at once as
        // "ok 1".
        InnerInitCallback early = new InnerInitCallback();
        early.setRealInitCallback(real);
        early.onSuccess(1);
        InnerInitCallback late = new InnerInitCallback();
        // Here the result comes first. The expected list shows that "x" is held until a real
        // callback is set, and is handed on again at the second set. The later "y" is never heard.
        late.onFailure("x");
        late.setRealInitCallback(real);
        late.setRealInitCallback(real);
        late.onFailure("y");
        assertEquals("[ok 1, fail x, fail x]", heard.toString());
    }

    @Test
    public void loadFromRspReadsOnlyASuccessfulAnswer() {
        DLUserInfo user = new DLUserInfo();
        // A code of "1" counts as failure, and text that is not JSON gives false instead of
        // throwing.
        assertFalse(user.loadFromRsp("{\"code\":\"1\",\"loginInfo\":{\"uid\":\"u\",\"token\":\"t\"}}"));
        assertFalse(user.loadFromRsp("not json"));
        // Neither failed load marks the user as logged in.
        assertFalse(user.isLogined());
        assertTrue(user.loadFromRsp("{\"code\":0,\"loginInfo\":{\"uid\":\"u\",\"token\":\"t\"}}"));
        assertTrue(user.isLogined());
        // The token from loginInfo ends up in sessionID.
        assertEquals("t", user.sessionID);
    }

    @Test
    public void switchOnAChannelThatHasItsOwnSwitchButKeepsThisMethodLogsOutThenIn() {
        final List<String> calls = new ArrayList<>();
        // The initializer block marks the channel's user as logged in before switchAccount runs.
        // Only isSupportSwitchAccount, logout and login are overridden, so the class's own
        // switchAccount is what gets tested.
        EvdelixDsdkChannelAPI channel = new EvdelixDsdkChannelAPI() {
            {
                dLUserInfo = new DLUserInfo();
                dLUserInfo.setIsLogined(true);
            }

            @Override
            public boolean isSupportSwitchAccount() {
                return true;
            }

            @Override
            public void logout(Activity activity, IDispatcherCb cb) {
                calls.add("logout");
                // Reporting the logout as finished at once is what lets the switch go on to call
                // login.
                cb.onFinished(0, null);
            }

            @Override
            public void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
                calls.add("login");
            }
        };
        // A null activity is enough here, since the overridden methods never touch it.
        assertTrue(channel.switchAccount(null, this::record));
        assertEquals(java.util.Arrays.asList("logout", "login"), calls);
    }

    @Test
    public void plainLoginHandsOnChannelResult() {
        // startMain returns only after init has reported code 0.
        MainActivity main = startMain();
        ChannelInterface.login(main, this::record, new com.evdelix.union.dl_base.adapter.ActionListenerAdapter());
        awaitCode();
        assertEquals(0, lastCode);
        // The login answer handed to the callback must carry guest = 1.
        assertEquals(1, lastData.optInt("guest"));
    }
}
