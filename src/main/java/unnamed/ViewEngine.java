/*
 * The constructor sets up the variable store, frame driver and battery tracker, seeds screen size
 * and clock variables, and maps each manifest tag name to a handler in tagParsers. loadView parses
 * and checks at once. loadViewAsync checks the manifest first and posts the parse to the main
 * handler, which then posts manifestParsed on success or ClearViewsTask on failure. While parsing,
 * each start tag found in tagParsers goes to its handler, which adds elements to engineView or
 * views and registers named ones in namedViews. Bitmaps are decoded once per path and shared
 * through loadedBitmaps; clearState empties the registries.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

/**
 * The engine of one theme: loads the theme folder (root file manifest.xml), builds the element
 * tree under the root view engineView, and holds the variables, animations and bitmaps the
 * elements share. Callers also name it EngineUtil and EngineRuntime.
 */
public class ViewEngine {
    private static final String TAG = "EngineUtil";
    /** The root file of a theme folder. */
    public static final String MANIFEST = "manifest.xml";
    /** The schema the manifest is checked against, an asset of the module. */
    public static final String XSD_ASSET = "manifest.xsd";

    /** True while a capture (GIF/video) is running. */
    public static boolean loaded;
    public static boolean isLowMemory;
    /**
     * pendingViews, activeViews and flagCache are static, so every engine in the process shares
     * them.
     */
    public static ArrayList<ImageLayerView> pendingViews = new ArrayList<>();
    public static ArrayList<ImageLayerView> activeViews = new ArrayList<>();
    public static HashMap<String, Boolean> flagCache = new HashMap<>();

    public Context context;
    public ActivityRef engineHost;
    public Object host;
    /**
     * viewPath, resourceDir and sourcePath are all set to the same slash-terminated folder by
     * setViewPath.
     */
    public String viewPath;
    public String resourceDir;
    public String sourcePath;
    public String manifestContent = "";
    public String xsdVersion;
    public String persistDefault;
    public int screenWidth;
    public int screenHeight;
    /**
     * The ratio of device width to the manifest's screenWidth, set by readScreenSettings;
     * loadBitmap resizes every decoded bitmap by it.
     */
    public float scale = 1.0f;
    /** Delay between animation frames in ms. */
    public int frameInterval = 33;
    public int levelDeep;
    public boolean sceneChanged;
    public boolean isAnimating;
    public boolean touchPressureEnabled;
    public boolean released;
    public boolean active;
    /**
     * Set by finishParse once the element tree is in place.
     */
    public boolean ready;
    /**
     * Set when loadViewAsync hands out the root view before anything is parsed into it.
     */
    public boolean asyncLoading;
    public BroadcastReceiver timeReceiver;
    /**
     * Each CustomView tag replaces it, so it holds the last one; animationGroups keeps every named
     * one.
     */
    public AnimationContainerView customView;

    public Looper mainLooper;
    public Handler mainHandler;
    public EntryStore variables;
    public AnimationManager frameDriver;
    public BatteryStateTracker batteryMonitor;
    public CallStatusListener smsMonitor;
    public ValueSharedPreferences persistedValues;
    /**
     * Created by the first ExternalCommands tag and reused by later ones.
     */
    public TriggerParser externalCommands;
    public ParseListener parseListener;
    /**
     * Created by loadViewAsync, or by parseView when still null.
     */
    public LayerHost engineView;

    /**
     * Keys are manifest tag names. Unknown tags are skipped, but the parse loop still visits their
     * children.
     */
    public HashMap<String, Function> tagParsers = new HashMap<>();
    /**
     * A later element with the same name replaces the earlier entry.
     */
    public HashMap<String, StateListener> namedViews = new HashMap<>();
    /**
     * Buttons and touch targets are collected here and are not added to engineView by this class.
     */
    public ArrayList views = new ArrayList();
    public ArrayList<TriggerElement> animations = new ArrayList<>();
    /**
     * CustomView containers by name, as registered by parseCustomViewStatic.
     */
    public HashMap<String, AnimationContainerView> animationGroups = new HashMap<>();
    public ArrayList<BrushPaint> layers = new ArrayList<>();
    public HashMap<String, SvgPathBuilder> paths = new HashMap<>();
    /**
     * VirtualScreen scenes by name; unnamed screens are drawn but never stored.
     */
    public HashMap<String, SceneRenderer> virtualScreens = new HashMap<>();
    /**
     * Iterated over copies, so a listener may add or remove listeners during its callback.
     */
    public ArrayList<LifecycleListener> lifecycleListeners = new ArrayList<>();
    /** Bitmaps bound by path. */
    public HashMap<String, BitmapSource> loadedBitmaps = new HashMap<>();

    public ViewEngine(Context context, ActivityRef engineHost) {
        this.context = context;
        this.engineHost = engineHost;
        // host and engineHost refer to the same object.
        this.host = engineHost;
        // The handler is bound to the main looper, so posted tasks run on the main thread whoever
        // posts them.
        this.mainLooper = Looper.getMainLooper();
        this.mainHandler = new Handler(this.mainLooper);
        // Without a context the screen size stays 0, no time receiver is registered and
        // readScreenSettings leaves scale at 1.
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            this.screenWidth = metrics.widthPixels;
            this.screenHeight = metrics.heightPixels;
        }
        // AnimationManager reads variables in its constructor, so they come first.
        this.variables = new EntryStore(this);
        this.frameDriver = new AnimationManager(this);
        this.batteryMonitor = new BatteryStateTracker(this);
        // Stored as strings, like every variable value set here.
        this.variables.setValue("screen_width", String.valueOf(this.screenWidth));
        this.variables.setValue("screen_height", String.valueOf(this.screenHeight));
        // The clock Time and DateTime read, kept by the minute tick (unregistered by LockscreenEngineManager).
        updateTime();
        if (context != null) {
            this.timeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, android.content.Intent intent) {
                    updateTime();
                }
            };
            // TIME_TICK arrives once a minute; the two extra actions make a manual clock or zone
            // change show at once instead of at the next tick.
            android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_TIME_TICK);
            filter.addAction(android.content.Intent.ACTION_TIME_CHANGED);
            filter.addAction(android.content.Intent.ACTION_TIMEZONE_CHANGED);
            context.registerReceiver(this.timeReceiver, filter);
        }

        // Lockscreen and ScreenSettings are handled alike, each by its own instance.
        tagParsers.put("Lockscreen", new ScreenSettingsHandler(this));
        tagParsers.put("ScreenSettings", new ScreenSettingsHandler(this));
        tagParsers.put("Image", new EngineImageTagParser(this));
        tagParsers.put("Text", new EngineTextTagParser(this));
        tagParsers.put("VirtualScreen", new EngineVirtualScreenTagParser(this));
        tagParsers.put("ExternalCommands", new EngineExternalCommandsTagParser(this));
        tagParsers.put("MeshImage", new MeshImageTagParser(this));
        tagParsers.put("ParticleView", new ParticleViewTagParser(this));
        tagParsers.put("SourceImage", new EngineSourceImageTagParser(this));
        tagParsers.put("FlipBook", new EngineFlipBookTagParser(this));
        tagParsers.put("Wallpaper", new EngineWallpaperTagParser(this));
        tagParsers.put("RotateView", new EngineRotateViewTagParser(this));
        tagParsers.put("CustomView", new CustomViewTagParser(this));
        tagParsers.put("WaterWallpaper", new EngineWaterWallpaperTagParser(this));
        // Var, Group, Button and the touch targets are parsed by this class; the lambdas adapt its
        // methods to the Function map and return null.
        tagParsers.put("Var", (Function<XmlPullParser, Void>) p -> {
            parseVar(p);
            return null;
        });
        tagParsers.put("Group", (Function<XmlPullParser, Void>) p -> {
            parseGroup(p);
            return null;
        });
        tagParsers.put("Button", (Function<XmlPullParser, Void>) p -> {
            parseButton(p);
            return null;
        });
        tagParsers.put("Slider", (Function<XmlPullParser, Void>) p -> {
            // Every occurrence of the tag builds a fresh node.
            addTouchTarget(new SliderBase(this), p, "Slider");
            return null;
        });
        tagParsers.put("SliderEx", (Function<XmlPullParser, Void>) p -> {
            addTouchTarget(new SliderExElement(this), p, "SliderEx");
            return null;
        });
        tagParsers.put("Unlocker", (Function<XmlPullParser, Void>) p -> {
            addTouchTarget(new UnlockerElement(this), p, "Unlocker");
            return null;
        });
    }

    private static String buildMessage(String msg) {
        return Logger.getInstance().buildMessage(TAG, msg);
    }

    // ---- loading ----

    /** Sync load of a theme folder: -2 when it can't be parsed, -1 when it fails the schema. */
    public UnlockView.ViewHolder loadView(String dir) {
        // Set first, as every later step builds its file paths from viewPath.
        setViewPath(dir);
        UnlockView.ViewHolder holder = new UnlockView.ViewHolder();
        holder.code = parseAndCheck();
        // On failure ClearViewsTask runs right here on the calling thread, and holder.view stays
        // null.
        if (holder.code != 0) {
            new ClearViewsTask(this).run();
            return holder;
        }
        // The tree is laid out and the host told before the holder is returned.
        manifestParsed();
        holder.view = engineView;
        return holder;
    }

    /**
     * Async load: with the codes of the sync load, the root view is returned at once and filled
     * later on the main thread (ParseStarter); the listener is told when parsing has ended.
     */
    public UnlockView.ViewHolder loadViewAsync(String dir, ParseListener listener) {
        setViewPath(dir);
        // Kept for getParseListener, which the deferred parse reads later.
        this.parseListener = listener;
        UnlockView.ViewHolder holder = new UnlockView.ViewHolder();
        // Checked before the view is handed out, so a failing theme gets no view.
        holder.code = checkManifest();
        if (holder.code != 0) {
            return holder;
        }
        this.asyncLoading = true;
        // parseView finds this view non-null and fills it, so the view handed out is the one that
        // gets the elements.
        this.engineView = new LayerHost(this);
        // The root view may be in the host's window already, and a view hierarchy may only be
        // touched from its own thread, so the parse runs on the main thread's next turn.
        mainHandler.post(new ParseStarter(this));
        holder.view = this.engineView;
        return holder;
    }

    public final void setViewPath(String dir) {
        // For example "/data/theme" becomes "/data/theme/", so viewPath + MANIFEST gives
        // "/data/theme/manifest.xml".
        if (dir != null && !dir.endsWith("/")) {
            dir = dir + "/";
        }
        this.viewPath = dir;
        this.resourceDir = dir;
        this.sourcePath = dir;
    }

    /** 0 when the manifest is parsed, -2 when it is missing or malformed, -1 when it fails the schema. */
    public int parseAndCheck() {
        // The schema is checked only after a successful parse, when the elements have already been
        // built.
        if (!parseView()) {
            return -2;
        }
        return checkSchema();
    }

    /** -1 when the manifest fails the schema, else 0. */
    public int checkSchema() {
        if (XsdValidatorUtil.instance.validate(context, XSD_ASSET, viewPath + MANIFEST)) {
            Log.w("HWRender", buildMessage("manifest fails the schema check"));
            return -1;
        }
        return 0;
    }

    /** The codes of parseAndCheck without building the elements: the manifest is only read through. */
    public int checkManifest() {
        // Any Throwable, from a missing file to malformed XML, maps to -2; the stream is closed
        // either way.
        try (InputStream in = new FileInputStream(viewPath + MANIFEST)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // reading through finds a malformed file
            }
        } catch (Throwable e) {
            Log.w("HWRender", buildMessage("manifest unreadable: " + e.getMessage()));
            return -2;
        }
        return checkSchema();
    }

    /** Parses the manifest's tags into engineView. False when the file is missing or malformed. */
    public boolean parseView() {
        // The manifest path is the folder set by setViewPath plus manifest.xml.
        File manifest = new File(viewPath + MANIFEST);
        // A missing file, or a directory of that name, fails before any root view is made.
        if (!manifest.isFile()) {
            Log.w("HWRender", buildMessage("no manifest in " + viewPath));
            return false;
        }
        // Reusing an existing root keeps the view loadViewAsync already handed out.
        if (engineView == null) {
            engineView = new LayerHost(this);
        }
        try (InputStream in = new FileInputStream(manifest)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event;
            // Start tags at any depth are looked up. A handler that reads its own children moves
            // the shared parser past them, so this loop does not see them again.
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    Function function = tagParsers.get(parser.getName());
                    if (function != null) {
                        // The handler gets the parser positioned on its own start tag.
                        function.apply(parser);
                    }
                }
            }
        } catch (Throwable e) {
            // Elements added before the error stay in place; loadView and parseViewStatic then run
            // ClearViewsTask.
            Log.w("HWRender", buildMessage("parse manifest failed: " + e.getMessage()));
            return false;
        }
        // Strings are read only after the manifest has parsed in full.
        loadStrings(this, viewPath, context, variables);
        return true;
    }

    /** On the main thread once the manifest is in: lays the elements out and tells the host. */
    public void manifestParsed() {
        // finishParse runs first, so the host is told only after ready is true.
        finishParse();
        if (engineHost != null) {
            engineHost.onManifestParsed();
        }
    }

    /** Marks the load done and lays the elements out. */
    public void finishParse() {
        this.ready = true;
        if (engineView != null) {
            // Both calls lay out and redraw the whole tree now that its children are in.
            engineView.requestLayout();
            engineView.invalidate();
        }
    }

    /** The deferred part of an async load (ParseStarter); the manifest was checked before. */
    public static void parseViewStatic(ViewEngine ve) {
        // Both outcomes are posted, so manifestParsed or ClearViewsTask runs on a later
        // main-thread turn.
        if (ve.parseView()) {
            ve.mainHandler.post(ve::manifestParsed);
        } else {
            ve.mainHandler.post(new ClearViewsTask(ve));
        }
    }

    public static void setAsyncLoading(ViewEngine ve, boolean loading) {
        ve.asyncLoading = loading;
    }

    public static ParseListener getParseListener(ViewEngine ve) {
        return ve.parseListener;
    }

    public static void finishParseStatic(ViewEngine ve) {
        ve.finishParse();
    }

    /**
     * active is set by onResume and cleared by onPause; onResume also clears released.
     */
    public static boolean isResumed(ViewEngine ve) {
        return ve.active && !ve.released;
    }

    public static void resumeAnimationsStatic(ViewEngine ve) {
        ve.frameDriver.start();
    }

    // ---- lifecycle ----

    /** Called when the host has taken in the parsed manifest: finishes on the main thread. */
    public void onDestroy() {
        // The task runs on a later main-thread turn, even when this is called on the main thread.
        mainHandler.post(new FinishParseTask(this));
    }

    public void onResume() {
        this.active = true;
        // Resuming clears released, so isResumed turns true again.
        this.released = false;
        frameDriver.resume();
        // A copy, so a listener may unregister itself while being called.
        for (LifecycleListener l : new ArrayList<>(lifecycleListeners)) {
            l.onResume();
        }
    }

    public void onPause() {
        this.active = false;
        // false is the frame driver's modify flag; pauseAnimation passes the caller's value
        // instead.
        frameDriver.pause(false);
        for (LifecycleListener l : new ArrayList<>(lifecycleListeners)) {
            l.onPause();
        }
    }

    /** Pauses whatever the flag: it is the frame driver's modify flag; resumeEngine resumes. */
    public void pauseAnimation(boolean paused) {
        frameDriver.pause(paused);
    }

    public void clearState() {
        // The registries are emptied on the calling thread, while removing views is posted to the
        // main thread, where a view hierarchy may be changed.
        frameDriver.release();
        views.clear();
        namedViews.clear();
        animations.clear();
        animationGroups.clear();
        virtualScreens.clear();
        lifecycleListeners.clear();
        loadedBitmaps.clear();
        mainHandler.post(new ClearViewsTask(this));
    }

    /** Haptic feedback of touch targets, ms long. */
    public void onFrame(int ms) {
        // Only an EngineManager host vibrates; for any other host the call does nothing.
        if (engineHost instanceof EngineManager) {
            ((EngineManager) engineHost).vibrate(ms);
        }
    }

    /** Sets hour24 and minute, two digits each, from the current time. */
    public void updateTime() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Locale.ROOT keeps ASCII digits whatever the device locale; at 9:05 hour24 becomes "09"
        // and minute "05".
        variables.setValue("hour24", String.format(Locale.ROOT, "%02d", now.get(java.util.Calendar.HOUR_OF_DAY)));
        variables.setValue("minute", String.format(Locale.ROOT, "%02d", now.get(java.util.Calendar.MINUTE)));
    }

    public void prepareUnlock() {
        frameDriver.stop();
    }

    /** Keeps the "time" variable running at the frame rate. */
    public void startTimeTracking() {
        // Each call adds one more TimeVariableAnimation to the frame driver.
        frameDriver.animations.add(new TimeVariableAnimation(this));
    }

    public void queueRequest(ImageRequest request) {
        if (engineView != null) {
            // postInvalidate, unlike invalidate, may be called off the main thread, so requests
            // from loader threads can trigger a redraw.
            engineView.postInvalidate();
        }
    }

    // ---- variables ----

    public void setVariable(String name, String value) {
        // Stored before any scene switch, so the variable already holds the new scene name when
        // changeScene runs.
        variables.setValue(name, value);
        // The host's scene events (setKeyValueInfo) switch the frame driver's scene.
        if ("ChangeScene".equals(name) || "initScene".equals(name)) {
            frameDriver.changeScene(value);
        }
    }

    public void setFloatValue(String name, float value) {
        // For example 0.5f is stored as "0.5".
        variables.setValue(name, String.valueOf(value));
    }

    /** False when the expression of name depends on name itself. */
    public boolean checkDependency(String name, Set<String> dependencies) {
        // A null set counts as no dependency; name "a" with {"a", "b"} gives false.
        return dependencies == null || !dependencies.contains(name);
    }

    public final ValueSharedPreferences getPersistedValues() {
        // Created on first use, so viewPath must already be set; File drops the trailing slash, so
        // "/x/theme/" gives "theme.values".
        if (persistedValues == null) {
            // One file per theme folder; its load puts the stored values back into the variables.
            persistedValues = new ValueSharedPreferences("value_sp", this, new File(String.valueOf(viewPath)).getName() + ".values");
        }
        return persistedValues;
    }

    public String loadPersistedValue(String key) {
        // null when the key was never stored.
        return getPersistedValues().getString(key, null);
    }

    public void savePersistedValue(String key, String value) {
        getPersistedValues().edit().putString(key, value).apply();
    }

    /**
     * Reads the theme's strings (strings/strings_LANG_COUNTRY.xml, strings_LANG.xml or
     * strings.xml, each &lt;string name value/&gt;) into the variables.
     */
    public static void loadStrings(ViewEngine ve, String path, Context context, EntryStore store) {
        Locale locale = Locale.getDefault();
        // For locale de_DE the order tried is strings_de_DE, strings_de, then strings.
        String[] names = {"strings_" + locale.getLanguage() + "_" + locale.getCountry(),
                "strings_" + locale.getLanguage(), "strings"};
        for (String name : names) {
            File file = new File(path + "strings/" + name + ".xml");
            // Missing files fall through to the next, more general name.
            if (!file.isFile()) {
                continue;
            }
            // An error ends reading of this file and keeps the values set before it.
            try (InputStream in = new FileInputStream(file)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int event;
                while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                        store.setValue(parser.getAttributeValue(null, "name"),
                                parser.getAttributeValue(null, "value"));
                    }
                }
            } catch (Throwable e) {
                Log.w("HWRender", buildMessage("load strings failed: " + e.getMessage()));
            }
            // Only the first file found is read, even if reading it failed; the fallbacks are
            // never merged in.
            return;
        }
    }

    // ---- bitmaps ----

    public static Bitmap decodeBitmap(String path) {
        try {
            // decodeFile gives null for a missing or undecodable file; the catch turns thrown
            // errors such as out of memory into null too.
            return BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
            Log.w("HWRender", buildMessage("decode failed: " + path));
            return null;
        }
    }

    /** Decodes a file, scaled by the engine scale. */
    public Bitmap loadBitmap(String path) {
        Bitmap bitmap = decodeBitmap(path);
        if (bitmap != null && scale != 1.0f) {
            // Rounding can reach 0, so each side is kept at least 1 pixel: 2 px at scale 0.2
            // rounds to 0 and becomes 1, while 100x50 at 1.5 becomes 150x75.
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            // The true flag asks for filtering, giving smoother results when resizing.
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    public Bitmap loadScaledBitmap(String path) {
        return loadBitmap(path);
    }

    /** The bitmap of a theme file, shared by path. */
    public BitmapSource bindTexture(String path, Object listener, int depth, String scene) {
        // Locked so two threads asking for the same path decode it only once.
        synchronized (loadedBitmaps) {
            BitmapSource source = loadedBitmaps.get(path);
            // An entry whose bitmap is null or recycled is rebuilt, so a failed decode is tried
            // again on every call.
            if (source == null || source.getBitmap() == null || source.getBitmap().isRecycled()) {
                // Absolute paths are used as given, others are taken relative to the theme folder;
                // the cache key stays the path as passed.
                String file = path != null && path.startsWith("/") ? path : viewPath + path;
                source = new TextureSource(path, loadBitmap(file));
                loadedBitmaps.put(path, source);
            }
            return source;
        }
    }

    public BitmapSource loadBitmap(String path, Object listener, int depth, String scene) {
        return bindTexture(path, listener, depth, scene);
    }

    public BitmapSource requestBitmap(String path, Object listener, float scale, int mode, int flags) {
        return bindTexture(path, listener, 0, "");
    }

    // ---- root-level tags ----

    public static void readScreenSettings(ViewEngine ve, XmlPullParser parser) {
        String width = parser.getAttributeValue(null, "screenWidth");
        // Skipped when the screen width is unknown; for a 1080 px device and screenWidth 720,
        // scale is 1.5. A bad number leaves scale as it was.
        if (width != null && ve.screenWidth > 0) {
            try {
                ve.scale = ve.screenWidth / Float.parseFloat(width);
            } catch (NumberFormatException e) {
                Log.w("HWRender", buildMessage("bad screenWidth " + width));
            }
        }
        String rate = parser.getAttributeValue(null, "frameRate");
        if (rate != null) {
            try {
                // For example frameRate 30 gives round(33.3) = 33 ms; the max keeps very high
                // rates at 1 ms at least.
                ve.frameInterval = Math.max(1, Math.round(1000f / Float.parseFloat(rate)));
            } catch (NumberFormatException e) {
                Log.w("HWRender", buildMessage("bad frameRate " + rate));
            }
        }
    }

    private void addElement(ElementView element, XmlPullParser parser, String tag) {
        // Only elements whose loadFromXml returns true join engineView and namedViews.
        if (element.loadFromXml(parser, tag)) {
            engineView.addChild(element);
            if (element.getName() != null) {
                namedViews.put(element.getName(), element);
            }
        }
    }

    public static void parseImageStatic(ViewEngine ve, XmlPullParser parser) {
        ve.addElement(new ImageLayerView(ve), parser, "Image");
    }

    public static void parseTextStatic(ViewEngine ve, XmlPullParser parser) {
        ve.addElement(new TextPathNode(ve), parser, "Text");
    }

    public static void parseSourceImage(ViewEngine ve, XmlPullParser parser) {
        ve.addElement(new SourceImageElement(ve), parser, "SourceImage");
    }

    public static void parseWallpaper(ViewEngine ve, XmlPullParser parser) {
        ve.addElement(new LockWallpaper(ve), parser, "Wallpaper");
    }

    public static void parseMeshImage(ViewEngine ve, XmlPullParser parser) {
        ve.addElement(new MeshImageView(ve), parser, "MeshImage");
    }

    public static void parseRotateView(ViewEngine ve, XmlPullParser parser) {
        ve.addElement(new RotateView(ve), parser, "RotateView");
    }

    public static void parseWaterWallpaper(ViewEngine ve, XmlPullParser parser) {
        ve.addElement(new WaterWallpaperWrapper(ve), parser, "WaterWallpaper");
    }

    public static void parseParticleViewStatic(ViewEngine ve, XmlPullParser parser) {
        // The view listens to the root view's touches and adds itself on the first drag.
        new ParticleView(ve).parse(parser, "ParticleView");
    }

    public static void parseFlipBookStatic(ViewEngine ve, XmlPullParser parser) {
        FlipBookView view = new FlipBookView(ve);
        // Only the exact string "true" turns direct loading on.
        view.directLoad = "true".equals(parser.getAttributeValue(null, "directLoad"));
        view.parse(parser);
        // Added as a plain child view rather than through addChild.
        ve.engineView.addView(view);
    }

    /** The theme video: its src plays in a VideoManager under the cover image, kept by name for VideoCommand. */
    public static void parseCustomViewStatic(ViewEngine ve, XmlPullParser parser) {
        String name = parser.getAttributeValue(null, "name");
        Log.i("HWRender", buildMessage("custom view " + name));
        AnimationContainerView view = new AnimationContainerView(ve.context);
        view.player = new VideoManager(ve.context, name);
        view.addView(view.player);
        String cover = parser.getAttributeValue(null, "bitmapPath");
        if (cover != null) {
            // The cover path is taken relative to the theme folder.
            view.bitmapPath = ve.viewPath + cover;
        }
        String src = parser.getAttributeValue(null, "src");
        if (src != null) {
            view.setVideoPath(ve.viewPath + src);
        }
        view.setTranslationX(new ExpressionEvaluator(ve, null, parser.getAttributeValue(null, "x"), 0, null, true).value);
        view.setTranslationY(new ExpressionEvaluator(ve, null, parser.getAttributeValue(null, "y"), 0, null, true).value);
        int w = (int) new ExpressionEvaluator(ve, null, ElementView.attribute(parser, "w", "width"), ve.screenWidth, null, true).value;
        int h = (int) new ExpressionEvaluator(ve, null, ElementView.attribute(parser, "h", "height"), ve.screenHeight, null, true).value;
        // Each CustomView tag replaces customView, while animationGroups keeps each one by name.
        ve.customView = view;
        if (name != null) {
            ve.animationGroups.put(name, view);
        }
        // The layout params fix the container at w by h pixels.
        ve.engineView.addView(view, new android.widget.FrameLayout.LayoutParams(w, h));
    }

    public static void parseExternalCommands(ViewEngine ve, XmlPullParser parser) {
        // A single TriggerParser collects the triggers of every ExternalCommands tag.
        if (ve.externalCommands == null) {
            ve.externalCommands = new TriggerParser(ve);
        }
        ve.externalCommands.parseTriggers(parser, "ExternalCommands");
    }

    /** A VirtualScreen: an off-screen scene drawn into its own bitmap, kept by name. */
    public static void parseVirtualScreenStatic(ViewEngine ve, XmlPullParser parser) {
        SceneRenderer screen = new SceneRenderer(ve);
        screen.name = parser.getAttributeValue(null, "name");
        int w = (int) new ExpressionEvaluator(ve, null, parser.getAttributeValue(null, "width"), ve.screenWidth, null, false).value;
        int h = (int) new ExpressionEvaluator(ve, null, parser.getAttributeValue(null, "height"), ve.screenHeight, null, false).value;
        try {
            int event;
            // Reads only its own children until the closing VirtualScreen tag, consuming them so
            // parseView's loop does not send them to the root handlers.
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    Function<XmlPullParser, Void> function = screen.factories.get(parser.getName());
                    if (function != null) {
                        function.apply(parser);
                    }
                } else if (event == XmlPullParser.END_TAG && "VirtualScreen".equals(parser.getName())) {
                    break;
                }
            }
        } catch (Throwable e) {
            Log.w("HWRender", buildMessage("VirtualScreen: " + e.getMessage()));
            // On a parse error the screen is dropped before any bitmap target is made or it is
            // registered.
            return;
        }
        // The max keeps the bitmap target at least 1 by 1 pixel even when the size evaluates to 0.
        screen.surface = new SceneRenderer.BitmapTarget(Math.max(1, w), Math.max(1, h));
        screen.canvas = new Canvas();
        // Measured to exactly w by h before layoutAndRedraw draws it.
        screen.root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        if (screen.name != null) {
            ve.virtualScreens.put(screen.name, screen);
        }
        screen.layoutAndRedraw();
    }

    public final void parseVar(XmlPullParser parser) {
        String name = parser.getAttributeValue(null, "name");
        if (name != null) {
            // A Var without a name is skipped; the entry is looked up by that name and parses its
            // own attributes.
            variables.getEntry(name).parseVariable(parser);
        }
    }

    public final void parseGroup(XmlPullParser parser) {
        Group group = new Group(this);
        // Groups join the root view like other elements; named ones are also registered in
        // namedViews.
        if (group.parseGroup(parser, "Group")) {
            engineView.addChild(group);
            if (group.name != null) {
                namedViews.put(group.name, group);
            }
        }
    }

    public final void parseButton(XmlPullParser parser) {
        Button button = new Button(this);
        if (button.parse(parser, "Button")) {
            // Buttons go to views, not to engineView.
            views.add(button);
            if (button.name != null) {
                namedViews.put(button.name, button);
            }
        }
    }

    private void addTouchTarget(SliderBase node, XmlPullParser parser, String tag) {
        // Slider, SliderEx and Unlocker all take this path through their shared SliderBase type.
        if (node.parse(parser, tag)) {
            views.add(node);
            if (node.name != null) {
                namedViews.put(node.name, node);
            }
        }
    }

    /** A decoded theme bitmap. */
    public static class TextureSource implements BitmapSource {
        public final String path;
        public Bitmap bitmap;

        public TextureSource(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public int getWidth() {
            // A missing bitmap reads as size 0 rather than throwing.
            return bitmap == null ? 0 : bitmap.getWidth();
        }

        @Override
        public int getHeight() {
            return bitmap == null ? 0 : bitmap.getHeight();
        }

        @Override
        public void recycle() {
            // Recycling twice is avoided; after recycle, bitmap is null, so bindTexture builds a
            // fresh entry for the path.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }
}
