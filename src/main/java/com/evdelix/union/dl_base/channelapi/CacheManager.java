/*
 * Maps a channel uid to its zeus user id in shared preferences, using the common context from
 * UnionSDKManager.
 */
package com.evdelix.union.dl_base.channelapi;

import com.evdelix.union.dl_base.utils.SPUtil;
import com.evdelix.union.dl_common.common.UnionSDKManager;

/**
 * 按渠道uid缓存 zeus_user_id
 */
public class CacheManager {

    /**
     * For uid 123 the key is zeus_user_id_123. Saving again for the same uid overwrites the value.
     */
    private static final String ZEUS_USER_ID = "zeus_user_id_";

    public static void saveZeusCacheData(String uid, String zeusUserId) {
        SPUtil.putString(UnionSDKManager.getInstance().getCommonContext(), ZEUS_USER_ID + uid, zeusUserId);
    }

    public static String getCacheZeusUserId(String uid) {
        return SPUtil.getString(UnionSDKManager.getInstance().getCommonContext(), ZEUS_USER_ID + uid);
    }
}
