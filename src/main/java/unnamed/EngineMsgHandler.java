/*
 * Connects a message-driven lockscreen host to the rendering engine. initHandler must run first:
 * it stores the context and handler, installs the crash handler, measures the screen, prepares the
 * skin cache path and registers the screen and locale receivers once. initEngineManager then
 * builds or reuses the engine manager with that screen size and context. Every incoming message
 * passes through dispatchMessage, which answers codes 3 and 104 itself and looks up other codes in
 * the messageHandlers map. handleIntent either forwards a classified intent on the stored handler
 * or keeps it for code 104 to return.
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
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.function.Function;

public class EngineMsgHandler extends LockscreenMessageHandler implements MessageHandler {
    /**
     * Holds the last intent kept by handleIntent and is returned for message code 104; it stays
     * null until one is stored.
     */
    public Intent intent = null;
    public NoOpCallback tracker = new NoOpCallback();

    @Override
    public Object dispatchMessage(Message msg) {
        // Codes 3 and 104 are answered here and never reach the messageHandlers lookup.
        switch (msg.what){
            case 3:
                stopEngine();
                return Boolean.valueOf(true);

            case 104:
                return intent;

            default:
                Logger.getInstance().info("BaseMsgHandler", Util.newBuilder("handleMessage,msg.what = ").append(msg.what).toString());
                try {
                    // A code with no registered function yields null. An exception from a handler
                    // function is logged twice, once by message and once by toString, and also
                    // yields null.
                    Function<Message, Object> handlerFunc = messageHandlers.get(msg.what);
                    if (handlerFunc != null) {
                        return handlerFunc.apply(msg);
                    }
                } catch (Throwable th) {
                    Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", th.getMessage()));
                    Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", th.toString()));
                }
        }

        return null;
    }

    // MessageHandler side, called by LockscreenService.
    @Override
    public boolean handleInit(Context context, Handler handler, int requestId) {
        return initHandler(context, handler);
    }

    @Override
    public Object obtainResult(Message message) {
        // Gives the caller the raw dispatch result, such as the stored Intent for code 104.
        return dispatchMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only a Boolean.TRUE result counts as handled, so code 3 gives true while a non-Boolean
        // result, such as the intent for 104, gives false.
        return Boolean.TRUE.equals(dispatchMessage(msg));
    }

    @Override
    public void initEngineManager(boolean forceInit) {
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "InitEngineManager,forceInit = " + forceInit));
        // The marker path joins xmlPath directly with "loaded", so an xmlPath of "/skin/" checks
        // "/skin/loaded".
        if (engine != null && (
                engine.rootView == null
                        || !new File(Util.appendTwo(new StringBuilder(), engine.xmlPath, "loaded")).exists()
                        || forceInit)){
            // An engine without a loaded view, or any engine when forced, is released and dropped
            // before a new one is built below.
            this.engine.destroy();
            this.engine = null;
        }
        if (engine == null){
            // The new bitmap manager and engine manager reference each other and use the screen
            // size recorded by initHandler; this object receives the engine's intents.
            engineLoader = new EngineBitmapManager();
            engineLoader.setScreenSize(screenWidth, screenHeight);
            engine = new LockscreenEngineManager();
            engine.viewLoader = engineLoader;
            ((EngineBitmapManager) engine.viewLoader).setEngine(engine);
            engine.intentHandler = this;
            engine.setState(2);
            // The call and message manager and the sound policy are attached before the wallpaper
            // view is updated and before getSoundUtil().setEnabled applies defaultEnabled.
            onEngineReady();
            onPostInit();
            Logger.getInstance().info("######engineBaseMsgHandler", "initEngineManager updateWallpaperView");
            this.engine.updateWallpaperView(this.context);
            this.engine.getSoundUtil().setEnabled(this.defaultEnabled);
            Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "InitEngineManager finished"));
        }
        // Runs for a new and a reused engine alike, so each call marks the view engine active and
        // ready again.
        ViewEngine viewEngine = this.engine.engine.viewEngine;
        viewEngine.active = true;
        viewEngine.ready = true;
        if (engineLoader != null) {
            engineLoader.setTrimDelay(1000L);
        }
    }

    @Override
    public void onEngineReady() {
        try {
            // A failure here is only logged, which leaves the engine without its call and message
            // manager.
            this.engine.callAndMmsManager = CallAndMmsManager.getInstance();
        } catch (Exception e) {
            Logger.getInstance().info(null, "mEngineManager may be null");
        }
    }

    @Override
    public void onPostInit() {
        try {
            this.engine.soundUtil = new SoundPolicy();
        } catch (Exception e) {
            Logger.getInstance().info(null, "mEngineManager may be null");
        }
    }

    @Override
    public boolean initHandler(Context context, Handler handler) {
        Log.i("HWRender", Logger.getInstance().buildMessage("HuaweiMsgHandler", "MsgHandler is init"));
        // RenderConfig is initialised and then disabled on every call.
        RenderConfig.init();
        RenderConfig.setEnabled(false);
        Log.i("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", "BaseMsgHandler Init"));
        this.context = context;
        this.handler = handler;
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.owner = this;
        // The previous default handler is stored on the crash handler before it replaces it. A
        // repeated initHandler finds the crash handler installed and keeps the one saved before.
        if (Thread.getDefaultUncaughtExceptionHandler() != crashHandler) {
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
        // getRealSize is called by reflection and reports the full display size, which the metrics
        // above may leave short of system bars. If the lookup or the call fails, the metrics size
        // is kept.
        try {
            Point realSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            w = realSize.x;
            h = realSize.y;
        } catch (Throwable th) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", th.getMessage()));
        }
        screenWidth = w;
        screenHeight = h;
        File cachePathDir = Config.provider.getSkinDir(context, "lockscreen");
        try {
            // cachePath keeps a trailing '/' so file names such as "loaded" can be appended
            // directly.
            cachePath = cachePathDir.getCanonicalPath() + "/";
            // Permissions change only on an existing directory and an existing marker file; any
            // failure in this block is logged and setup goes on.
            if (cachePathDir.exists() && cachePathDir.isDirectory()) {
                FileUtilsProxy.setPermissions(cachePathDir.getPath(), 509, -1, 1023);
            }
            File loadedFile = new File(cachePath + "loaded");
            if (loadedFile.exists()) {
                FileUtilsProxy.setPermissions(loadedFile.getPath(), 509, -1, 1023);
            }
        } catch (Throwable th) {
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseMsgHandler", th.getMessage()));
        }

        // appContext is set only once, so onInit runs only on the first initHandler call.
        if (appContext == null) {
            appContext = this.context.getApplicationContext();
            onInit();
        }

        // Each receiver is created and registered once on the application context; later calls
        // find the field already set and skip registration.
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver();
            IntentFilter screenIntent = new IntentFilter("android.intent.action.SCREEN_ON");
            screenIntent.addAction("android.intent.action.SCREEN_OFF");
            screenIntent.setPriority(1000);
            appContext.registerReceiver(screenReceiver, screenIntent);
        }

        if (localeReceiver == null) {
            localeReceiver = new LocaleChangeReceiver(this);
            IntentFilter configIntent = new IntentFilter("android.intent.action.LOCALE_CHANGED");
            configIntent.setPriority(1000);
            appContext.registerReceiver(localeReceiver, configIntent);
        }

        // True is returned even when the real-size lookup or the cache path setup failed, because
        // those errors are only logged.
        return true;
    }

    @Override
    public void onScreenSizeChanged(int screenWidth, int screenHeight) {
        CallAndMmsManager.getInstance().updateCount(screenWidth, screenHeight);
    }

    @Override
    public void onEvent(String category, String action, int arg) {
        // The three parts of the event reach the tracker as separate calls, in the order category,
        // action, arg.
        this.tracker.onStringEvent(category);
        this.tracker.onNameEvent(action);
        this.tracker.onIntEvent(arg);
    }

    @Override
    public void onInit() {
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) {
            Log.i("HWRender", Logger.getInstance().buildMessage("HuaweiMsgHandler", "intent is null"));
            return;
        }
        Logger.getInstance().info("HuaweiMsgHandler", "startActivity");
        // A null result from classifyIntent sends the intent down the local path even when
        // forwardingEnabled is set.
        String data = ThemeUtils.classifyIntent(intent);
        if (this.forwardingEnabled && data != null) {
            Handler h = this.handler;
            if (h != null) {
                // The classified text is sent as message code 3 with the text as obj; if no
                // handler is stored, nothing is sent.
                h.sendMessage(h.obtainMessage(3, data));
            }
        } else {
            // Only the secure still-image camera action is started directly; every other intent is
            // stored for retrieval through message code 104.
            if (intent.getAction() == null || !"android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(intent.getAction())) {
                this.intent = intent;
            } else {
                startActivitySafely(intent);
            }

        }

    }
    @Override
    public boolean hideWallpaperView() {
        hideEngine();
        return true;
    }

}
