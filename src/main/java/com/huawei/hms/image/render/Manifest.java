/*
 * Groups permission name strings as constants inside a nested permission class.
 */
package com.huawei.hms.image.render;

public final class Manifest {
    public static final class permission {
        public static final String SENDUNLOCKED_IMAGEKIT = "com.huawei.renderengine.SENDUNLOCKED_IMAGEKIT";

        public static final String lockscreenEngineUnlock = "com.huawei.renderengine.lockscreenEngineUnlock";
    }
}
