// Stand-in for the maker's analytics library instance (not served by any registry): keeps the
// events it is given per report type, and on onReport hands them to the log and clears them.
package com.huawei.hianalytics.process;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class HiAnalyticsInstance {
    public final String tag;
    public final HiAnalyticsConfig operConf;
    public final HiAnalyticsConfig maintConf;
    /** Events not yet reported, as "type|eventId|params". */
    public final List<String> pending = new ArrayList<>();
    /** Everything handed to the log by onReport, in order. */
    public final List<String> reported = new ArrayList<>();

    HiAnalyticsInstance(String tag, HiAnalyticsConfig operConf, HiAnalyticsConfig maintConf) {
        this.tag = tag;
        this.operConf = operConf;
        this.maintConf = maintConf;
    }

    public synchronized void onEvent(int type, String eventId, LinkedHashMap<String, String> params) {
        pending.add(type + "|" + eventId + "|" + params);
    }

    /**
     * The real SDK sends events of this type to its collection server, but this stub only logs
     * them and moves them to reported.
     */
    public synchronized void onReport(int type) {
        String prefix = type + "|";
        for (int i = 0; i < pending.size(); ) {
            String event = pending.get(i);
            if (event.startsWith(prefix)) {
                Log.i("HiAnalytics", tag + " report " + event);
                reported.add(event);
                pending.remove(i);
            } else {
                i++;
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private HiAnalyticsConfig operConf;
        private HiAnalyticsConfig maintConf;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOperConf(HiAnalyticsConfig config) {
            this.operConf = config;
            return this;
        }

        public Builder setMaintConf(HiAnalyticsConfig config) {
            this.maintConf = config;
            return this;
        }

        public HiAnalyticsInstance create(String tag) {
            HiAnalyticsInstance instance = new HiAnalyticsInstance(tag, operConf, maintConf);
            HiAnalyticsManager.register(tag, instance);
            return instance;
        }
    }
}
