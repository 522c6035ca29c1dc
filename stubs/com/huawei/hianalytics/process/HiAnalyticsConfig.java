// Stand-in for the maker's analytics library config (not served by any registry): holds the collect URL.
package com.huawei.hianalytics.process;

public final class HiAnalyticsConfig {
    public final String collectUrl;

    HiAnalyticsConfig(String collectUrl) {
        this.collectUrl = collectUrl;
    }

    public static final class Builder {
        private String collectUrl;

        public Builder setCollectURL(String url) {
            this.collectUrl = url;
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig(collectUrl);
        }
    }
}
