/*
 * Adapts one channel SDK object to the ChannelAPI contract and gives that SDK default behaviour.
 * SingleSDKInstantializer installs a single SingleSDK as the user, pay and ad API, loads its asset
 * config and copies channel ids from UnionSdkInfo. It forwards init, application events and exit
 * to that SDK. SingleSDK keeps login state in dLUserInfo, which onLoginRsp fills from the channel
 * response before starting the login report that fetches a zeus user id. uploadUserData routes
 * game data either to the ItemInfo singleton or to role reports, and switchAccount falls back to
 * logout then login.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.channelapi.bean.ItemInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IChannelAdAPI;
import com.evdelix.union.dl_base.interfaces.IChannelPayAPI;
import com.evdelix.union.dl_base.interfaces.IChannelUserAPI;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.UnionSDKManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleSDKChannelAPI {

    /**
     * 单SDK渠道生成器
     */
    public static abstract class SingleSDKInstantializer<T extends SingleSDK> extends ChannelAPI {
        /**
         * The same object as the user, pay and ad API fields, kept with its concrete type T for
         * the forwarding methods below.
         */
        protected T mChannelImp;

        public SingleSDKInstantializer(T channelImp) {
            mChannelImp = channelImp;
            mUserAPI = mChannelImp;
            mPayAPI = mChannelImp;
            mAdAPI = mChannelImp;

            // initCfg runs here, before init can be forwarded, so config is already loaded when
            // the SDK's init runs. The channel ids are set only after it.
            mChannelImp.initCfg();
            mChannelImp.setChannelId(UnionSdkInfo.getInstance().getChannelId());
            mChannelImp.setGameChannelId(UnionSdkInfo.getInstance().getGameChannelId());
        }

        @Override
        public void init(Activity act, boolean debuggable, IDispatcherCb cb) {
            mChannelImp.init(act, debuggable, cb);
        }

        @Override
        public void onApplicationEvent(int code, Object... params) {
            mChannelImp.onApplicationEvent(code, params);
        }

        @Override
        public void exit(Activity activity, IDispatcherCb cb) {
            mChannelImp.exit(activity, cb);
        }
    }

    /**
     * 单SDK渠道
     */
    public static abstract class SingleSDK
            implements IChannelPayAPI, IChannelUserAPI, IChannelAdAPI {

        private static final String CONFIG_FILE_NAME = "channel_config.json";//渠道中心化配置文件名称
        /**
         * Asset path evdelix_chameleon/channel_config.json, since File.separator is "/" on Android.
         */
        private static final String JSON_CONFIG_PATH = "evdelix_chameleon" + File.separator + CONFIG_FILE_NAME;//渠道中心化配置文件路径

        protected ChannelConfig config;//中心化配置
        protected String mChannelId;          //联运平台渠道号
        protected String mGameChannelId;      //游戏内部子渠道
        protected DLUserInfo dLUserInfo;//渠道用户信息

        /**
         * Set by each login overload and reused by switchAccount, which has no listener of its own
         * to pass.
         */
        protected IAccountActionListener accountActionListener;

        @Override
        public DLUserInfo getUserInfo() {
            return dLUserInfo;
        }

        @Override
        public void initCfg() {
            LogUtil.i(getClass().getSimpleName() + ", iniCfg: ");
            try {
                // If the asset cannot be read, json is null and the first getString throws,
                // leaving config as an empty ChannelConfig. A missing key likewise stops filling
                // at that key, and both cases are only logged.
                JSONObject json = getConfigJson();

                config = new ChannelConfig();
                config.appID = json.getString("APP_ID");
                config.appKey = json.getString("APP_KEY");
                config.appName = json.getString("APP_NAME");

                LogUtil.i(getClass().getSimpleName() + ", iniCfg: " + config);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(getClass().getSimpleName() + ", initCfg exception, error: " + e.getMessage());
            }
        }

        public void setChannelId(String channelId) {
            this.mChannelId = channelId;
        }

        public void setGameChannelId(String gameChannelId) {
            this.mGameChannelId = gameChannelId;
        }

        @Override
        public String getUid() {
            // dLUserInfo stays null until onLoginRsp creates it. Before the first login response,
            // uid, token and zeus id read as null and isLogined as false.
            if (dLUserInfo == null) {
                return null;
            }
            return dLUserInfo.uid;
        }

        @Override
        public String getToken() {
            if (dLUserInfo == null) {
                return null;
            }
            return dLUserInfo.sessionID;
        }

        @Override
        public boolean isLogined() {
            if (dLUserInfo == null) {
                return false;
            }
            return dLUserInfo.isLogined();
        }

        @Override
        public String getZeusUserId() {
            if (dLUserInfo == null) {
                return null;
            }
            return dLUserInfo.getZeusUserId();
        }

        @Override
        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
            // The base version only records the listener; it neither starts a login nor calls cb.
            accountActionListener = listener;
        }

        @Override
        public void loginGuest(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
            // Guest login goes through the three-argument login, so an override of that method
            // also covers guests.
            login(activity, cb, listener);
        }

        @Override
        public void login(Activity activity, String loginNetworkId, IDispatcherCb cb, IAccountActionListener listener) {
            accountActionListener = listener;
        }

        @Override
        public void onCreate(Activity activity) {
            LogUtil.d("SingleSDKChannelAPI onCreate");
        }

        @Override
        public void onStart(Activity activity) {
            LogUtil.i(getClass().getSimpleName() + ", onStart do nothing");
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            LogUtil.i(getClass().getSimpleName() + ", onNewIntent do nothing");
        }

        @Override
        public void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb cb) {
            LogUtil.i(getClass().getSimpleName() + ", onWindowFocusChanged do nothing");
        }

        @Override
        public void onResume(Activity activity, IDispatcherCb cb) {

        }

        @Override
        public void onPause(Activity activity) {

        }

        @Override
        public void onRestart(Activity activity) {

        }

        @Override
        public void onDestroy(Activity activity) {
            LogUtil.d("SingleSDKChannelAPI onDestroy");
        }

        @Override
        public void onStop(Activity activity) {

        }

        @Override
        public void onBackPressed(Activity activity) {

        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public void uploadUserData(Activity act, JSONObject userData) {
            try {
                // A missing or non-integer action throws, which the catch below logs, and nothing
                // is stored or sent.
                int action = userData.getInt("action");
                // action 4 更新道具信息，其余为角色数据
                if (action == 4) {
                    // ItemInfo is a process-wide singleton, so each action-4 upload overwrites the
                    // previous item data.
                    ItemInfo itemInfo = ItemInfo.getInstance();
                    // Every item key is required. One missing key aborts the rest after the
                    // earlier setters have already written to the shared ItemInfo.
                    itemInfo.setConsumeBindCoin(userData.getInt("CONSUME_BIND_COIN"));
                    itemInfo.setConsumeCoin(userData.getInt("CONSUME_COIN"));
                    itemInfo.setRemainBindCoin(userData.getInt("REMAIN_BIND_COIN"));
                    itemInfo.setRemainCoin(userData.getInt("REMAIN_COIN"));
                    itemInfo.setItemCount(userData.getInt("ITEM_COUNT"));
                    itemInfo.setItemDesc(userData.getString("ITEM_DESC"));
                    itemInfo.setItemName(userData.getString("ITEM_NAME"));
                } else {
                    // A fresh DLUserInfo is built per upload, separate from the logged-in
                    // dLUserInfo.
                    DLUserInfo userInfo = new DLUserInfo();
                    userInfo.setRoleName(userData.getString("roleName"));
                    // roleLevel is read as an int and stored as text, e.g. 30 becomes "30".
                    userInfo.setRoleLevel(userData.getInt("roleLevel") + "");
                    userInfo.setRoleId(userData.getString("roleID"));
                    userInfo.setServerID(userData.getString("serverID"));
                    userInfo.setServerName(userData.getString("serverName"));
                    // The uid and zeus id come from the current login state, so they are null if
                    // no login response has been handled.
                    userInfo.setUid(getUid());
                    userInfo.setZeusUserId(getZeusUserId());

                    // Only actions 1, 2, 3 and 5 are reported, with the action passed as the
                    // report type. Any other non-4 action builds userInfo and sends nothing.
                    if (action == 2 || action == 3 || action == 1 || action == 5) {
                        DataReportManager.reportRoleData(userInfo, action);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w("SingleSDKChannelAPI uploadUserData error: " + e.getMessage());
            }
        }

        @Override
        public boolean onLoginRsp(String rsp) {
            LogUtil.i("SingleSDKChannelAPI onLoginRsp: " + rsp);

            // The same DLUserInfo is reused across responses, so loadFromRsp overwrites the
            // previous login in place and the reports share that object.
            if (dLUserInfo == null) {
                dLUserInfo = new DLUserInfo();
            }
            boolean ret = dLUserInfo.loadFromRsp(rsp);
            // The login report starts on the UI thread of ChannelInterface.sActivity. Without an
            // activity no report is made, but the parse result is still returned.
            if (ChannelInterface.sActivity != null) {
                ChannelInterface.sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataReportManager.reportLoginDataRetry(dLUserInfo, new IDispatcherCb() {
                            @Override
                            public void onFinished(int retCode, JSONObject data) {
                                LogUtil.d("reportLoginDataRetry end" + data);
                                // On success the zeus id returned in {"data": id} is written back
                                // to the live user info, so later role uploads carry it.
                                if (retCode == 0 && data != null) {
                                    String zeusUserId = data.optString("data");
                                    dLUserInfo.setZeusUserId(zeusUserId);
                                }
                            }
                        });
                    }
                });
            } else {
                LogUtil.d("ChannelInterface.sActivity is empty");
            }
            // ret reflects only the parse; the report completes later.
            return ret;
        }

        @Override
        public boolean isSupportSwitchAccount() {
            // Returning true here only adds a warning in switchAccount; the logout-then-login path
            // still runs.
            return false;
        }

        /**
         * When not logged in, this only logs in. Otherwise it logs out and then logs in whatever
         * the logout result, reusing the stored listener. A channel with its own switch API
         * overrides this method. It returns true on both of these paths.
         */
        @Override
        public boolean switchAccount(final Activity activity, final IDispatcherCb cb) {
            LogUtil.d("SingleSDKChannelAPI.SingleSDK switchAccount");

            // isLogined is false when no user info exists yet, so a switch before any login
            // response turns into a plain login.
            if (!isLogined()) {
                LogUtil.w("SingleSDKChannelAPI.SingleSDK 还没登录就调用切换账号，有可能会登录失败. 这里调用登录");
                login(activity, cb, accountActionListener);
                return true;
            }

            if (isSupportSwitchAccount()) {
                LogUtil.w("SingleSDKChannelAPI.SingleSDK switchAccount, 渠道 有 切换API，但没有重写 switchAccount");
            }

            LogUtil.d("SingleSDKChannelAPI.SingleSDK 没有 切换账号接口。调用退出-登录，实现切换账号");
            // The login inside this callback reads accountActionListener when logout finishes, not
            // when the switch starts, so it uses the latest listener.
            logout(activity, new IDispatcherCb() {
                @Override
                public void onFinished(int retCode, JSONObject data) {
                    LogUtil.d("SingleSDKChannelAPI.SingleSDK switchAccount, 先logout。 retCode: " + retCode + ", data: " + data);
                    LogUtil.d("SingleSDKChannelAPI.SingleSDK无论 logout 成功与否，都调用 login");
                    login(activity, cb, accountActionListener);
                }
            });
            return true;
        }

        @Override
        public void charge(Activity activity, String userId, String productId, String productName, String productDesc, String productPrice, String pExt, int quantity, int payPoint, boolean supportModify, String productIconUrl, IDispatcherCb cb) {

        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int responseCode, Intent intent) {
            LogUtil.d(getClass().getName() + " --> onActivityResult");
        }

        @Override
        public void onApplicationEvent(int code, Object... params) {

        }

        @Override
        public String getPayToken() {
            // Same value as getToken: the sessionID of the current user info.
            return getToken();
        }

        @Override
        public String getGameChannelId() {
            return "";
        }

        @Override
        public String hasUserCenter() {
            return "";
        }

        @Override
        public boolean registGuest(Activity activity, String s, IDispatcherCb cb) {
            return false;
        }

        /**
         * 读取配置文件
         *
         * @return 配置文件中读出的json
         */
        protected final JSONObject getConfigJson() {
            // If no common context is available, the resulting exception is caught below and null
            // is returned.
            Context context = UnionSDKManager.getInstance().getCommonContext();

            JSONObject json = null;
            try {
                InputStream is = context.getAssets().open(JSON_CONFIG_PATH);//打开配置文件

                LogUtil.d("JSON_CONFIG_PATH: " + JSON_CONFIG_PATH);

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                StringBuilder builder = new StringBuilder();
                // Lines are joined without separators. This keeps valid JSON valid, since line
                // breaks there are only whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                LogUtil.d("json from StringBuilder, json string length: " + builder.length());

                json = new JSONObject(builder.toString());
            } catch (JSONException e) {
                LogUtil.e("getConfigJson, JSONException. error=" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                LogUtil.e("getConfigJson, IOException. error=" + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.e("getConfigJson, Exception. error=" + e.getMessage());
                e.printStackTrace();
            }
            // Returns null after any read or parse failure; initCfg relies on its own catch for
            // that case.
            return json;
        }

        protected boolean isOldVersionGame() {
            boolean isOldVersionGame;

            try {
                // Game ids up to 6 count as old, e.g. "6" gives true and "7" false. A null or
                // non-numeric id throws and falls back to false.
                int gameId = Integer.valueOf(UnionSdkInfo.getInstance().getGameId());
                LogUtil.d("game_id: " + gameId);

                isOldVersionGame = gameId <= 6; //gameId<=6的是旧版本
                LogUtil.i("isOldVersionGame: " + isOldVersionGame);
            } catch (Exception e) {
                e.printStackTrace();
                isOldVersionGame = false; //默认设置为新版本
                LogUtil.w("isOldVersionGame, exception: " + e.getMessage());
            }

            return isOldVersionGame;
        }
    }

}
