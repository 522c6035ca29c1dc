// Stand-in for the maker's analytics library's internal logger (not served by any registry).
package com.huawei.hianalytics.g;

import android.util.Log;

public final class b {
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }
}
