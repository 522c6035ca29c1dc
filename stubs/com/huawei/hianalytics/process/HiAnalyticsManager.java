// Stand-in for the maker's analytics manager (not served by any registry): finds the instance a
// Builder created by its tag.
package com.huawei.hianalytics.process;

import java.util.concurrent.ConcurrentHashMap;

public final class HiAnalyticsManager {
    private static final ConcurrentHashMap<String, HiAnalyticsInstance> INSTANCES = new ConcurrentHashMap<>();

    static void register(String tag, HiAnalyticsInstance instance) {
        INSTANCES.put(tag, instance);
    }

    public static HiAnalyticsInstance getInstanceByTag(String tag) {
        return tag == null ? null : INSTANCES.get(tag);
    }
}
