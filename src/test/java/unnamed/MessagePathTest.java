/*
 * Drives the whole message path through LockScreenRecorder. create takes a theme folder, and
 * createUnlockView, play, stop, pause, resumeAnimation, postEvent and finally start, which tears
 * everything down, follow in that order. Each call's effect is checked on the ViewEngine reached
 * through the wrapper's handler chain. A Text with a position animation serves as a motion probe:
 * its translationX grows only while frame ticks run on the main looper, which the tests advance by
 * hand. Further tests send system broadcasts and sensor events and check code 35 for bad theme
 * paths, the crash handler chain, engine reuse, the unzip size cap and battery monitor release.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The message path as Creator uses it: LockScreenRecorder -> FrameworkWrapper -> LockscreenService
 * -> EngineMsgHandler -> its handlers by Message.what -> LockscreenEngineManager -> ViewEngine, and the
 * system broadcasts that reach the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePathTest {
    private Application context;
    private File theme;
    private LockScreenRecorder recorder;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Process-wide state of an earlier test's application.
        LockscreenMessageHandler.appContext = null;
        BatteryMonitor.instance = null;
        theme = new File(context.getFilesDir(), "msgtheme");
        theme.mkdirs();
        // A Text that shows the variable "song" and moves right by 1 px each 10 ms.
        Files.write(new File(theme, "manifest.xml").toPath(), ("<Lockscreen version=\"1\" frameRate=\"30\">\n"
                + "  <Text name=\"title\" x=\"0\" y=\"0\" size=\"20\" color=\"#ffffffff\" textExp=\"@song\">\n"
                + "    <PositionAnimation repeat=\"0\">\n"
                + "      <Position x=\"0\" y=\"0\" time=\"0\"/>\n"
                + "      <Position x=\"1000\" y=\"0\" time=\"10000\"/>\n"
                + "    </PositionAnimation>\n"
                + "  </Text>\n"
                + "</Lockscreen>\n").getBytes(StandardCharsets.UTF_8));
        // Nothing is loaded until create is called with a theme path.
        recorder = new LockScreenRecorder(context);
    }

    @After
    public void tearDown() {
        // Only a recorder still holding its wrapper needs start to tear down; tests that failed
        // create or already called start have none.
        if (recorder.frameworkWrapper != null) {
            recorder.start();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long ms) {
        // Advances the looper clock and runs every message that falls due, so delayed frame ticks
        // actually fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private EngineMsgHandler handler() {
        // The wrapper's delegate's delegate is the EngineMsgHandler that receives the messages.
        return (EngineMsgHandler) recorder.frameworkWrapper.delegate.delegate;
    }

    private ViewEngine engine() {
        // Handler, then its LockscreenEngineManager, then that manager's engine, whose viewEngine
        // is the one under test.
        return handler().engine.engine.viewEngine;
    }

    private TextPathNode title(ViewEngine engine) {
        // Returns the first TextPathNode among the root's direct children; the manifest has
        // exactly one.
        for (int i = 0; i < engine.engineView.getChildCount(); i++) {
            View child = engine.engineView.getChildAt(i);
            if (child instanceof TextPathNode) {
                return (TextPathNode) child;
            }
        }
        throw new AssertionError("no Text in the scene");
    }

    /** create + createUnlockView(true), the synchronous load Creator's getRenderView uses. */
    private UnlockView.ViewHolder open() {
        // 0 means create accepted the theme folder.
        assertEquals(0, recorder.create(theme.getPath()));
        UnlockView.ViewHolder holder = recorder.createUnlockView(true);
        // Runs the main-thread work posted during the load before the holder is inspected.
        idle();
        return holder;
    }

    /** How far the Text moved during ms of frame ticks. */
    private float moved(TextPathNode text, long ms) {
        float before = text.translationX;
        advance(ms);
        return text.translationX - before;
    }

    @Test
    public void eachCallReachesTheEngine() {
        UnlockView.ViewHolder holder = open();
        // The view is made: the wrapper's container holds the engine's root view with the Text.
        assertEquals(0, holder.code);
        assertTrue(holder.view instanceof ViewGroup);
        ViewEngine engine = engine();
        // The engine's root view is the first child of the wrapper's container.
        assertSame(engine.engineView, ((ViewGroup) holder.view).getChildAt(0));
        assertSame(engine.engineView, handler().engine.rootView);
        TextPathNode text = title(engine);

        assertTrue(recorder.play());
        assertTrue(moved(text, 500) > 0f);
        assertTrue(recorder.stop());
        // After stop, 500 ms of looper time moves nothing because no frame ticks run.
        assertEquals(0f, moved(text, 500), 0f);

        assertTrue(recorder.play());
        assertTrue(moved(text, 300) > 0f);
        // pause(true) freezes the motion until resumeAnimation restarts it.
        assertTrue(recorder.pause(true));
        assertEquals(0f, moved(text, 500), 0f);
        assertTrue(recorder.resumeAnimation());
        assertTrue(moved(text, 300) > 0f);

        // Events go to the engine's variables: a String is shown by the Text, other values as text.
        recorder.postEvent("song", "Rain");
        // The integer 95 ends up stored as the text "95".
        recorder.postEvent("musicTime", 95);
        idle();
        assertEquals("Rain", text.text);
        assertEquals("95", engine.variables.getValue("musicTime"));

        // start (the host's destroy) tears the engine down and stops the frame ticks.
        assertTrue(recorder.start());
        // start releases the engine, drops its host, leaves no pending frame message (what 0) and
        // clears the recorder's wrapper.
        assertTrue(engine.released);
        assertNull(engine.engineHost);
        assertFalse(engine.frameDriver.handler.hasMessages(0));
        assertNull(recorder.frameworkWrapper);
    }

    @Test
    public void batteryChangedBroadcastSetsTheBatteryVariables() {
        open();
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("status", 2));
        idle();
        assertEquals("42", engine().variables.getValue("battery_level"));
        // status 2 is charging below 100: state 1
        assertEquals("1", engine().variables.getValue("battery_state"));
    }

    @Test
    public void screenOffBroadcastStopsTheScene() {
        open();
        TextPathNode text = title(engine());
        assertTrue(recorder.play());
        assertTrue(moved(text, 300) > 0f);
        // Screen off has the same effect as stop: no further motion.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(0f, moved(text, 500), 0f);
    }

    @Test
    public void shakeCountsWhileTheSceneRuns() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registered before open so the accelerometer exists when the engine looks for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        open();
        assertTrue(recorder.play());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {20f, 0f, 0f}).build());
        assertEquals("1", engine().variables.getValue("shake"));
        // A calm reading counts nothing; stop takes the listener off.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 0f, 9f}).build());
        assertEquals("1", engine().variables.getValue("shake"));
        assertTrue(recorder.stop());
        // The listener registered on the sensor manager is the LockscreenEngineManager itself.
        assertFalse(shadowOf(sensors).hasListener(handler().engine));
    }

    @Test
    public void localeChangeReloadsTheThemeStrings() throws Exception {
        File strings = new File(theme, "strings");
        strings.mkdirs();
        // strings.xml is the default and strings_fr.xml the French variant, chosen by the default
        // locale when strings are loaded.
        Files.write(new File(strings, "strings.xml").toPath(),
                "<strings><string name=\"greeting\" value=\"Hello\"/></strings>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(strings, "strings_fr.xml").toPath(),
                "<strings><string name=\"greeting\" value=\"Bonjour\"/></strings>".getBytes(StandardCharsets.UTF_8));
        // Saved and restored in finally, so the global default locale does not leak into other
        // tests.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            open();
            assertEquals("Hello", engine().variables.getValue("greeting"));
            Locale.setDefault(Locale.FRENCH);
            context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            idle();
            assertEquals("Bonjour", engine().variables.getValue("greeting"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void badThemePathGives35() throws Exception {
        // A folder that does not exist, a file instead of a folder and a relative path all give
        // 35.
        assertEquals(35, recorder.create(new File(theme, "missing").getPath()));
        assertEquals(35, recorder.create(new File(theme, "manifest.xml").getPath()));
        assertEquals(35, recorder.create("theme"));
        // Nothing was set up, so every call is refused.
        assertNull(recorder.frameworkWrapper);
        // With create failed, createUnlockView also gives 35 and play returns false.
        assertEquals(35, recorder.createUnlockView(true).code);
        assertFalse(recorder.play());
    }

    @Test
    public void intentFromTheEngineStartsWhenTheWrapperIsDestroyed() {
        open();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"));
        // A theme command starts an intent through the engine host; the handler keeps it (code 104).
        engine().engineHost.startIntent(intent);
        // The intent is held by the handler, not started yet.
        assertSame(intent, handler().intent);
        assertTrue(recorder.start());
        // Tearing down starts the held intent, so it shows up as a started activity.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals(intent.getData(), started.getData());
    }

    @Test
    public void crashHandlerDoesNotCallItself() {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op handler, used only to check that the chain ends at it.
        Thread.UncaughtExceptionHandler before = (thread, ex) -> { };
        Thread.setDefaultUncaughtExceptionHandler(before);
        try {
            // A second and a third engine in the process install the handler again, over itself.
            open();
            LockScreenRecorder second = new LockScreenRecorder(context);
            assertEquals(0, second.create(theme.getPath()));
            LockscreenMessageHandler third = new LockscreenMessageHandler();
            third.initHandler(context, handler().handler);
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(installed instanceof CrashHandler);
            // Each install chains to the handler that was there before the first one, never to
            // another CrashHandler, so it cannot call itself.
            assertSame(before, ((CrashHandler) installed).defaultHandler);
            // Must return, not recurse.
            installed.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
            second.start();
            third.destroyEngine();
            // The previous handler is restored only after all three engines are destroyed.
            recorder.start();
            // All engines destroyed: the handler from before is back.
            assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            // Restores the JVM-wide handler whatever the assertions did.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    @Test
    public void aLoadedEngineIsKeptUnlessForced() {
        open();
        LockscreenMessageHandler base = new LockscreenMessageHandler();
        // A second handler sharing the first one's message handler and cachePath loads an engine
        // of its own.
        base.initHandler(context, handler().handler);
        base.cachePath = handler().cachePath;
        assertNotNull(base.loadView(false, false, true, Boolean.TRUE).view);
        for (LockscreenMessageHandler h : new LockscreenMessageHandler[] {handler(), base}) {
            LockscreenEngineManager loaded = h.engine;
            // initEngineManager(false) keeps an already loaded engine for both handlers instead of
            // building a new one.
            h.initEngineManager(false);
            assertSame(loaded, h.engine);
        }
        // base's engine is destroyed here; the recorder's engine is destroyed in tearDown.
        base.destroyEngine();
    }

    @Test
    public void teardownWithAnIntentUnregistersTheScreenReceiver() {
        open();
        engine().engineHost.startIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123")));
        assertTrue(recorder.start());
        // Even with an intent pending at teardown, no ScreenReceiver stays registered for screen
        // off.
        assertFalse(shadowOf(context).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).stream()
                .anyMatch(r -> r instanceof ScreenReceiver));
    }

    @Test
    public void unzipStopsAnEntryAtTheSizeCap() throws Exception {
        // A theme archive whose one file unpacks to 101 MiB, over the 100 MiB cap.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("big.png"));
            // 1 MiB of zeros per write; 101 writes make 101 MiB unpacked, while the archive itself
            // stays small.
            byte[] block = new byte[1 << 20];
            for (int i = 0; i < 101; i++) {
                zip.write(block);
            }
        }
        File dest = new File(context.getCacheDir(), "unzipped");
        FileUtil.unzip(dest, new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // The static success flag is false, and the destination is gone, so no partial output
        // remains.
        assertFalse(FileUtil.success);
        assertFalse(dest.exists());
    }

    @Test
    public void wallpaperSkinFolderIsUnderTheThemeFolder() {
        assertEquals(0, recorder.create(theme.getPath()));
        // create sets Config.provider, and the wallpaper skin folder is "home" inside the theme
        // folder.
        assertEquals(new File(theme, "home"), Config.provider.getSkinDir(context, "wallpaper"));
    }

    @Test
    public void batteryMonitorWithoutReceiverOrListenerIsReleased() {
        // A monitor given a context before any receiver or listener is released without a throw.
        BatteryMonitor monitor = BatteryMonitor.getInstance();
        monitor.context = context;
        // Neither a receiver nor a listener was registered; unregister still completes and clears
        // the context.
        monitor.unregister();
        assertNull(monitor.context);
    }
}
