// Stand-in for the maker's service-routing library (not served by any registry). The URL of a
// service comes from a setting on this machine: the system property "grs.<service>.<key>"; with
// none set the lookup fails.
package com.huawei.hms.framework.network.grs;

import android.content.Context;

public final class e {
    public static final int NO_URL = -1;
    private final GrsBaseInfo info;

    private e(GrsBaseInfo info) {
        this.info = info;
    }

    public static e a(GrsBaseInfo info, Context context) {
        return new e(info);
    }

    public void a(String serviceName, String key, IQueryUrlCallBack callBack) {
        String url = System.getProperty("grs." + serviceName + "." + key);
        if (url == null || url.isEmpty()) {
            callBack.onCallBackFail(NO_URL);
        } else {
            callBack.onCallBackSuccess(url);
        }
    }
}
