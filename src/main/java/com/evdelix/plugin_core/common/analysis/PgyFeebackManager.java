/*
 * Wraps the Pgyer crash and feedback SDKs as a lazily created single instance. register stores the
 * context, turns on crash collection, and sets up the activity-style feedback screen if the saved
 * shake switch is on (true by default). Each setup builds a new feedback builder with app and
 * channel details, plus the user uid when one is given, and then saves the switch. Because that
 * save, and feebackSwitch, use the context stored by register, register must be called first.
 */
package com.evdelix.plugin_core.common.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.plugin_core.common.SdkUtils;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.feedback.PgyerFeedbackManager;

/**
 * 蒲公英Feebak反馈工具
 */
public class PgyFeebackManager {
    public static final String SHAKE_SWITCH_KEY = "shake_switch";
    Context mContext;
    String uid = "";
    PgyerFeedbackManager manager;
    PgyerFeedbackManager.PgyerFeedbackBuilder builder;

    private PgyFeebackManager() {
    }

    public static PgyFeebackManager getInstance() {
        return PgyFeebackManager.SingletonClassInstance.instance;
    }

    /**
     * Holder class. The instance is created when getInstance first touches it, and JVM class
     * initialization makes that creation happen only once.
     */
    private static class SingletonClassInstance {
        private static final PgyFeebackManager instance = new PgyFeebackManager();
    }

    //注册
    public void register(Context context) {
        this.mContext = context;
        PgyCrashManager.register();//注册崩溃日志收集
        feebackByActivity(context, "");
    }

    //弹窗显示 默认摇一摇
    public void feebackByDialog() {
        new PgyerFeedbackManager.PgyerFeedbackBuilder().builder().register();
    }

    public void feebackByActivity(Context context, String uid) {
        // A switch that was never saved counts as on. When it is off, no builder is registered
        // here.
        boolean shakeSwitch = PreferenceUtil.getBoolean(context, SHAKE_SWITCH_KEY,true);
        if (shakeSwitch) {
           feebackByActivity(context, shakeSwitch, uid);
        }
    }

    /**
     * 注册反馈，带摇一摇开关和用户uid
     */
    public void feebackByActivity(final Context context, boolean shakeSwitch, String uid) {
        // The uid is kept so that feebackSwitch can rebuild with the same user.
        this.uid = uid;
        String sdkVersion = XmlUtils.getXmlTagWithKey(context, "sdk_version");
        builder = new PgyerFeedbackManager.PgyerFeedbackBuilder()
                .setShakeInvoke(true)
                .setBarImmersive(true) //设置沉浸式状态栏
                .setDisplayType(PgyerFeedbackManager.TYPE.ACTIVITY_TYPE) //传入 TYPE.DIALOG_TYPE 使用 Dialog
                .setMoreParam("sdk版本号", sdkVersion)
                .setMoreParam("游戏名称", getAppName(context))
                .setMoreParam("游戏包名", getPackageName(context))
                .setMoreParam("游戏版本号", getVersionCode(context) + "")
                .setMoreParam("网盟标识", ChannelUtils.getChannal(context))
                .setMoreParam("映射app_id", SdkUtils.getAppId(context));
        if (!TextUtils.isEmpty(uid)) {
            builder.setMoreParam("用户uid", uid);
        }

        // setShakeInvoke is always true, so the switch only changes the shaking threshold.
        if (shakeSwitch) {
            builder.setShakingThreshold(1000);  //摇一摇
        } else {
            builder.setShakingThreshold(95000);//设置大值关闭摇一摇
        }


        builder.builder().register();
        // The switch is saved through mContext, not the context argument, so it depends on
        // register having set that field.
        PreferenceUtil.putBoolean(this.mContext, SHAKE_SWITCH_KEY, shakeSwitch);
    }

    /**
     * 设置摇一摇开启或关闭
     */
    public void feebackSwitch(boolean shakeSwitch) {

        // Rebuilds and re-registers the whole feedback setup with the stored context and uid, then
        // saves the new switch.
        feebackByActivity(mContext, shakeSwitch, uid);
    }

    /**
     * 获取当前程序的名称
     */
    private synchronized String getAppName(Context context) {
        //获取packagemanager的实例
        try {
            // When the label is a literal rather than a resource, labelRes is 0 and getString
            // throws. The method then returns null, and that null is sent as the app name.
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前程序的版本号
     */
    private synchronized int getVersionCode(Context context) {
        //获取packagemanager的实例
        try {
            // Any failure returns 0, which is then sent as the version text "0".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取当前程序的包名
     */
    private synchronized String getPackageName(Context context) {
        //获取packagemanager的实例
        try {
            // This looks up the context's own package, so on success it returns that same package
            // name. On failure it returns null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
