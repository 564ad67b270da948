/*
 * Acts as a single entry point that forwards each host analytics callback to the partner chosen by
 * the ANALYSIS_SDK_TYPE value "gdt", "baidu" or "uc". That value is read only in init, so before
 * init every use check is false and calls are dropped. Partners are built lazily by reflection
 * from their class names and cached in one field each. Only some callbacks reach each partner, and
 * Umeng is initialized in init whatever the type is.
 */
package com.evdelix.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_common_classes.protocol.IHostAnalysisProtocol;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.XmlUtils;

import java.lang.reflect.Constructor;

/**
 * 宿主数据统计的管理器
 */
public class HostAnalysisProxyImpl implements IHostAnalysisProtocol {
    private static final String ANALYSIS_SDK_TYPE = "ANALYSIS_SDK_TYPE";
    private static final String GDT = "gdt";
    private static final String UC = "uc";
    private static final String BAIDU = "baidu";

    /**
     * Null until init. Only an exact lowercase match of one of the three names selects a partner.
     */
    private String mAnalysisType;// 数据收集 供应商

    private static HostAnalysisProxyImpl mInstance;
    private IHostAnalysisPartners mGdtPartners;
    private IHostAnalysisPartners mUcPartners;
    private IHostAnalysisPartners mBaiduPartners;

    /**
     * Synchronized lazy creation. Every caller of newInstance shares the one instance, and with it
     * the partner type read by the first init.
     */
    public static synchronized HostAnalysisProxyImpl newInstance() {
        if (mInstance == null) {
            mInstance = new HostAnalysisProxyImpl();
        }
        return mInstance;
    }

    @Override
    public void init(Context context) {
        mAnalysisType = XmlUtils.getXmlTagWithKey(context, ANALYSIS_SDK_TYPE);

        // The type equals at most one name, so at most one partner branch runs. Any exception from
        // it, such as a failed reflective build, is printed and swallowed.
        try {
            if (useGdtSdk()) {
                getGdtPartners().init(context);
            }

            if (useBaiduSdk()) {
                getBaiduPartners().init(context);
            }

            if (useUcSdk()) {
                getUcPartners().init(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so Umeng is initialized even when partner setup throws.
        UmengProxyImpl.newInstance().init(context);
    }

    @Override
    public void active(Context context, boolean... switches) {
        try {
            // Baidu is not given the activation call.
            if (useGdtSdk()) {
                getGdtPartners().active(context, switches);
            }
            if (useUcSdk()) {
                getUcPartners().active(context, switches);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void register(String... args) {
        try {
            if (useGdtSdk()) {
                getGdtPartners().register(args);
            }

            if (useBaiduSdk()) {
                getBaiduPartners().register(args);
            }

            if (useUcSdk()) {
                getUcPartners().register(args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(String... args) {

    }

    @Override
    public void onPause(Activity activity) {
        try {
            // Only GDT gets onPause, and onResume goes to GDT and Baidu. Both partners' lifecycle
            // hooks are currently empty.
            if (useGdtSdk()) {
                getGdtPartners().onPause(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        try {
            if (useGdtSdk()) {
                getGdtPartners().onResume(activity);
            }

            if (useBaiduSdk()) {
                getBaiduPartners().onResume(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void payComplete(PayInfo payInfo, UnionUserInfo userInfo) {
        try {
            if (useGdtSdk()) {
                getGdtPartners().payComplete(payInfo, userInfo);
            }

            if (useBaiduSdk()) {
                getBaiduPartners().payComplete(payInfo, userInfo);
            }

            if (useUcSdk()) {
                getUcPartners().payComplete(payInfo, userInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createRole() {
        // There is no try here, or in upgrade, onExit and onRequestPermissionsResult, so a
        // partner's exception reaches the caller.
        if (useUcSdk()) {
            getUcPartners().createRole();
        }
    }

    @Override
    public void upgrade(int level) {
        // The same level goes to UC and then to GDT, and GDT reads it as a protocol code.
        if (useUcSdk()) {
            getUcPartners().upgrade(level);
        }

        if (useGdtSdk()) {
            getGdtPartners().upgrade(level);
        }
    }

    @Override
    public void onExit() {
        if (useUcSdk()) {
            getUcPartners().onExit();
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults) {
        if (useBaiduSdk()){
            getBaiduPartners().onRequestPermissionsResult(ac,requestCode,permissions,grantResults);
        }
    }

    public boolean useGdtSdk() {
        return GDT.equals(mAnalysisType);
    }

    public boolean useUcSdk() {
        return UC.equals(mAnalysisType);
    }

    public boolean useBaiduSdk() {
        return BAIDU.equals(mAnalysisType);
    }

    public enum AnalysisType {
        GDT,
        BAIDU,
        UC,
    }

    /**
     * Loads the named class and calls its public no-argument constructor. Any failure, such as a
     * missing class, no such constructor or a failed cast, is logged and returns null. An
     * unrecognized type also returns null.
     */
    public static IHostAnalysisPartners productPartners(AnalysisType type) {
        IHostAnalysisPartners iPartners = null;
        if (type == AnalysisType.GDT) {
            try {
                Class clazz = Class.forName("com.evdelix.plugin_core.common.analysis.GdtHostPartners");
                Constructor constructor = clazz.getConstructor();
                iPartners = (IHostAnalysisPartners) constructor.newInstance();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        } else if (type == AnalysisType.UC) {
            try {
                Class clazz = Class.forName("com.evdelix.plugin_core.common.analysis.UcHostPartners");
                Constructor constructor = clazz.getConstructor();
                iPartners = (IHostAnalysisPartners) constructor.newInstance();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        } else if (type == AnalysisType.BAIDU) {
            try {
                Class clazz = Class.forName("com.evdelix.plugin_core.common.analysis.BaiduHostPartners");
                Constructor constructor = clazz.getConstructor();
                iPartners = (IHostAnalysisPartners) constructor.newInstance();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        }

        return iPartners;
    }

    /**
     * A null result from productPartners is not cached, so each call retries the reflection. The
     * forwarding call on null then throws a NullPointerException, and only the callers wrapped in
     * try catch it.
     */
    public IHostAnalysisPartners getGdtPartners() {
        if (mGdtPartners == null) {
            mGdtPartners = productPartners(AnalysisType.GDT);
        }
        return mGdtPartners;
    }

    private IHostAnalysisPartners getBaiduPartners() {
        if (mBaiduPartners == null) {
            mBaiduPartners = productPartners(AnalysisType.BAIDU);
        }
        return mBaiduPartners;
    }

    private IHostAnalysisPartners getUcPartners() {
        if (mUcPartners == null) {
            mUcPartners = productPartners(AnalysisType.UC);
        }
        return mUcPartners;
    }

}
