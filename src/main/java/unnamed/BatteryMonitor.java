/*
 * Turns battery-change intents into a state code and a level, and pushes them to registered
 * listeners on the main thread. Intents come from register(), which reads the current sticky
 * battery intent, or from BatteryReceiver. handleBatteryIntent posts one message per listener, but
 * only when a value changed. Each delivery then re-checks membership and applies the values held
 * at that moment.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashSet;

public class BatteryMonitor implements BatteryObservable {

  public static BatteryMonitor instance;
  public Context context;
  public HashSet<BatteryCallbacks> listeners = new HashSet();
  public Handler handler;
  public BatteryReceiver receiver;
  /**
   * These defaults, state 0 and level 100, apply until the first intent is read.
   */
  public int batteryStatus = 0;
  public int batteryLevel = 100;

  /**
   * A new listener gets an update at once, even before any intent was read.
   */
  public synchronized void addListener(BatteryCallbacks observer) {
    this.listeners.add(observer);
    this.sendUpdate(observer);
  }

  public synchronized void removeListener(BatteryCallbacks observer) {
    this.listeners.remove(observer);
  }

  public void handleBatteryIntent(Intent intent) {
    if (intent != null) {
      try {
        // Status 2 or 5 counts as charging. A missing extra gives -1, which does not.
        int status = intent.getIntExtra("status", -1);
        boolean charging = status == 2 || status == 5;
        int level = intent.getIntExtra("level", -1);
        // Charging at 100 gives 3 and charging at 60 gives 1. Not charging at 10 gives 2, and not
        // charging at 40 gives 0. A missing level (-1) while not charging is also under 15 and
        // gives 2, but the stored level stays unchanged.
        int state = -1;
        if (charging) {
          if (level == 100) {
            state = 3;
          } else {
            state = 1;
          }
        } else if (level < 15) {
          state = 2;
        } else {
          state = 0;
        }

        boolean changed = false;
        if (state != -1 && this.batteryStatus != state) {
          this.batteryStatus = state;
          changed = true;
        }

        if (level != -1 && this.batteryLevel != level) {
          this.batteryLevel = level;
          changed = true;
        }

        if (changed) {
          this.notifyAllListeners();
        }

      } catch (Exception e) {
        Log.e("HWRender",
            Logger.getInstance().buildMessage("DefaultBattery", "Exception:" + e.getMessage()));
      }
    }
  }

  public static synchronized BatteryMonitor getInstance() {
    if (instance == null) {
      instance = new BatteryMonitor();
    }

    return instance;
  }

  public void register() {
    IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
    if (this.context != null) {
      // With a null receiver this only returns the current sticky battery intent and registers
      // nothing, so it is a one-shot read.
      Intent intent = this.context.registerReceiver(null, filter);
      if (intent != null) {
        this.handleBatteryIntent(intent);
      }
    }
  }

  /**
   * Clears listeners and drops the handler. sendUpdate recreates the handler on its next use.
   * The receiver and the handler may not exist yet.
   */
  public synchronized void unregister() {
    if (this.context != null) {
      if (this.receiver != null) {
        this.context.unregisterReceiver(this.receiver);
        this.receiver = null;
      }
      this.listeners.clear();
      this.context = null;
      if (this.handler != null) {
        this.handler.removeMessages(0);
      }
      this.handler = null;
    }
  }

  /**
   * The handler is created on first use on the main looper, so listeners are always called there.
   * hasMessages with the observer as token skips the post while that listener's update is still
   * queued. One pending message is enough because delivery reads the current values.
   */
  public final synchronized void sendUpdate(BatteryCallbacks observer) {
    if (this.handler == null) {
      this.handler = new BatteryHandler(this, Looper.getMainLooper());
    }

    if (!this.handler.hasMessages(0, observer)) {
      Message m = Message.obtain();
      m.what = 0;
      m.obj = observer;
      this.handler.sendMessage(m);
    }
  }

  public final void notifyAllListeners() {
    synchronized (this) {
      // The loop holds the lock, so add or remove cannot change the set mid-iteration.
      for (BatteryCallbacks observer : this.listeners) {
        this.sendUpdate(observer);
      }

    }
  }

  /**
   * Runs on the handler's looper, and listeners removed after posting are skipped. Every listener
   * must be a BatteryStateTracker or the cast throws.
   */
  public final void notifyListener(BatteryCallbacks observer) {
    synchronized (this) {
      if (this.listeners.contains(observer)) {
        BatteryStateTracker tracker = (BatteryStateTracker) observer;
        tracker.setState(this.batteryStatus);
        tracker.store.setVariable("battery_level", "" + this.batteryLevel);
      }

    }
  }

  class BatteryReceiver extends BroadcastReceiverBase {

    @Override
    public void handleReceive(Context context, Intent intent) {
      if (intent != null) {
        // Any other action makes register() re-read the sticky intent.
        if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
          BatteryMonitor.this.handleBatteryIntent(intent);
        } else {
          BatteryMonitor.this.register();
        }
      }
    }

    public BatteryReceiver() {
    }
  }
}
