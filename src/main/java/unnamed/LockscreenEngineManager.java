/*
 * Runs the lock screen engine through its lifetime. updateWallpaperView builds the UnlockView
 * engine, the sound helper, the accelerometer lookup and a connectivity and user-present receiver.
 * onManifestParsed then resumes the bitmap loader and attaches the battery and call listeners.
 * resumeEngine and pauseEngine switch the view engine and the sensor listener as the lock is shown
 * and hidden, and destroy tears everything down. sensorEnabled keeps sensor registration and
 * unregistration paired. pauseEngine, resumeEngine and setPaused dereference engine without a
 * check, so they need updateWallpaperView first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

/**
 * The main class for lockscreen framework
 *
 */
public class LockscreenEngineManager extends EngineManager {

    /**
     * Registered by updateWallpaperView for connectivity changes and user-present, and
     * unregistered in destroy.
     */
    public BroadcastReceiverBase receiver;
    public int state;

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Pause the animation; the flag is the frame driver's modify flag.
     */
    public void setPaused(boolean paused) {
        Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "The engine pause animation."));
        engine.viewEngine.pauseAnimation(paused);
    }

    /**
     * Set parameter and local parameter after parse manifest.
     */
    @Override
    public void onManifestParsed() {
        Logger.getInstance().info("EngineManager", Util.newBuilder("parseManifestEnd time = ").append(SystemClock.uptimeMillis()).toString());
        if (viewLoader != null) {
            ((BitmapManager) viewLoader).resume();
            // The listener comes from the view engine and may be null, in which case no battery
            // registration happens.
            batteryListener = engine.viewEngine.batteryMonitor;
            if (batteryListener != null ) {
                BatteryMonitor batteryHost = (BatteryMonitor) this.batteryObservable;
                // Register the battery receiver only once.
                if (batteryHost.context == null) {
                    // Setting context first marks the receiver as registered, so a second
                    // onManifestParsed only adds the listener.
                    batteryHost.context = context.getApplicationContext();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_POWER_CONNECTED);
                    filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                    filter.addAction(Intent.ACTION_BATTERY_LOW);
                    filter.addAction(Intent.ACTION_BATTERY_OKAY);
                    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    batteryHost.receiver = batteryHost.new BatteryReceiver();
                    batteryHost.context.registerReceiver(batteryHost.receiver, filter);
                }
                ((BatteryMonitor) this.batteryObservable).addListener(batteryListener);
            }
            callStatusListener = engine.viewEngine.smsMonitor;
            if (callStatusListener != null) {
                callAndMmsManager.attach(context);
                callAndMmsManager.addListener(callStatusListener);
            }
            engine.viewEngine.onDestroy();
        }
    }
    
    /**
     * Reload the wallpaper when a new one has been written.
     */
    public void checkWallpaper() {
        if (rootView == null) return;
        // The marker path is built from xmlPath and the name new_wallpaper. When the marker exists
        // and a wallpaper is loaded, the cached wallpaper path is evicted from the bitmap manager.
        File file = new File(Util.appendTwo(new StringBuilder(), xmlPath, "new_wallpaper"));
        if (file.exists() && wallpaperBitmap != null) {
            ViewBitmapLoader viewLoader2 = this.viewLoader;
            ((BitmapManager) viewLoader2).invalidate(this.wallpaperPath);
            // The marker is deleted after the eviction so the next check does not evict again. A
            // failed delete is only logged, and the next call repeats the eviction.
            boolean delete = file.delete();
            if (!delete) {
                Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "CheckWallpaper: Delete new_wallpaper failed!"));
            }
        }
    }

    /**
     * Release resources when the lock is hidden.
     */
    public void destroy() {
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException;
			// it is logged so the rest of the teardown still runs.
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Logger.getInstance().info("#####destory", Util.newBuilder("LockScreenEngineManager unregisterReceiver failed")
					   .append(e.getMessage()).toString());
			Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
		}
		
		Logger.getInstance().print(null, "Destruction in the manage.");
		
		if (viewLoader != null) {
			((BitmapManager) viewLoader).destroy();
			// Nulling the loader also makes a later onManifestParsed skip all listener setup.
			viewLoader = null;
		}

        // Cached callbacks get the engine before it is marked released and nulled below.
        for (ResultCallback layer: viewCache.values()) {
			layer.onResult(engine);
		}

		// sensorEnabled prevents a second unregister after pauseEngine has already removed the
		// listener.
		if (accelerometer != null && sensorEnabled) {
			sensorEnabled = false;
			sensorManager.unregisterListener(this);
		}
		
		if (vibrateHandler != null) {
			vibrateHandler.removeMessages(0);
			vibrateHandler = null;
		}
		
		if (engine != null) {
			ViewEngine viewEngine = engine.viewEngine;
			viewEngine.released = true;
			viewEngine.onPause();
			
			if (viewEngine.customView != null) {
				viewEngine.customView.release();
				viewEngine.customView = null;
			}
			
			// The time receiver is nulled only after a successful unregister. Any Throwable is
			// logged so the teardown continues.
			if (viewEngine.context != null && viewEngine.timeReceiver != null) {
				try {
					viewEngine.context.unregisterReceiver(viewEngine.timeReceiver);
					viewEngine.timeReceiver = null;
				} catch (Throwable e) {
					Log.w("HWRender", Logger.getInstance().buildMessage("EngineUtil", e.getMessage()));
				}
			}
			
			viewEngine.clearState();
			viewEngine.engineHost = null;
			Log.i("HWRender", Logger.getInstance().buildMessage("EngineUtil", "Engine is destroyed."));
			// After this point, pauseEngine, resumeEngine and setPaused would dereference a null
			// engine until updateWallpaperView creates a new one.
			engine = null;
		}
		
		if (soundUtil != null) {
			if (soundUtil.context != null) {
				SoundPool soundPool = soundUtil.soundPool;
				if (soundPool != null) {
					soundPool.release();
					soundUtil.soundPool = null;
				}
				soundUtil.soundIds.clear();
				soundUtil.soundIds = null;
				soundUtil.context = null;
			}
			soundUtil = null;
		}
		
		if (batteryObservable != null ) {
			((BatteryMonitor) batteryObservable).unregister();
			((BatteryMonitor) batteryObservable).removeListener(batteryListener);
		}
		
		if (callAndMmsManager != null) {
			callAndMmsManager.onDestroy();
			callAndMmsManager.removeListener(callStatusListener);
		}
		// Clearing rootView makes checkWallpaper return at once until a new root is set.
		rootView = null;
        Logger.getInstance().info("EngineManager", "Method onDestroy end");
    }

    /**
     * Stop the engine when the lock is hidden.
     */
    public void pauseEngine() {
        Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "The engine is pausing."));
		Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "The engine is pausing."));
		// Unlike destroy, nothing is released here: the view engine pauses, the accelerometer
		// listener is removed and queued handler messages are dropped.
		engine.viewEngine.onPause();
		
		if (accelerometer != null && sensorEnabled) {
			sensorEnabled = false;
			sensorManager.unregisterListener(this);
		}
		
		if (vibrateHandler != null) {
			vibrateHandler.removeMessages(0);
			vibrateHandler = null;
		}
    }

    /**
     * Active the engine when the lock is shown.
     */
    public void resumeEngine() {
        Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "The engine is resuming."));
		engine.viewEngine.onResume();
		Sensor accelerometer = this.accelerometer;
		
		// The flag keeps registration paired with pauseEngine and destroy, so repeated resumes
		// register the listener only once.
		if (accelerometer != null && !sensorEnabled) {
			sensorEnabled = true;
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
    }
    
    /**
     * Reset the lock screen.
     */
    public void updateWallpaperView(Context context) {
        Logger.getInstance().info("######engineEngineManager", "LockscerrnEngineManage updateWallpaperView");
        // The given context is wrapped and replaces the previous one. The engine is built on the
        // wrapper, while soundUtil and the sensor lookup use the raw context.
        this.context = new AppContextWrapper(context);
		this.engine = new UnlockView(this.context, this);
		this.soundUtil.init(context);
		// Shake detection: resumeEngine registers for the accelerometer. No axis is published
		// (null keys); the shake counter is.
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// accelerometer stays null when there is no sensor service or no such sensor, and
		// resumeEngine then never registers.
		this.accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.sensorKeys = new String[3];
		this.smoothedValues = new float[3];

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        this.receiver = new UserPresentReceiver(this);
        // A failed registration is logged and not rethrown, so the manager still starts without
        // the receiver. destroy's unregister then throws IllegalArgumentException, which it
        // catches.
        try {
            this.context.registerReceiver(this.receiver, filter);
        } catch (RuntimeException e) {
            Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
        } catch (Exception e) {
            Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
        }
    }

    /**
     * Unlocking the phone.
     */
    @Override
    public void onUnlock() {
        Logger.getInstance().info("EngineManager", "The LockScreen is unlocking.");
        Logger.getInstance().info("EngineManager", "Kit no need receive unlock message");
        Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "The LockScreen is unlocking."));
    }

    /**
     * Both static accessors return the same context field.
     */
    public static Context getAppContext(LockscreenEngineManager engineManager) {
        return engineManager.context;
    }
    
    public static Context getHostContext(LockscreenEngineManager engineManager) {
        return engineManager.context;
    }
}
