// Stand-in for the maker's service-routing library (not served by any registry): the query's app and country.
package com.huawei.hms.framework.network.grs;

public final class GrsBaseInfo {
    public String appName;
    public String serCountry;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }
}
