/*
 * Holds one process-wide map from namespace to key-value map, reached through the single instance.
 * The synchronized methods keep every read and write on it serialized.
 */
package org.prineno.apps.sc.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用范围（app.NS）的缓存值，全部页面共用一份；规则与页面范围（view.NS）相同
 */
public class PrineNoCache {

    private static final PrineNoCache instance = new PrineNoCache();

    private final Map<String, Map<String, String>> nameSpaceMap = new HashMap<>();

    public static PrineNoCache getInstance() {
        return instance;
    }

    /**
     * 命名空间或键不存在时返回 ""
     */
    public synchronized String getAppGlobalValue(String key, String nameSpace) {
        Map<String, String> values = nameSpaceMap.get(nameSpace);
        return null != values && values.containsKey(key) ? values.get(key) : "";
    }

    /**
     * 新命名空间按原值保存；已有命名空间中空值或 null 删除该键
     */
    public synchronized void setAppGlobalValue(String key, String value, String nameSpace) {
        // Example: setting k to "" in a namespace not seen before stores "", while the same call
        // on an existing namespace removes k. A null value in a new namespace is stored as null
        // and read back as null.
        Map<String, String> values = nameSpaceMap.get(nameSpace);
        if (null == values) {
            values = new HashMap<>();
            values.put(key, value);
            nameSpaceMap.put(nameSpace, values);
        } else if (null != value && value.length() > 0) {
            values.put(key, value);
        } else {
            values.remove(key);
        }
    }
}
