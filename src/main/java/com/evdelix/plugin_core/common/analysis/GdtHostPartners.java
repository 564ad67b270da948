/*
 * Reports app start, registration and purchase events to the GDT action SDK. It also turns
 * protocol codes, passed in as upgrade levels, into calls on the SDK's g_2 instance. init reads
 * the keys and two boolean meta-data switches. When the special switch is on, each account that
 * registers is kept in preferences for the current day, and the first payment by such an account
 * that same day logs one ADD_TO_CART and then drops the account. The stored value is the accounts
 * joined by "=", ending with the date, for example "a=b=" followed by today's yyyy-MM-dd.
 */
package com.evdelix.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.dynamicload.DLProxyActivity;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.g_2;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class GdtHostPartners implements IHostAnalysisPartners {
    private static final String TAG = GdtHostPartners.class.getName();

    /**
     * Set only in init. register and addToCart read and write preferences through it, so they
     * expect init to have run first.
     */
    private Context mContext;

    private boolean gdtSpecialSwitch = false;   //是否购物车上报

    private boolean gdtMultipleCallback = false; //是否二次或者多次回调

    /**
     * Set true only by upgrade(PROTOCOL_FLAG) and read only in init. In multiple-callback mode,
     * the flag therefore has to arrive before init, or the SDK is never initialized by this class.
     */
    private boolean toInitGdtSdk = false;   //是否在收到初始化指令后，才启动广点通sdk

    //广点通
    private static final String APP_SECRET_KEY = "APP_SECRET_KEY";
    private static final String USER_ACTION_SET_ID = "USER_ACTION_SET_ID";

    //AndroidManifest 中的 meta-data 开关
    private static final String GDT_SPECIAL_SWITCH = "GDT_SPECIAL_SWITCH";

    private static final String GDT_PERCENT_EVENT_SWITCH = "GDT_PERCENT_EVENT_SWITCH";

    //储存当天的注册账号和日期key
    private static final String REGISTER_DATE = "RIGISTER_DATE";

    //收到后允许初始化广点通sdk
    private static final int PROTOCOL_FLAG = -17040448;

    //通知 g_2 调用 onResume() 和 onPause()
    private static final int PROTOCOL_CALL_SDK_ACTIVITY_ONRESUME = -17040451;
    private static final int PROTOCOL_CALL_SDK_ACTIVITY_ONPAUSE = -17040452;
    private static final int PROTOCOL_CALL_GAME_ACTIVITY_ONRESUME = -17040449;
    private static final int PROTOCOL_CALL_GAME_ACTIVITY_ONPAUSE = -17040450;

    //设置 游戏在前台，或者在后台
    private static final int PROTOCOL_CALL_ONFOREGROUND = -17040454;
    private static final int PROTOCOL_CALL_ONBACKGROUND = -17040453;

    //设置 g_2 的启动和停止计数
    private static final int PROTOCOL_SET_START_ACTIVITY_COUNT = -17040455;

    private static final int PROTOCOL_SET_STOP_ACTIVITY_COUNT = -17040456;


    @Override
    public void init(Context context) {
        mContext = context;
        String app_secret_key = XmlUtils.getXmlTagWithKey(context, APP_SECRET_KEY);
        String user_action_set_id = XmlUtils.getXmlTagWithKey(context, USER_ACTION_SET_ID);
        gdtSpecialSwitch = XmlUtils.getBooleanMetaData(context, GDT_SPECIAL_SWITCH);
        gdtMultipleCallback = XmlUtils.getBooleanMetaData(context, GDT_PERCENT_EVENT_SWITCH);
        //是否是二次或多回调方式接入 true为二次或者多次回调接入
        if (gdtMultipleCallback) {
            LogUtil.d(TAG + " gdt multiple callback init");
            if (toInitGdtSdk)
                hostInitGdtSdk(context, user_action_set_id, app_secret_key);
        } else {
            //正常初始化
            hostInitGdtSdk(context, user_action_set_id, app_secret_key);
        }
    }

    private void hostInitGdtSdk(Context context, String user_action_set_id, String app_secret_key) {
        GDTAction.init(context, user_action_set_id, app_secret_key);
        LogUtil.d(TAG + " gdt Proxy init  购物车上报 = " + gdtSpecialSwitch + " gdtMultipleCallback:" + gdtMultipleCallback);

        LogUtil.d(TAG + " gdt Proxy init");
    }

    @Override
    public void active(Context context, boolean... switches) {
        // The switches argument is ignored, so every call logs START_APP.
        GDTAction.logAction("START_APP");
        LogUtil.d(TAG + " host active");
    }

    @Override
    public void register(String... args) {
        LogUtil.d(TAG + " gdt Proxy register");
        GDTAction.logAction("REGISTER");
        //购物车：保存当天注册的帐号（args 依次为注册方式、帐号）
        if (gdtSpecialSwitch && args.length > 1) {
            // Read-modify-write. The current set is loaded (and cleared if it is from an earlier
            // day), the account is added, and the whole string is rewritten. Registering the same
            // account twice leaves it stored once, since the accounts are held in a Set.
            Set<String> allUsers = getLastRegisterAccounts(mContext);
            allUsers.add(args[1]);
            saveRegisterAccount(mContext, allUsers);
        }
    }

    @Override
    public void login(String... args) {

    }

    @Override
    public void payComplete(PayInfo payInfo, UnionUserInfo userInfo) {
        // A null payInfo means nothing is reported, not even to the cart logic.
        if (payInfo != null) {
            try {
                JSONObject actionParam = new JSONObject();
                actionParam.put("value", payInfo.getTotal_charge());
                actionParam.put("name", payInfo.getProduct_name());
                //加上去重的ID
                if (userInfo != null && !gdtSpecialSwitch) {
                    // The dedup id is the union user id. It is added only when the special switch
                    // is off, so with the cart mode on the purchase carries only value and name.
                    actionParam.put("outer_action_id", userInfo.getUnion_user_id());
                    LogUtil.d("gdt pay 去重");
                }
                GDTAction.logAction("PURCHASE", actionParam);
                LogUtil.d("gdt proxy payComplete");

            } catch (Exception e) {
                e.printStackTrace();
            }
            //购物车
            if (gdtSpecialSwitch) {
                addToCart(userInfo);
            }
        }
    }

    @Override
    public void createRole() {

    }

    @Override
    public void upgrade(int level) {
        // The level is read as a protocol code. Any value that matches no constant, including real
        // levels, does nothing here. Each g_2 branch checks g_2.mInstance first, so a code that
        // arrives before the SDK has created that instance is silently dropped.
        switch (level) {   //处理 g_2 的协议码
            case PROTOCOL_CALL_ONFOREGROUND:
                if (g_2.mInstance != null)
                    g_2.mInstance.foreground();
                break;
            case PROTOCOL_CALL_ONBACKGROUND:
                if (g_2.mInstance != null)
                    g_2.mInstance.background();
                break;
            case PROTOCOL_CALL_SDK_ACTIVITY_ONPAUSE:
                if (g_2.mInstance != null) {
                    // A newly constructed DLProxyActivity is passed as the activity for the
                    // SDK-side pause. The resume branch below does the same.
                    final Activity stubContext = new DLProxyActivity();
                    g_2.mInstance.onResumeAndPause(stubContext, "PAUSE");
                }
                break;
            case PROTOCOL_CALL_SDK_ACTIVITY_ONRESUME:
                if (g_2.mInstance != null) {
                    final Activity stubContext = new DLProxyActivity();
                    g_2.mInstance.onResumeAndPause(stubContext, "RESUME");
                }
                break;

            case PROTOCOL_CALL_GAME_ACTIVITY_ONPAUSE:
                if (g_2.mInstance != null) {
                    // EvdelixSdkApi.getContext() must return an Activity here. Otherwise the cast
                    // throws ClassCastException, and nothing in this method catches it.
                    final Activity gameContext = (Activity) EvdelixSdkApi.getContext();
                    g_2.mInstance.onResumeAndPause(gameContext, "PAUSE");
                }
                break;
            case PROTOCOL_CALL_GAME_ACTIVITY_ONRESUME:
                if (g_2.mInstance != null) {
                    // Same cast and same exception as the pause branch above.
                    final Activity gameContext = (Activity) EvdelixSdkApi.getContext();
                    g_2.mInstance.onResumeAndPause(gameContext, "RESUME");
                }
                break;
            case PROTOCOL_SET_START_ACTIVITY_COUNT:
                if (g_2.mInstance != null) {
                    // The start count here, and the stop count below, are both set to the fixed
                    // value 1, not incremented.
                    g_2.mInstance.setA(1);
                }
                break;
            case PROTOCOL_SET_STOP_ACTIVITY_COUNT:
                if (g_2.mInstance != null) {
                    g_2.mInstance.setB(1);
                }
                break;
            case PROTOCOL_FLAG:
                toInitGdtSdk = true;
                break;
        }
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults) {

    }

    /****************** *私有方法 **********************/

    /**
     * 当天保存过的帐号充值时，上报一次购物车
     *
     * @param userInfo
     */
    private void addToCart(UnionUserInfo userInfo) {
        // Example: the set {"a","b"} was saved today and the payer's account is "a". The code logs
        // ADD_TO_CART once and rewrites the value as "b=" followed by today's date. A second
        // payment by "a" no longer finds it, so the cart is reported only once per registration.
        Set<String> allUsers = getLastRegisterAccounts(mContext);
        // An empty set covers three cases: nothing was registered, everything was already
        // reported, or the saved day was stale and getLastRegisterAccounts has just cleared it.
        if (allUsers.size() == 0) {
            //没有注册过帐号
            LogUtil.d("gdt上报购物数量 = " + allUsers.size());

            return;
        }

        String userName = userInfo.getUnion_user_account();
        if (allUsers.contains(userName)) {
            GDTAction.logAction("ADD_TO_CART");
            LogUtil.d("gdt上报购物车");
            allUsers.remove(userName);
            saveRegisterAccount(mContext, allUsers);
        }
    }


    /**
     * 保存 帐号=帐号=日期 这种格式
     *
     * @param context
     */
    private void saveRegisterAccount(Context context, Set<String> allUsers) {
        // With no context, nothing is written and the preference keeps its old value.
        if (context == null) {
            return;
        }
        if (allUsers.size() == 0) {
            // An empty string is what getLastRegisterAccounts treats as no saved accounts, so the
            // set is simply cleared instead of storing a bare date.
            PreferenceUtil.putString(context, REGISTER_DATE, "");
            return;
        }

        StringBuilder resultAccount = new StringBuilder();
        // Each account is followed by "=", and the date is appended last. The order of accounts
        // follows the HashSet and is not fixed.
        for (String key : allUsers) {
            resultAccount.append(key + "=");
        }

        resultAccount.append(nowDay());
        LogUtil.d("gdt上报购物车本次保存 = " + resultAccount.toString());
        PreferenceUtil.putString(context, REGISTER_DATE, resultAccount.toString());
    }

    /**
     * 获取上次保存的注册帐号
     *
     * @param context
     * @return
     */
    private Set<String> getLastRegisterAccounts(Context context) {
        String last = PreferenceUtil.getString(context, REGISTER_DATE);
        Set<String> allAccounts = new HashSet<>();
        // A missing or empty value returns an empty set without writing anything.
        if (TextUtils.isEmpty(last)) {
            return allAccounts;
        }
        String lastDay = "";
        if (!TextUtils.isEmpty(last)) {
            // The saved day is the text after the last "=". In "a=b=D" that is "D".
            lastDay = last.substring(last.lastIndexOf("=") + 1);
        }

        LogUtil.d("gdt注册旧串 = " + last + "上次保存的时间 = " + lastDay);

        //如果上次保存的都在今天
        if (!TextUtils.isEmpty(last) && nowDay().equals(lastDay)) {
            // Splitting "a=b=D" gives ["a","b","D"]. The loop stops before the last element, so
            // only a and b are added and the date is left out.
            String[] allUser = last.split("=");
            for (int index = 0; index < allUser.length - 1; index++) {
                allAccounts.add(allUser[index]);
            }

        } else {
            //如果上次的日期不相同，清空
            PreferenceUtil.putString(context, REGISTER_DATE, "");
        }

        return allAccounts;

    }

    /**
     * 获取当前日期，格式 yyyy-MM-dd
     *
     * @return
     */
    private String nowDay() {
        // The day is computed in the GMT+8 zone, so it rolls over at midnight there, whatever the
        // device zone. The yyyy-MM-dd format must stay the same for saved dates to compare equal.
        final Time time = new Time("GMT+8");
        time.setToNow();
        return time.format("%Y-%m-%d");
    }
}
