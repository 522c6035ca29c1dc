/*
 * Delivers each message on the given looper, passing its obj back to the monitor as the listener
 * to notify.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BatteryHandler extends Handler {

  public final BatteryMonitor batteryMonitor;

  public BatteryHandler(BatteryMonitor monitor, Looper looper) {
    super(looper);
    this.batteryMonitor = monitor;
  }

  @Override
  public void handleMessage(Message msg) {
    BatteryCallbacks listener = (BatteryCallbacks) msg.obj;
    batteryMonitor.notifyListener(listener);
  }
}
