/*
 * Collects image-kit call records and reports them through a HiAnalytics instance tagged
 * "imageKit". getInstance runs initialize on the shared object on every call. initialize either
 * reuses an existing tagged instance or, if the country code and analytics setting allow, starts a
 * GRS lookup whose GrsUrlCallback later builds and stores the instance. recordEvent queues events
 * under a lock, and reportAll sends and clears the queue once an instance exists. AnalyticsEvent
 * keeps one static map of common parameters that the setters fill and every event copies.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.hms.framework.network.grs.GrsApp;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImageAnalytics {
  public static ImageAnalytics instance = new ImageAnalytics();
  public boolean initialized = false;
  public Context context;
  public HiAnalyticsInstance analyticsInstance = null;
  public ArrayList<AnalyticsEvent> events = new ArrayList();
  public Lock lock = new ReentrantLock();

  public final void initialize() {
    // A missing context, an empty country code or reporting being off all leave initialized false,
    // so the next getInstance tries again.
    if (!this.initialized) {
      if (this.context == null) {
        Log.i("HWRender",
            Logger.getInstance().buildMessage("ImageAnalytics", "CoreBaseContext is null"));
      } else {
        Log.i("HWRender",
            Logger.getInstance().buildMessage("ImageAnalytics", "CoreBaseContext is not null"));
        this.analyticsInstance = HiAnalyticsManager.getInstanceByTag("imageKit");
        if (this.analyticsInstance == null) {
          // This defaults to 0 when the setting is absent, which outside "CN" means no reporting.
          int isReportData = Settings.Secure
              .getInt(this.context.getContentResolver(), "hw_app_analytics_state", 0);
          String countryCode = GrsApp.instance.getIssueCountryCode(this.context);
          if (TextUtils.isEmpty(countryCode)) {
            Log.w("HWRender",
                Logger.getInstance().buildMessage("ImageAnalytics", "Get countryCode fail"));
            return;
          }

          // For country "CN" reporting goes ahead whatever the setting; elsewhere only when the
          // setting is 1.
          if (!"CN".equals(countryCode) && isReportData != 1) {
            Log.w("HWRender",
                Logger.getInstance().buildMessage("ImageAnalytics", "No need to report"));
            return;
          }
          GrsBaseInfo info = new GrsBaseInfo();
          info.setAppName("imageKit");
          info.setSerCountry(countryCode);

          if (context == null) {
            throw new NullPointerException(
                "invalid init params for context is null or GrsBaseInfo instance is null Object.");
          } else {
            com.huawei.hms.framework.network.grs.e.a(info, this.context).a("com.huawei.hms.imageKit", "ROOT", new GrsUrlCallback(this, context));
          }
        }
        // This is set before the asynchronous callback runs, so analyticsInstance can stay null
        // for a while; reportAll then keeps the queue.
        this.initialized = true;
      }
    }
  }

  public static synchronized ImageAnalytics getInstance() {
    instance.initialize();
    return instance;
  }

  public void recordEvent(String dataName, int flag, long callTime, long costTime, String errMsg, int resultType, long delayTime) {
    if (dataName != null && !dataName.isEmpty()) {
      AnalyticsEvent e = new AnalyticsEvent(dataName);
      e.result = flag;
      e.resultType = resultType;
      e.callTime = callTime;
      e.costTime = costTime;
      e.ext = errMsg;
      e.delayTime = delayTime;
      // The lock lets recordEvent and reportAll run on different threads without losing or
      // double-sending events.
      this.lock.lock();

      try {
        this.events.add(e);
      } finally {
        this.lock.unlock();
      }

    } else {
      Log.w("HWRender", Logger.getInstance().buildMessage("ImageAnalytics", "dataName is null or empty"));
    }
  }

  public void reportAll() {
    if (this.analyticsInstance == null) {
      Log.w("HWRender", Logger.getInstance().buildMessage("ImageAnalytics", "HiAnalyticsInstance is null"));
    } else {
      this.lock.lock();

      try {
        for (AnalyticsEvent event : this.events) {
          // Each event is sent under both type 1 and type 0. Both types are flushed only after the
          // lock is released.
          this.analyticsInstance.onEvent(1, event.getEventId(), event.toMap());
          this.analyticsInstance.onEvent(0, event.getEventId(), event.toMap());
        }

        this.events.clear();
      } finally {
        this.lock.unlock();
      }

      this.analyticsInstance.onReport(1);
      this.analyticsInstance.onReport(0);
      Log.i("HWRender", Logger.getInstance().buildMessage("ImageAnalytics", "onReportAll finish!"));
    }
  }

  public static HiAnalyticsInstance getAnalyticsInstance(ImageAnalytics analytics) {
    return analytics.analyticsInstance;
  }

  public static HiAnalyticsInstance setAnalyticsInstance(ImageAnalytics analytics, HiAnalyticsInstance analyticsInstance) {
    analytics.analyticsInstance = analyticsInstance;
    return analyticsInstance;
  }

  public void setAppId(String appId) {
    // This goes into the shared map, so it appears in every event map built afterwards.
    AnalyticsEvent.commonParams.put("appid", appId);
  }

  public void setPackage(String packageName) {
    AnalyticsEvent.commonParams.put("package", packageName);
  }

  public void setCpAppVersion(String cpAppVersion) {
    AnalyticsEvent.commonParams.put("cpAppVersion", cpAppVersion);
  }

  public void setVersion(String version) {
    AnalyticsEvent.commonParams.put("version", version);
  }

  public static class AnalyticsEvent {
    public static LinkedHashMap<String, String> commonParams;
    public String apiName;
    public long result = 0L;
    public long costTime = 0L;
    public long callTime = 0L;
    public String ext = "";
    public int resultType = 0;
    public long delayTime = 0L;

    /**
     * Every construction rewrites the same three fixed entries into the shared map.
     */
    public AnalyticsEvent(String dataName) {
      this.apiName = dataName;
      commonParams.put("service", "imageKit");
      commonParams.put("subService", "imageRender");
      commonParams.put("kitVersion", "1.0.3.302");
    }

    public String getEventId() {
      return "60000";
    }

    public LinkedHashMap<String, String> toMap() {
      LinkedHashMap<String, String> map = new LinkedHashMap();

      // Common parameters come first, in insertion order. Per-event keys follow and would
      // overwrite a common key with the same name.
      for (Map.Entry<String, String> entry : commonParams.entrySet()) {
        String value = entry.getValue();
        map.put(entry.getKey(), value);
      }

      map.put("apiName", this.apiName);
      map.put("result", String.valueOf(this.result));
      map.put("resultType", String.valueOf(this.resultType));
      map.put("costTime", String.valueOf(this.costTime));
      map.put("callTime", String.valueOf(this.callTime));
      map.put("ext", this.ext);
      map.put("delayTime", String.valueOf(this.delayTime));
      return map;
    }

    static {
      commonParams = new LinkedHashMap();
    }
  }
}
