/*
 * Routes Android Message objects by their what code to handler functions that drive a lockscreen
 * rendering engine: unpacking or loading a theme view, then showing, hiding, playing, pausing,
 * unloading and destroying it. initHandler must run before the rest, because it stores the Context
 * and Handler, installs the crash handler, measures the screen, sets cachePath and registers the
 * screen and locale receivers on the shared appContext. initEngineManager builds a
 * LockscreenEngineManager on first use, linked both ways with an EngineBitmapManager sized to the
 * screen. Most engine calls catch and log their own failures, and destroyEngine undoes what
 * initHandler and initEngineManager set up. Intents raised by the engine are either queued to the
 * Handler as what 3 or started as activities.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.huawei.hms.image.render.Manifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;

public class LockscreenMessageHandler implements IntentHandler, EngineCallback {
    /**
     * Static, so every instance shares it. Only the first initHandler call that finds it null sets
     * it, and destroyEngine never clears it. Both receivers are registered on it and unregistered
     * from it.
     */
    public static volatile Context appContext;
    /**
     * Canonical skin directory with a trailing slash, set in initHandler. The loaders pass it to
     * the engine as the view path.
     */
    public String cachePath;
    public Context context;
    public LockscreenEngineManager engine;
    public EngineBitmapManager engineLoader;
    public BroadcastReceiverBase localeReceiver = null;
    /**
     * Filled in the constructor. dispatchMessage gets null back for any code with no entry here.
     */
    public SparseArray<Function<Message, Object>> messageHandlers = new SparseArray<>();
    public Handler handler = null;
    /**
     * Like screenWidth, this comes from initHandler, preferring the real display size. It is 0
     * until then.
     */
    public int screenHeight;
    public BroadcastReceiverBase screenReceiver = null;
    public int screenWidth;
    /**
     * When true, an intent that ThemeUtils classifies as an unlock type is queued to the Handler
     * instead of started.
     */
    public boolean forwardingEnabled = false;
    /**
     * Copied into the sound switch of each newly built engine.
     */
    public boolean defaultEnabled = true;

    /**
     * The codes are sparse (1–20, 39–43, 101–103, 200–203), and a SparseArray keeps them without
     * gaps. Several codes map to NoOpHandler, so they return null just like an unknown code.
     */
    public LockscreenMessageHandler() {
        new Logger();
        try {
            // Handlers keyed by Message.what
            this.messageHandlers.put(1, new NoOpHandler());
            this.messageHandlers.put(2, new DestroyEngineFunction(this));
            this.messageHandlers.put(3, new StopEngineFunction(this));
            this.messageHandlers.put(4, new PlayEngineFunction(this));
            this.messageHandlers.put(20, new ResumeEngineFunction(this));
            this.messageHandlers.put(5, new LoadViewFromStreamFunction(this));
            this.messageHandlers.put(6, new LoadViewFunction(this));
            this.messageHandlers.put(7, new NoOpHandler());
            this.messageHandlers.put(8, new WallpaperPathFunction(this));
            this.messageHandlers.put(9, new NoOpHandler());
            this.messageHandlers.put(10, new NoOpHandler());
            this.messageHandlers.put(11, new SetEngineParamFunction(this));
            this.messageHandlers.put(12, new NoOpHandler());
            this.messageHandlers.put(13, new TrueReturningHandler());
            this.messageHandlers.put(14, new ShowEngineFunction(this));
            this.messageHandlers.put(15, new HideEngineFunction(this));
            this.messageHandlers.put(16, new HideWallpaperViewFunction(this));
            this.messageHandlers.put(17, new UnloadEngineFunction(this));
            this.messageHandlers.put(18, new EnableForwardingFunction(this));
            this.messageHandlers.put(19, new DisableForwardingFunction(this));
            this.messageHandlers.put(39, new ScreenSizeFunction(this));
            // Sets a global render switch from arg2 alone: arg2 = 1 turns it on, while 0 or a
            // negative value turns it off.
            this.messageHandlers.put(40, new RenderFlagHandler());
            this.messageHandlers.put(41, new RefreshEngineFunction(this));
            this.messageHandlers.put(42, new MessageObjectForwarder(this));
            this.messageHandlers.put(43, new EventMessageFunction(this));
            this.messageHandlers.put(101, new NotificationEnabledFunction(this));
            this.messageHandlers.put(102, new RecordingStateFunction(this));
            this.messageHandlers.put(103, new MessageCode103Handler(this));
            this.messageHandlers.put(200, new SetVariableFunction(this));
            this.messageHandlers.put(201, new PauseEngineFunction(this));
            this.messageHandlers.put(202, new SetParseListenerFunction(this));
            this.messageHandlers.put(203, new ViewVisibilityFunction(this));
        } catch (Throwable th) {
            // If any constructor throws, the codes after it stay unregistered, and those messages
            // then fall through to null.
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", th.getMessage()));
        }
    }

    /**
     * Handles only a KeyValuePair payload and returns true once the variable is set. A null obj,
     * another type, or a failure such as having no engine yields false, because the exception is
     * caught.
     */
    public final boolean handleCustomMessage(Message message) {
        try {
            if (message.obj != null) {
                Object obj = message.obj;
                if (obj instanceof KeyValuePair) {
                    KeyValuePair pathInfo = (KeyValuePair) obj;
                    // String.valueOf turns a null value into the text "null" instead of failing.
                    this.engine.engine.viewEngine.setVariable(pathInfo.key, String.valueOf(pathInfo.value));
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
        }
        return false;
    }

    /**
     * obj may be of any type that has public fields named stream, name and callback, because they
     * are read by reflection. A null obj throws NullPointerException and is logged; a missing
     * stream or name field throws NoSuchFieldException, is logged, and returns null.
     */
    public final View loadViewFromStream(Message message) {
        View view;
        InputStream inputStream;
        try {
            view = null;
            inputStream = (InputStream) message.obj.getClass().getField("stream").get(message.obj);
            String name = (String) message.obj.getClass().getField("name").get(message.obj);
            // A missing callback field lands in the second catch and returns null, since view is
            // still null, without logging anything.
            try {
                Runnable runnable = (Runnable) message.obj.getClass().getField("callback").get(message.obj);
            } catch (RuntimeException ex) {
                Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
                return null;
            } catch (Exception ex2) {
                return view;
            }
        } catch (RuntimeException ex3) {
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex3.getMessage()));
            return null;
        } catch (Exception ex4) {
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex4.getMessage()));
            return null;
        }
        // arg1 > 0 means show the view after loading, and arg2 > 0 means play once shown. For
        // example, arg1 = 1 with arg2 = 0 shows the view but leaves it paused.
        boolean showAfterLoad = message.arg1 > 0;
        boolean playAfterShow = message.arg2 > 0;
        Context skinContext = this.context;
        File skinDir = Config.provider.getSkinDir(skinContext, "lockscreen");
        // The old skin directory is wiped before unpacking, so the stream must carry a complete
        // theme rather than a patch.
        FileUtil.deleteRecursively(skinDir);
        FileUtil.mkdirs(skinDir);
        boolean unpacked;
        // If the archive fails to unpack, or the success marker can't be written, ready stays
        // false, the engine is left alone and null is returned.
        if (FileUtil.unzipWithTimeout(inputStream, skinDir)) {
            try {
                FileUtil.ensureFile(new File(skinDir.getCanonicalPath() + "/success"));
                unpacked = true;
            } catch (Throwable ex5) {
                unpacked = false;
            }
        } else {
            unpacked = false;
        }
        boolean ready;
        if (!unpacked) {
            ready = false;
        } else {
            ThemeUtils.readLockName(skinContext);
            ready = true;
        }
        if (ready) {
            Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "Load View"));
            logStatus(ThemeUtils.readLockName(this.context));
            // Passing true forces any existing engine to be destroyed, so the freshly unpacked
            // files are the ones that get loaded.
            initEngineManager(true);
            UnlockView.ViewHolder viewHolder = this.engine.loadViewAsync(this.cachePath, 0, 4);
            // The view is shown only when the holder and its view both exist and arg1 asked for
            // it.
            if (!(viewHolder == null || viewHolder.view == null || !showAfterLoad)) {
                showEngine(playAfterShow);
            }
            // The caller receives the view even when it was not shown.
            view = viewHolder == null ? null : viewHolder.view;
        }
        return view;
    }

    /**
     * obj must be a String path or null; any other type throws ClassCastException, which is
     * logged. With no engine nothing happens. With a path, the file is copied and then the
     * wallpaper is checked; with a null obj, only the check runs.
     */
    public final void handleWallpaperPath(Message message) {
        LockscreenEngineManager engineManager;
        try {
            if (message.obj != null) {
                String path = (String) message.obj;
                if (this.engine == null) {
                    return;
                }
                copyWallpaperFile(this.context, path);
                engineManager = this.engine;
            } else if (this.engine == null) {
                return;
            } else {
                engineManager = this.engine;
            }
            engineManager.checkWallpaper();
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.toString()));
        }
    }

    /**
     * Only a RecordConfig payload is passed on. onEvent has an empty body in this class, so the
     * call does something only in an override.
     */
    public final void handleEventMessage(Message message) {
        try {
            if (message.obj instanceof LockScreenRecorder.RecordConfig) {
                LockScreenRecorder.RecordConfig recordConfig = (LockScreenRecorder.RecordConfig) message.obj;
                onEvent(recordConfig.name, recordConfig.value, recordConfig.count);
            }
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
        }
    }

    /**
     * Only logs ScreenOn or ScreenOff. A null intent or any other action is ignored.
     */
    static class ScreenStateReceiver extends BroadcastReceiverBase {

        public ScreenStateReceiver() {
        }

        @Override
        public void handleReceive(Context context, Intent intent) {
            Logger instance;
            String state;
            if (intent != null) {
                if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                    instance = Logger.getInstance();
                    state = "ScreenOn";
                } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    instance = Logger.getInstance();
                    state = "ScreenOff";
                } else {
                    return;
                }
                instance.info("BaseMsgHandler", state);
            }
        }
    }

    /**
     * Reads the "notification" engine variable as a float. A missing value counts as 0, so "1"
     * gives true while "0.0" gives false. Text that isn't a number, or having no engine, throws an
     * exception that is caught and gives false.
     */
    public boolean isNotificationEnabled() {
        try {
            String value = this.engine.engine.viewEngine.variables.getValue("notification");
            return (value == null ? 0.0f : Float.parseFloat(value)) != 0.0f;
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
            return false;
        }
    }

    /**
     * The target is engine.wallpaperPath. An existing file is deleted first, and if that delete
     * fails nothing is copied. All errors are logged, never thrown.
     */
    public void copyWallpaperFile(Context skinContext, String sourcePath) {
        // Only used below, to place the new_wallpaper marker inside the skin directory.
        File file = Config.provider.getSkinDir(skinContext, "lockscreen");
        String wallpaperPath = this.engine.wallpaperPath;
        File wallpaperFile = new File(wallpaperPath);
        if (wallpaperFile.exists() && !wallpaperFile.delete()) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            // The copy runs in 8192-byte chunks, and each chunk is flushed as soon as it is
            // written.
            byte[] buffer = new byte[8192];
            // The target is created before the source is opened. If the source path can't be
            // opened, an empty target file is left behind.
            FileUtil.ensureFile(wallpaperFile);
            fileOutputStream = new FileOutputStream(wallpaperFile);
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(sourcePath);
                while (true) {
                    int read = fileInputStream.read(buffer);
                    // read returns -1 at the end of the stream, which stops the loop.
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                    fileOutputStream.flush();
                }
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception ex) {
                        Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
                    }
                }
            }
            try {
                // The marker is written only after a completed copy. A failure to open or read the
                // source jumps to the outer catch and skips it.
                File markerFile = new File(file.getCanonicalPath() + "/new_wallpaper");
                if (!markerFile.exists()) {
                    FileUtil.ensureFile(markerFile);
                }
            } catch (Exception ex2) {
                Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex2.getMessage()));
            }
        } catch (Throwable th) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", th.getMessage()));
        } finally {
            // The output stream is closed on every path once it has been opened, including when
            // the copy fails.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex3) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex3.getMessage()));
                }
            }
        }
    }

    /**
     * Called from handleEventMessage. This class gives it an empty body.
     */
    public void onEvent(String name, String value, int count) {
    }

    /**
     * Called for each newly built engine, just before onPostInit. Both run before the wallpaper
     * view is updated.
     */
    public void onEngineReady() {
    }

    public void onPostInit() {
    }

    /**
     * Called once, only by the initHandler call that first sets appContext.
     */
    public void onInit() {
    }

    public void onScreenSizeChanged(int width, int height) {
    }

    /**
     * Does nothing without an engine. Otherwise it reloads the theme's strings for the current
     * locale into the variables.
     */
    public void refreshEngine() {
        LockscreenEngineManager engineManager = this.engine;
        if (engineManager != null) {
            ViewEngine runtime = engineManager.engine.viewEngine;
            ViewEngine.loadStrings(runtime, runtime.viewPath, runtime.context, runtime.variables);
        }
    }

    /**
     * The synchronous counterpart of the stream loader. It does not catch exceptions, so a null
     * engine or a failed load throws to the caller. forceInit set to false reuses the current
     * engine whenever initEngineManager finds it still valid.
     */
    public UnlockView.ViewHolder loadView(boolean showAfterLoad, boolean playAfterShow, boolean forceInit, Object param) {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "Load View"));
        ThemeUtils.readLockName(this.context);
        initEngineManager(forceInit);
        UnlockView.ViewHolder viewHolder = this.engine.loadView(this.cachePath, param);
        if (viewHolder != null && viewHolder.view != null && showAfterLoad) {
            showEngine(playAfterShow);
        }
        return viewHolder;
    }

    public void initEngineManager(boolean forceInit) {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "InitEngineManager,forceInit = " + forceInit));
        LockscreenEngineManager engineManager = this.engine;
        // The current engine is discarded if it has no root view, if its loaded marker file is
        // gone, or if forceInit is true. The marker path is xmlPath with "loaded" appended and no
        // separator, so xmlPath "/a/skin/" checks "/a/skin/loaded".
        if (engineManager != null && (engineManager.rootView == null || (!new File(new StringBuilder().append(engineManager.xmlPath).append("loaded").toString()).exists()) || forceInit)) {
            this.engine.destroy();
            this.engine = null;
        }
        if (this.engine == null) {
            // Each new engine gets its own loader, sized from initHandler. If initHandler has not
            // run yet, the size is 0x0.
            this.engineLoader = new EngineBitmapManager();
            this.engineLoader.setScreenSize(this.screenWidth, this.screenHeight);
            this.engine = new LockscreenEngineManager();
            LockscreenEngineManager newEngine = this.engine;
            // The loader and the engine hold references to each other, so the loader can call back
            // into the engine that owns it.
            newEngine.viewLoader = this.engineLoader;
            ((EngineBitmapManager) newEngine.viewLoader).setEngine(newEngine);
            this.engine.intentHandler = this;
            onEngineReady();
            onPostInit();
            Logger.getInstance().info("######engineBaseMsgHandler", "initEngineManager updateWallpaperView");
            this.engine.updateWallpaperView(this.context);
            // Each new engine takes defaultEnabled, so a previous engine's sound setting is not
            // carried over.
            this.engine.soundUtil.enabled = this.defaultEnabled;
            Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "InitEngineManager finished"));
        }
    }

    public static void logStatus(String name) {
    }

    /**
     * Makes the engine view visible and cancels the loader's pending work. Playback is asked for
     * only when play is true and an engine exists. It always returns true, even if showing failed
     * and was logged.
     */
    public boolean showEngine(boolean play) {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "Handle to Show"));
        try {
            if (this.engine != null) {
                this.engine.engine.viewEngine.engineView.setVisibility(View.VISIBLE);
                EngineBitmapManager engineBitmapManager = (EngineBitmapManager) this.engine.viewLoader;
                engineBitmapManager.cancelPending();
            }
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
        }
        if (play && this.engine != null) {
            playEngine();
        }
        return true;
    }

    /**
     * The loader refresh is tried first, and any failure there is only logged. The engine is
     * paused through stopEngine in every case.
     */
    public boolean hideEngine() {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "Handle to Hide"));
        try {
            if (this.engine != null) {
                ((BitmapManager) this.engine.viewLoader).triggerRefresh();
            }
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
        }
        stopEngine();
        return true;
    }

    /**
     * There is no null check on the engine. Without one, a NullPointerException is caught and
     * logged, and true is still returned.
     */
    public boolean playEngine() {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "Handle to play"));
        try {
            if (this.engine.viewLoader != null) {
                ((BitmapManager) this.engine.viewLoader).resume();
            }
            this.engine.resumeEngine();
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
        }
        return true;
    }

    /**
     * Pauses through the engine manager. It is a no-op when there is no engine.
     */
    public boolean stopEngine() {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "Handle to stop."));
        try {
            if (this.engine != null) {
                this.engine.pauseEngine();
            }
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
        }
        return true;
    }

    /**
     * Resumes the frame driver directly, skipping the loader resume that playEngine performs.
     */
    public boolean resumeEngine() {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "Handle to resumeAnimation"));
        try {
            this.engine.engine.viewEngine.frameDriver.resume();
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
        }
        return true;
    }

    /**
     * Passes the flag straight to the engine manager. Without an engine it does nothing and still
     * returns true.
     */
    public boolean pauseEngine(boolean paused) {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "Handle to pause."));
        try {
            if (this.engine != null) {
                this.engine.setPaused(paused);
            }
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
        }
        return true;
    }

    /**
     * Pauses the engine and stops the loader, but keeps the engine object, unlike destroyEngine.
     */
    public boolean unloadEngine() {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "Handle to Unload"));
        stopEngine();
        try {
            ((EngineBitmapManager) this.engine.viewLoader).stopLoading();
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
        }
        return true;
    }

    /**
     * If the view can't be hidden, for example because there is no engine, it returns false and
     * hideEngine is not called.
     */
    public boolean hideWallpaperView() {
        try {
            this.engine.engine.viewEngine.engineView.setVisibility(View.INVISIBLE);
        } catch (RuntimeException ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
            return false;
        } catch (Exception ex2) {
            return false;
        }
        hideEngine();
        return true;
    }

    /**
     * The steps run in this order: destroy the engine, drop the loader, post a delayed log task,
     * unregister both receivers, clear context, then restore the crash handler. With a null
     * Handler, postDelayed throws, and everything after it is skipped until the outer catch.
     */
    public boolean destroyEngine() {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "Destory engine"));
        try {
            if (this.engine != null) {
                this.engine.destroy();
                this.engine = null;
            }
            this.engineLoader = null;
            // The runnable posted here, 300 ms later, only writes a log line.
            this.handler.postDelayed(new GcRunnable(), 300L);
            if (this.screenReceiver != null) {
                try {
                    appContext.unregisterReceiver(this.screenReceiver);
                } catch (Exception ex) {
                    Logger.getInstance().info("#####destory", "BaseMasg Handler unregisterReceiver failed" + ex.getMessage());
                    Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
                }
                // The receiver field is cleared even if unregistering failed, so a later
                // initHandler registers a new receiver.
                this.screenReceiver = null;
            }
            if (this.localeReceiver != null) {
                try {
                    appContext.unregisterReceiver(this.localeReceiver);
                } catch (Exception ex2) {
                    Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex2.getMessage()));
                }
                this.localeReceiver = null;
            }
            // After this, onUnlockIntent and loadView need initHandler to run again before they
            // can use the context.
            this.context = null;
            CrashHandler crashHandler = CrashHandler.getInstance();
            // Puts back the default handler saved in initHandler and drops the singleton, so the
            // next getInstance starts fresh. Once another engine's destroy has put it back, the
            // fresh instance here has nothing saved and the default stays.
            if (Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
                Thread.setDefaultUncaughtExceptionHandler(crashHandler.defaultHandler);
            }
            crashHandler.owner = null;
            CrashHandler.instance = null;
        } catch (Exception ex3) {
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex3.getMessage()));
        }
        return true;
    }

    /**
     * run only writes a log line.
     */
    private static class GcRunnable implements Runnable {
        public GcRunnable() {
        }

        @Override
        public void run() {
            Logger.getInstance().info("BaseMsgHandler", "now call system.gc()!");
        }
    }

    /**
     * Returns whatever the mapped function returns. An unknown code, a NoOpHandler code or a
     * thrown error all give null, and a throw is logged twice, as message and as toString, so
     * callers can't tell these cases apart.
     */
    public Object dispatchMessage(Message msg) {
        Logger.getInstance().info("BaseMsgHandler", new StringBuilder().append("handleMessage,msg.what = ").append(msg.what).toString());
        try {
            Function<Message, Object> messageHandler = this.messageHandlers.get(msg.what);
            if (messageHandler != null) {
                return messageHandler.apply(msg);
            }
        } catch (Throwable th) {
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", th.getMessage()));
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", th.toString()));
        }
        return null;
    }

    public boolean initHandler(Context newContext, Handler newHandler) {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "BaseMsgHandler Init"));
        // Overwritten on every call, so the latest Context and Handler win.
        this.context = newContext;
        this.handler = newHandler;
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.owner = this;
        // A repeated call finds the crash handler installed and keeps the handler saved before.
        if (Thread.getDefaultUncaughtExceptionHandler() != crashHandler) {
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // "window" is the Context window service name.
        Display defaultDisplay = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        try {
            Point point = new Point();
            // getRealSize is called by reflection. If it fails, the DisplayMetrics size from above
            // is kept. If it reports 1080x2400, those values replace the metrics values.
            Display.class.getMethod("getRealSize", new Class[]{Point.class}).invoke(defaultDisplay, new Object[]{point});
            width = point.x;
            height = point.y;
        } catch (Throwable th) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", th.getMessage()));
        }
        this.screenWidth = width;
        this.screenHeight = height;
        File skinDir = Config.provider.getSkinDir(newContext, "lockscreen");
        try {
            // The trailing slash makes cachePath + "loaded" name a file inside the directory. If
            // getCanonicalPath throws, the error is logged and cachePath keeps its earlier value.
            this.cachePath = skinDir.getCanonicalPath() + "/";
            if (skinDir.exists() && skinDir.isDirectory()) {
                FileUtilsProxy.setPermissions(skinDir.getPath(), 509, -1, 1023);
            }
            File file = new File(this.cachePath + "loaded");
            if (file.exists()) {
                FileUtilsProxy.setPermissions(file.getPath(), 509, -1, 1023);
            }
        } catch (Throwable th2) {
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", th2.getMessage()));
        }
        if (appContext == null) {
            appContext = this.context.getApplicationContext();
            onInit();
        }
        // Each receiver is registered only while its field is null, so repeated calls don't
        // register twice. destroyEngine clears both fields, which lets them register again.
        if (this.screenReceiver == null) {
            this.screenReceiver = new ScreenStateReceiver();
            IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            intentFilter.setPriority(1000);
            appContext.registerReceiver(this.screenReceiver, intentFilter);
        }
        if (this.localeReceiver == null) {
            this.localeReceiver = new LocaleChangeReceiver(this);
            IntentFilter intentFilter2 = new IntentFilter("android.intent.action.LOCALE_CHANGED");
            intentFilter2.setPriority(1000);
            appContext.registerReceiver(this.localeReceiver, intentFilter2);
        }
        return true;
    }

    /**
     * Routes the intent the same way handleIntent does, then always does three more things. It
     * delivers what 1 straight through handleMessage on the current thread instead of queueing it.
     * It broadcasts the unlocked action with the unlock type, which may be null, to receivers that
     * hold the given permission. Finally, it hides the wallpaper view.
     */
    public void onUnlockIntent(Intent intent) {
        String unlockType = ThemeUtils.classifyIntent(intent);
        if (this.forwardingEnabled && unlockType != null) {
            Handler forwardHandler = this.handler;
            if (forwardHandler != null) {
                forwardHandler.sendMessage(forwardHandler.obtainMessage(3, unlockType));
            }
        } else {
            startActivitySafely(intent);
        }
        Handler unlockHandler = this.handler;
        if (unlockHandler != null) {
            unlockHandler.handleMessage(unlockHandler.obtainMessage(1));
        }
        Intent unlockedIntent = new Intent("com.huawei.zookingsoft.lockscreen.unlocked");
        unlockedIntent.putExtra("active", unlockType);
        // context is null after destroyEngine, so the NullPointerException here propagates to the
        // caller.
        this.context.sendBroadcast(unlockedIntent, Manifest.permission.SENDUNLOCKED_IMAGEKIT);
        hideWallpaperView();
    }

    /**
     * The intent is rewritten by ThemeUtils before it starts. A failure, including a null context,
     * is only logged.
     */
    public void startActivitySafely(Intent intent) {
        try {
            this.context.startActivity(ThemeUtils.resolveIntent(intent));
        } catch (Exception ex) {
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
        }
    }

    /**
     * A null param is ignored. With no engine, the NullPointerException is caught and logged.
     */
    public void setEngineParam(String param) {
        if (param != null) {
            try {
                this.engine.param = param;
            } catch (Exception ex) {
                Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", ex.getMessage()));
            }
        }
    }

    /**
     * When classification returns null, the intent is started even if forwarding is on. The queued
     * what 3 message carries the unlock type as obj.
     */
    @Override
    public void handleIntent(Intent intent) {
        String unlockType = ThemeUtils.classifyIntent(intent);
        if (this.forwardingEnabled && unlockType != null) {
            Handler forwardHandler = this.handler;
            if (forwardHandler != null) {
                forwardHandler.sendMessage(forwardHandler.obtainMessage(3, unlockType));
            }
        } else {
            startActivitySafely(intent);
        }
    }

    public void onObjectReceived(Object obj) {
    }

    /**
     * Acknowledges its code by always returning true, without reading the message.
     */
    private static class TrueReturningHandler implements Function<Message, Object> {
        public TrueReturningHandler() {
        }

        @Override
        public Object apply(Message message) {
            return true;
        }
    }

    private static class NoOpHandler implements Function<Message, Object> {
        public NoOpHandler() {
        }

        @Override
        public Object apply(Message message) {
            return null;
        }
    }

    private static class RenderFlagHandler implements Function<Message, Object> {
        public RenderFlagHandler() {
        }

        @Override
        public Object apply(Message message) {
            RenderConfig.setEnabled(message.arg2 > 0);
            return true;
        }
    }

}
