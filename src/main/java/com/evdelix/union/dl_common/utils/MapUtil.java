/*
 * Copies a map into a TreeMap, so its keys iterate in natural String order.
 */
package com.evdelix.union.dl_common.utils;

import java.util.Map;
import java.util.TreeMap;

public class MapUtil {

    /**
     * 按key升序排列
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        return new TreeMap<>(map);
    }
}
