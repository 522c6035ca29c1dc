/*
 * Feeds system input into a view engine's variable store and carries out the engine's requests for
 * sound, vibration, bitmaps and intents. Sensor events are written to the variables named in
 * sensorKeys, smoothed unless the sensor is a gyroscope, and strong readings bump a "shake"
 * counter and may schedule a delayed vibration. After the manifest is parsed, the engine's battery
 * and call/message monitors are registered with shared singleton observables. loadView and
 * loadViewAsync set loading policies, load the layout only while rootView is null and create a
 * "loaded" marker file.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 负责调度viewEngine：接收系统输入（传感器、电池、短信等）并传递至viewEngine
 */
@TargetApi(16)
public class EngineManager extends EngineHost implements ActivityRef, SensorEventListener {
    public Context context;
    /**
     * Host of the view engine; the sensor and intent callbacks do nothing while it is null, but
     * onManifestParsed, loadView and scheduleVibration dereference it directly.
     */
    public UnlockView engine;
    /**
     * Root of the loaded layout; while it is non-null both load methods skip loading and return
     * null.
     */
    public View rootView = null;
    public String xmlPath;
    public HashMap<String, ResultCallback> viewCache = new HashMap();
    public BatteryObservable batteryObservable;
    public SoundPlayer soundUtil;
    /**
     * Cast to BitmapManager or EngineBitmapManager where used; while it is null, views, bitmaps
     * and the manifest follow-up are all skipped.
     */
    public ViewBitmapLoader viewLoader;
    public String wallpaperPath;
    public String pendingPath;
    public float wallpaperScale;
    public boolean soundReady = false;
    public BitmapSource wallpaperBitmap;
    public ServiceComponent callAndMmsManager;
    public BatteryCallbacks batteryListener;
    public CallStatusListener callStatusListener;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Variable names for the x, y and z values; three entries are read, and a null entry leaves
     * that axis unpublished.
     */
    public String[] sensorKeys;
    /**
     * Running low-pass value per axis, kept between events and used only for sensors other than
     * the gyroscope.
     */
    public float[] smoothedValues;
    /**
     * Uptime in milliseconds of the last counted shake, used in onSensorChanged to decide when the
     * shake has ended.
     */
    public long lastShakeTime;
    /**
     * True while a shake is in progress; further strong readings are not counted until it clears.
     */
    public boolean shakeDetected;
    public Handler vibrateHandler;
    public boolean sensorEnabled;
    public IntentHandler intentHandler;
    public String param;
    public boolean recording;

    public EngineManager() {
        // Collaborators come from getInstance, so listeners registered later are added to shared
        // objects rather than per-manager ones.
        this.batteryObservable = BatteryMonitor.getInstance();
        this.soundUtil = SoundPlayer.getInstance();
        this.callAndMmsManager = CallAndMmsManager.getInstance();
        Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "InitDefaultContentProvider"));
    }

    public BitmapSource playSound(String path, float volume, int loopType, String sound, String weather) {
        ElementState state = new ElementState();
        state.tag = sound;
        state.label = weather;
        // Packs the two labels into an ElementState and asks playSoundInternal, with a fixed 3 as
        // its third argument, for a BitmapSource; the result is null without a viewLoader.
        return this.playSoundInternal(path, volume, 3, loopType, state);
    }
    /**
     * 预加载声音并设置加载状态
     * @param resourceId 声音文件路径
     */
    public void preloadSound(String resourceId) {
        if (this.soundUtil != null) {
            // Loads through the SoundPool at priority 1 and stores the returned sound id under the
            // path, so playSoundFile can reuse it without loading again.
            this.soundUtil.soundIds.put(resourceId, this.soundUtil.getSoundPool().load(resourceId, 1));
        }

        // The ready flag is raised even when no SoundPlayer exists and nothing was loaded.
        this.soundReady = true;
    }
    /**
     * 传感器回调：将三个轴的数值写入变量（非陀螺仪时做平滑处理），并检测摇晃
     * @param sensorEvent 本次传感器事件
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (this.engine != null) {
            try {
                int i;
                for (i = 0; i < 3; ++i) {
                    if (this.sensorKeys[i] != null) {
                        // Type 4 is Sensor.TYPE_GYROSCOPE, whose raw values are published
                        // unsmoothed.
                        if (this.accelerometer.getType() == 4) {
                            this.engine.viewEngine.variables.setValue(this.sensorKeys[i], String.valueOf(sensorEvent.values[i]));
                        } else {
                            // Low-pass filter keeping 85% of the old value: starting from 0, two
                            // readings of 10 give 1.5, then 2.775.
                            this.smoothedValues[i] = 0.85F * this.smoothedValues[i] + 0.15F * sensorEvent.values[i];
                            this.engine.viewEngine.variables.setValue(this.sensorKeys[i], String.valueOf(this.smoothedValues[i]));
                        }
                    }
                }
                // A shake needs any axis beyond 17 in magnitude; the raw values are tested, not
                // the smoothed ones.
                if (!(Math.abs(sensorEvent.values[0]) > 17.0F) && !(Math.abs(sensorEvent.values[1]) > 17.0F) && !(Math.abs(sensorEvent.values[2]) > 17.0F)) {
                    // Quiet readings end the shake only once more than 1000 ms have passed since
                    // it was counted, so one jolt spread over several events counts once.
                    if (Math.abs(SystemClock.uptimeMillis() - this.lastShakeTime) > 1000L) {
                        this.shakeDetected = false;
                    }
                } else if (!this.shakeDetected) {

                    String sensorValue = this.engine.viewEngine.variables.getValue("shake");

                    // A missing or empty counter starts from 0, so the first shake stores 1.
                    if (sensorValue == null || sensorValue.isEmpty()) {
                        sensorValue = "0";
                    }
                    i = Integer.parseInt(sensorValue) + 1;
                    this.engine.viewEngine.variables.setValue("shake", "" + i);

                    this.scheduleVibration();
                    this.shakeDetected = true;
                    // Recorded after counting so the 1000 ms quiet window runs from this shake.
                    this.lastShakeTime = SystemClock.uptimeMillis();
                }
            } catch (Throwable e) {
                // Any failure, such as a non-integer counter, is only logged, and later events are
                // handled as usual.
                Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
            }

        }
    }

    /**
     * Resumes the bitmap manager, then hooks the engine's battery and call/message monitors to the
     * shared observables; with no viewLoader it returns before attaching anything.
     */
    @Override
    public void onManifestParsed() {
        Logger.getInstance().info("EngineManager", "parseManifestEnd time = " + SystemClock.uptimeMillis());
        if (this.viewLoader == null) {
            return;
        }
        ((BitmapManager) this.viewLoader).resume();
        if ((this.batteryListener = this.engine.viewEngine.batteryMonitor) != null) {
            BatteryMonitor monitor = (BatteryMonitor) this.batteryObservable;
            // 首次使用时注册电池状态广播
            if (monitor.context == null) {
                // Using the application context here also marks the shared monitor as registered,
                // so later calls skip this block.
                monitor.context = this.context.getApplicationContext();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
                filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
                filter.addAction("android.intent.action.BATTERY_LOW");
                filter.addAction("android.intent.action.BATTERY_OKAY");
                filter.addAction("android.intent.action.BATTERY_CHANGED");
                monitor.receiver = monitor.new BatteryReceiver();
                monitor.context.registerReceiver(monitor.receiver, filter);
            }
            ((BatteryMonitor) this.batteryObservable).addListener(this.batteryListener);
        }

        if ((this.callStatusListener = this.engine.viewEngine.smsMonitor) != null) {
            this.callAndMmsManager.attach(this.context);
            this.callAndMmsManager.addListener(this.callStatusListener);
        }

        this.engine.viewEngine.onDestroy();
    }

    /**
     * The info flag picks the path: true loads synchronously with policies 0 to 4 and resets them
     * afterwards, false defers to loadViewAsync with the same bounds. A null holder comes back
     * when a view is already loaded or there is no viewLoader.
     */
    public UnlockView.ViewHolder loadView(String xmlFilePath, Object info) {
        if ((Boolean) info) {
            Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "LoadView start"));
            Logger.getInstance().info("EngineManager", "XmlPath = " + xmlFilePath + ", MinForceLoad = " + 0 + ", MaxForLoad = " + 4);
            this.xmlPath = xmlFilePath;
            UnlockView.ViewHolder viewHolder = null;
            if (this.rootView == null && this.viewLoader != null) {
                ((BitmapManager) this.viewLoader).setMinPolicy(0);
                ((BitmapManager) this.viewLoader).setPolicy(4);
                viewHolder = this.engine.viewEngine.loadView(xmlFilePath);
                ((BitmapManager) this.viewLoader).resetPolicy();
                // Only a load with a view is cached and marked; a null view leaves rootView unset
                // so a later call can load again.
                if (viewHolder.view != null) {
                    this.rootView = viewHolder.view;
                    // The marker path is built by Util.join from the XML path and "loaded";
                    // failure to create it is logged and the load still stands.
                    File file = new File(Util.join(xmlFilePath, "loaded"));

                    try {
                        FileUtil.ensureFile(file);
                    } catch (IOException e) {
                        Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
                    }
                }
            }
            Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "LoadView end"));
            return viewHolder;
        }
        return this.loadViewAsync(xmlFilePath, 0, 4);

    }

    /**
     * Resolves the intent through ThemeUtils and either starts it from the context or hands it to
     * the handler, which must be an EngineCallback. Any failure is logged; nothing happens without
     * an engine.
     */
    public void handleIntent(Intent intent) {
        try {
            if (this.engine == null) {
                return;
            }
            if (this.intentHandler == null) {
                this.context.startActivity(ThemeUtils.resolveIntent(intent));
            } else {
                ((EngineCallback) this.intentHandler).onUnlockIntent(ThemeUtils.resolveIntent(intent));
            }
        } catch (Throwable t) {
            Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", t.getMessage()));
        }
    }

    /**
     * Synchronized on this manager, so two concurrent loads cannot both see rootView as null and
     * load twice. The policies set here are not reset after the call.
     */
    public UnlockView.ViewHolder loadViewAsync(String xmlPath, int mingLoad, int maxLoad) {
        synchronized (this) {
            Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "LoadViewAsync start"));
            Logger.getInstance().info("EngineManager", "LoadViewAsync-, XmlPath == " + xmlPath + " MinForceLoad == " + mingLoad + " MaxForLoad == " + maxLoad);
            this.xmlPath = xmlPath;
            UnlockView.ViewHolder result = null;
            if (this.rootView == null && this.viewLoader != null) {
                ((BitmapManager) this.viewLoader).setMinPolicy(mingLoad);
                ((BitmapManager) this.viewLoader).setPolicy(maxLoad);
                // The parse-end callback is ignored; the result is taken from the returned holder.
                EmptyParseListener emptyListener = new EmptyParseListener();
                result = this.engine.viewEngine.loadViewAsync(xmlPath, emptyListener);
                if (result.view != null) {
                    this.rootView = result.view;
                    // Here the marker path is the XML path with "loaded" appended directly.
                    File file = new File(xmlPath + "loaded");
                    try {
                        FileUtil.ensureFile(file);
                    } catch (IOException e) {
                        Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
                    }
                }
            }
            Log.i("HWRender", Logger.getInstance().buildMessage("EngineManager", "LoadViewAsync end"));
            return result;
        }
    }

    /**
     * looping loops forever (SoundPool loop -1); otherwise the sound plays once. keepCurrent
     * lets the new sound overlap; without it the tracked stream is stopped first. A missing file
     * or disabled sound plays nothing.
     */
    public void playSoundFile(String pathString, float volume, boolean looping, boolean keepCurrent) {
        if (this.soundUtil != null) {
            if (!this.soundUtil.isEnabled()) {
                return;
            }
            File file = new File(pathString);
            if (!file.exists()) {
                Logger logger = Logger.getInstance();
                StringBuilder message = new StringBuilder();
                message.append("playSound,path(").append(pathString).append(") is not exist");
                logger.print(null, message.toString());
                return;
            }

            // 非叠加播放时先停止当前声音
            if (!keepCurrent && this.soundUtil.streamId != 0) {
                this.soundUtil.getSoundPool().stop(this.soundUtil.streamId);
                this.soundUtil.streamId = 0;
            }
            // SoundPool takes -1 as loop forever and 0 as play once.
            int loop = looping ? -1 : 0;
            Integer soundId = this.soundUtil.soundIds.get(pathString);
            // A path never preloaded is loaded here on first play and its id read back from the
            // same map.
            if (soundId == null) {
                this.soundUtil.loadSound(pathString);
                soundId = this.soundUtil.soundIds.get(pathString);
            }

            // Same volume for left and right, priority 0, normal rate; the stream id is kept so
            // the next non-overlapping call can stop it.
            this.soundUtil.streamId = this.soundUtil.getSoundPool().play(soundId, volume, volume, 0, loop, 1.0F);
        }

    }

    /**
     * Unlike handleIntent, a present handler receives the intent unresolved, and only
     * ActivityNotFoundException is caught, so other exceptions reach the caller.
     */
    public void startIntent(Intent intent) {
        if (this.engine != null) {
            try {
                if (this.intentHandler != null) {
                    this.intentHandler.handleIntent(intent);
                } else {
                    this.context.startActivity(ThemeUtils.resolveIntent(intent));
                }

            } catch (ActivityNotFoundException e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
            }
        }
    }

    public void vibrate(long millis) {
        // Vibrates only while the SoundPlayer is enabled; "vibrator" is the
        // Context.VIBRATOR_SERVICE name, and service errors are logged.
        if (this.soundUtil != null && this.soundUtil.enabled) {
            if (this.soundUtil.context != null) {
                try {
                    ((Vibrator) this.soundUtil.context.getSystemService("vibrator")).vibrate(millis);
                } catch (Exception e) {
                    Log.e("HWRender", Logger.getInstance().buildMessage("DefaultSoundVibrateUtil", "Exception:" + e.getMessage()));
                }
            }
        }
    }

    public BitmapSource playSoundInternal(String pathString, float volume, int playbackSpeed, int loopType, ElementState state) {
        // Passes all arguments to the bitmap manager's loadBitmap and returns its BitmapSource, or
        // null without a viewLoader.
        return this.viewLoader != null ? ((EngineBitmapManager) this.viewLoader).loadBitmap(pathString, volume, playbackSpeed, loopType, state) : null;
    }

    public void onLoadMessage(String message) {
    }

    @Override
    public void onUnlock() {
        // Only logs; unlocking needs no work here.
        Logger.getInstance().info("EngineManager", "The LockScreen is unlocking.");
        Logger.getInstance().info("EngineManager", "Kit no need receive unlock message");
    }

    public void onLoadProgress(int progrsss) {
    }

    /**
     * Path and scale are stored even without a viewLoader, and wallpaperBitmap is then left
     * unchanged.
     */
    public void setWallpaperPath(String wallpaperPath, float wallpaperScale) {
        this.wallpaperPath = wallpaperPath;
        this.wallpaperScale = wallpaperScale;
        if (this.viewLoader != null) {
            // The wallpaper uses fixed arguments 3 and 0 and a blank ElementState.
            this.wallpaperBitmap = ((EngineBitmapManager) this.viewLoader).loadBitmap(this.wallpaperPath, this.wallpaperScale, 3, 0, new ElementState());
        }

    }

    public SoundPlayer getSoundUtil() {
        return this.soundUtil;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void scheduleVibration() {
        // Vibration is scheduled only when "sensor_vibrate" parses to exactly 1; a missing
        // variable makes Float.valueOf throw to the caller.
        boolean vibrateEnabled = Float.valueOf(this.engine.viewEngine.variables.getValue("sensor_vibrate")) == 1.0F;
        if (vibrateEnabled) {
            if (this.vibrateHandler == null) {
                // Created lazily on the engine's main looper and reused afterwards.
                this.vibrateHandler = new VibrateHandler(this, this.engine.viewEngine.mainLooper);
            }

            // The delay is truncated to whole milliseconds, so "250.7" gives 250.
            long delay = Float.valueOf(this.engine.viewEngine.variables.getValue("vibrate_delay")).longValue();

            // Dropping any pending message means quick repeated shakes give one vibration, timed
            // from the last.
            this.vibrateHandler.removeMessages(0);
            this.vibrateHandler.sendEmptyMessageDelayed(0, delay);
        }

    }

    /**
     * Parse listener that does nothing, for callers that only need the returned holder.
     */
    static class EmptyParseListener implements ParseListener {
        public EmptyParseListener() {
        }

        @Override
        public void onParseEnd() {
        }
    }

    /**
     * Context whose own class loader, and that of the context from getApplicationContext, is the
     * loader of EngineManager, so lookups through either resolve from the same loader as this
     * code.
     */
    public static class AppContextWrapper extends ContextWrapper {
        public ClassLoaderContext appContext;

        public AppContextWrapper(Context context) {
            super(context);
            Context applicationContext = context.getApplicationContext();
            // Falls back to the wrapped context itself when it has no application context.
            this.appContext = new ClassLoaderContext(applicationContext != null ? applicationContext : context);
        }

        @Override
        public Context getApplicationContext() {
            return this.appContext;
        }

        @Override
        public ClassLoader getClassLoader() {
            return EngineManager.class.getClassLoader();
        }
    }

    /**
     * Wraps the application context only to swap in EngineManager's class loader.
     */
    private static class ClassLoaderContext extends ContextWrapper {
        public ClassLoaderContext(Context context) {
            super(context);
        }

        @Override
        public ClassLoader getClassLoader() {
            return EngineManager.class.getClassLoader();
        }
    }
}
