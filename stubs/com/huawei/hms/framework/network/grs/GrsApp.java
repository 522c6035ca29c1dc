// Stand-in for the maker's service-routing library (not served by any registry): the issue
// country code comes from the context's locale.
package com.huawei.hms.framework.network.grs;

import android.content.Context;

public final class GrsApp {
    public static GrsApp instance = new GrsApp();

    public String getIssueCountryCode(Context context) {
        if (context == null) {
            return "";
        }
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
