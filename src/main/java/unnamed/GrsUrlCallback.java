package unnamed;

import android.content.Context;

import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hms.framework.network.grs.IQueryUrlCallBack;

/**
 * Receives the collect URL lookup result and builds the analytics instance stored on
 * ImageAnalytics.
 */
public class GrsUrlCallback implements IQueryUrlCallBack {

    // The ImageAnalytics object and the context
    public final ImageAnalytics owner;
    public final Context context;

    // Constructor to initialize the object
    public GrsUrlCallback(ImageAnalytics owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    // Called when the callback fails
    @Override
    public void onCallBackFail(int code) {
        // On failure it only logs. The owner's instance is left unchanged, so reportAll keeps
        // skipping while it is null.
        Logger.getInstance().info("GRS", "get GRS url CallBack fail");
    }

    // Called when the callback succeeds
    @Override
    public void onCallBackSuccess(String collectUrl) {
        // Create the two HiAnalyticsConfig objects
        HiAnalyticsConfig operConfig = new HiAnalyticsConfig.Builder().setCollectURL(collectUrl).build();
        // The two configs are built separately but from identical settings, so both point at the
        // same URL.
        HiAnalyticsConfig maintConfig = new HiAnalyticsConfig.Builder().setCollectURL(collectUrl).build();

        // Set the HiAnalyticsInstance
        ImageAnalytics.setAnalyticsInstance(owner,
                new HiAnalyticsInstance.Builder(context).setOperConf(operConfig).setMaintConf(maintConfig).create("imageKit"));

        // Log the result
        if (ImageAnalytics.getAnalyticsInstance(owner) == null) {
            Logger.getInstance().info("ImageAnalytics", "mHiAnalyticsInstance==");
        } else {
            Logger.getInstance().info("ImageAnalytics",
                    "mHiAnalyticsInstance==" + ImageAnalytics.getAnalyticsInstance(owner).hashCode());
        }
    }
}
