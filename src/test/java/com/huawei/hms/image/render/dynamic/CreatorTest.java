/*
 * Drives the remote render API the way a host would. Each test gets an IRemoteLocalApi from
 * Creator, saves a context, points doInit at the theme folder written in setUp and loads the
 * render view. It then checks return codes, callback counts and drawn pixels. The Robolectric main
 * looper runs posted work only when idle() is called, so callbacks and view updates land at those
 * points. Native graphics mode gives real pixels, which are read back from 200 by 200 bitmaps.
 */
package com.huawei.hms.image.render.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.image.render.aidl.IRemoteLocalApi;
import com.huawei.hms.image.render.aidl.IRemoteParseCallback;
import com.huawei.hms.image.render.aidl.IRemoteStreamCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ImageAnalytics;

/** Each job of the API, called through Creator as a host calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatorTest {
    private static final String THEME = "<Lockscreen>\n"
            + "  <Var name=\"word\" type=\"string\" expression=\"'start'\"/>\n"
            + "  <Group name=\"g\" x=\"0\" y=\"0\">\n"
            + "    <Rectangle name=\"box\" x=\"0\" y=\"0\" w=\"40\" h=\"40\" fillColor=\"#ff0000ff\"/>\n"
            + "  </Group>\n"
            + "  <Text name=\"label\" x=\"0\" y=\"60\" textExp=\"@word\" size=\"20\" color=\"#ff000000\"/>\n"
            + "</Lockscreen>\n";

    private Context context;
    private IRemoteLocalApi api;
    private String theme;
    /**
     * JUnit builds a fresh instance for each test method, so this count starts at 0 in every test.
     */
    private int parseEnds;

    /**
     * A local Stub, so the API calls onParseEnd in-process and the count can be read directly.
     */
    private final IRemoteParseCallback parseCallback = new IRemoteParseCallback.Stub() {
        @Override
        public void onParseEnd() {
            parseEnds++;
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The analytics instance is static, so it is replaced to keep common params and events
        // from leaking between tests.
        ImageAnalytics.instance = new ImageAnalytics();
        File dir = new File(context.getFilesDir(), "theme");
        dir.mkdirs();
        Files.write(new File(dir, "manifest.xml").toPath(), THEME.getBytes(StandardCharsets.UTF_8));
        // doInit takes the folder that holds manifest.xml, not the manifest file itself.
        theme = dir.getPath();
        api = new Creator().getRemoteImageRenderApi(new ObjectWrapper<>(context));
    }

    private void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** saveContext, doInit and loadRenderView; returns the laid-out render view. */
    private View render() throws Exception {
        // The calls must come in this order: each stage answers with its own code when the one
        // before it is missing, as playStopPauseResume shows. idle lets whatever loadRenderView
        // posted run before the view is taken.
        assertEquals(0, api.saveContext(new ObjectWrapper<>(context)));
        assertEquals(0, api.doInit(theme));
        assertEquals(0, api.loadRenderView(parseCallback));
        idle();
        return layout((View) ObjectWrapper.unwrap(api.getRenderView()));
    }

    private static View layout(View view) {
        // A view that was never measured and laid out has zero size and draws nothing. Exact 200
        // by 200 specs make it fill the bitmap used by draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        return view;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts opaque pixels with a low red channel in rows 50 to 99, which is the label's band. The
     * blue box also has red 0, but it ends at y 40, so only the text is counted and longer text
     * gives a larger count.
     */
    private static int darkPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 50; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                count += Color.red(bitmap.getPixel(x, y)) < 100 && Color.alpha(bitmap.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void connectAndSaveContext() throws Exception {
        // A wrapper holding a String is not a Context, so it is refused with a nonzero code. The
        // real context gives 0.
        assertEquals(34, api.saveContext(new ObjectWrapper<>("not a context")));
        assertEquals(0, api.saveContext(new ObjectWrapper<>(context)));
    }

    @Test
    public void doInitTakesAThemeFolderAndRefusesABadPath() throws Exception {
        api.saveContext(new ObjectWrapper<>(context));
        // A missing folder and a bare relative name are refused with the same code, while the
        // written folder is accepted.
        assertEquals(35, api.doInit(new File(context.getFilesDir(), "missing").getPath()));
        assertEquals(35, api.doInit("manifest"));
        assertEquals(0, api.doInit(theme));
    }

    @Test
    public void loadRenderViewDrawsTheSceneAndEndsTheParse() throws Exception {
        Bitmap bitmap = draw(render());
        assertEquals(1, parseEnds);
        // (20, 20) lies inside the 40 by 40 box, so it must be exactly opaque blue. A single
        // render must also fire onParseEnd exactly once.
        assertEquals(Color.BLUE, bitmap.getPixel(20, 20));
    }

    @Test
    public void loadRenderViewWithACallbackGivesTheParseCodesAndNoView() throws Exception {
        api.saveContext(new ObjectWrapper<>(context));
        // The manifest is overwritten with malformed XML, in which an Image tag is never closed.
        // doInit still returns 0; the failure shows only in loadRenderView's -2, a null render
        // view and no onParseEnd.
        Files.write(new File(theme, "manifest.xml").toPath(), "<Lockscreen><Image x=\"1\"</Lockscreen>".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, api.doInit(theme));
        assertEquals(-2, api.loadRenderView(parseCallback));
        idle();
        assertEquals(null, ObjectWrapper.unwrap(api.getRenderView()));
        assertEquals(0, parseEnds);
    }

    @Test
    public void playStopPauseResumeAnswerInOrderAndRefuseOutOfOrder() throws Exception {
        // Before saveContext, the boolean calls return false and each numbered variant returns a
        // code that depends on the method as well as the stage. Play and resume share one code;
        // stop and pause share another.
        assertFalse(api.playAnimation());
        assertEquals(10010002, api.playAnimation2());
        assertEquals(10010003, api.stopAnimation2());
        assertEquals(10010003, api.pauseAnimation2(false));
        assertEquals(10010002, api.resumeAnimation2());
        api.saveContext(new ObjectWrapper<>(context));
        api.doInit(theme);
        // With a context and a theme but no render view, the codes change. So the host can tell
        // which setup step is still missing.
        assertEquals(10020001, api.playAnimation2());
        assertEquals(10020002, api.pauseAnimation2(true));
        render();
        assertTrue(api.playAnimation());
        assertTrue(api.pauseAnimation(false));
        assertTrue(api.resumeAnimation());
        assertTrue(api.stopAnimation());
        // The numbered calls still return 0 after stopAnimation, so a stop does not block a later
        // play, pause or resume.
        assertEquals(0, api.playAnimation2());
        assertEquals(0, api.pauseAnimation2(true));
        assertEquals(0, api.resumeAnimation2());
        assertEquals(0, api.stopAnimation2());
    }

    @Test
    public void setKeyValueInfoChangesTheSceneAndFeedsAnalytics() throws Exception {
        // Without a render view, no value is taken.
        assertFalse(api.setKeyValueInfo("word", "x"));
        View view = render();
        int before = darkPixels(draw(view));
        // Replacing 'start' with a longer text and running the posted redraw must add dark pixels
        // in the label band.
        assertTrue(api.setKeyValueInfo("word", "a much longer text"));
        idle();
        assertTrue(darkPixels(draw(view)) > before);
        // APPID is not a scene variable. It is stored in the analytics common params under the
        // lower-case key appid.
        assertTrue(api.setKeyValueInfo("APPID", "app-42"));
        assertEquals("app-42", ImageAnalytics.AnalyticsEvent.commonParams.get("appid"));
        assertFalse(api.setKeyValueInfo(null, "x"));
    }

    @Test
    public void typedKeyValuesReachTheEngine() throws Exception {
        // Before a view exists, the typed setters return a wrapper of null. Afterwards they return
        // their own method name, and an empty key returns an empty string instead.
        assertEquals(null, ObjectWrapper.unwrap(api.setKeyIntValueInfo("n", 1)));
        View view = render();
        int before = darkPixels(draw(view));
        // 123456789 shown as text is nine characters against five in 'start', so the label band
        // darkens.
        assertEquals("setKeyIntValueInfo", ObjectWrapper.unwrap(api.setKeyIntValueInfo("word", 123456789)));
        idle();
        assertTrue(darkPixels(draw(view)) > before);
        assertEquals("", ObjectWrapper.unwrap(api.setKeyIntValueInfo("", 7)));
        assertEquals("setKeyFloatValueInfo", ObjectWrapper.unwrap(api.setKeyFloatValueInfo("word", 1.5f)));
        assertEquals("setKeyBooleanValueInfo", ObjectWrapper.unwrap(api.setKeyBooleanValueInfo("word", true)));
        assertEquals("setKeyListValueInfo",
                ObjectWrapper.unwrap(api.setKeyListValueInfo("word", Arrays.asList("a", "b"))));
    }

    @Test
    public void removeRenderViewNeedsAViewAndThenRemovesIt() throws Exception {
        // The boolean variant fails with no view at all. The numbered variant returns one code
        // when only doInit has run, and a different one at the end, when the view was already
        // removed by the call just before.
        assertFalse(api.removeRenderView());
        api.saveContext(new ObjectWrapper<>(context));
        api.doInit(theme);
        assertEquals(10020003, api.removeRenderView2());
        render();
        assertTrue(api.removeRenderView());
        assertEquals(10030003, api.removeRenderView2());
    }

    @Test
    public void bindAndUnbindWithTheViewsHash() throws Exception {
        api.saveContext(new ObjectWrapper<>(context));
        // bind does the doInit and load steps in one call. After idle, the parse ends once and the
        // view draws the same blue box.
        assertEquals(0, api.bind(theme, parseCallback));
        idle();
        assertEquals(1, parseEnds);
        ViewGroup view = (ViewGroup) layout((View) ObjectWrapper.unwrap(api.getRenderView()));
        assertEquals(Color.BLUE, draw(view).getPixel(20, 20));
        // A second bind while one is in place is refused.
        assertEquals(10030004, api.bind(theme, parseCallback));
        // unBind takes the render view's hashCode as a decimal string. Any other string is
        // refused, and the right one returns 0 and empties the view.
        assertEquals(10040001, api.unBind("wrong"));
        assertEquals(0, api.unBind(String.valueOf(view.hashCode())));
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void recordsAGifThroughTheStreamCallback() throws Exception {
        render();
        List<byte[]> gifs = new ArrayList<>();
        List<Integer> failures = new ArrayList<>();
        IRemoteStreamCallback callback = new IRemoteStreamCallback.Stub() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onRecordFailure(int errorCode, String message) {
                failures.add(errorCode);
            }

            @Override
            public void onRecordSuccess(String type, byte[] video, byte[] gif) {
                gifs.add(gif);
            }
        };
        // Every value is passed as a string: record type 2 with a gif block of scale 0.2 and 10
        // frames per second.
        JSONObject params = new JSONObject()
                .put("recordType", "2").put("gif", new JSONObject().put("gifScale", "0.2").put("gifFps", "10"));
        api.startRecord(new ObjectWrapper<>(params), callback);
        // Stopping at once is refused with a nonzero code, so the loop below stops the recording
        // only after real time has passed.
        assertEquals(10070012, api.stopRecord());
        // Each round moves the looper clock 10 ms and sleeps 5 ms of wall time, so work on other
        // threads can go on. Once about 2.5 s of wall time has passed, stopRecord is called once
        // and must return 0; stopAt is then set to 0 so the call is not repeated. The loop ends on
        // the first GIF or failure, or after 6000 rounds.
        long stopAt = System.currentTimeMillis() + 2500;
        for (int i = 0; i < 6000 && gifs.isEmpty() && failures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            if (stopAt > 0 && System.currentTimeMillis() > stopAt) {
                assertEquals(0, api.stopRecord());
                stopAt = 0;
            }
        }
        assertEquals(new ArrayList<Integer>(), failures);
        assertEquals(1, gifs.size());
        // A GIF file starts with the six ASCII bytes GIF89a, so this confirms the callback
        // received GIF data.
        assertEquals("GIF89a", new String(gifs.get(0), 0, 6, StandardCharsets.US_ASCII));
    }

    @Test
    public void analyticsEventsReachTheAnalyticsInstanceOnReport() throws Exception {
        // The property is set only for this test and cleared in finally so later tests never see
        // it. The secure setting turns the analytics state on for this context.
        System.setProperty("grs.com.huawei.hms.imageKit.ROOT", "https://localhost/collect");
        Settings.Secure.putInt(context.getContentResolver(), "hw_app_analytics_state", 1);
        try {
            api.saveContext(new ObjectWrapper<>(context));
            // notifyEvent must be reported twice: as ImageRender_notifyEvent carrying 37 and as
            // ImageRender_auth. A refused playAnimation2 is reported as well.
            api.notifyEvent("auth", 37);
            assertEquals(10010002, api.playAnimation2());
            // The list of events collected by the analytics instance tagged imageKit.
            List<String> reported = HiAnalyticsManager.getInstanceByTag("imageKit").reported;
            assertTrue(reported.toString(), reported.stream().anyMatch(e -> e.contains("ImageRender_notifyEvent")
                    && e.contains("37")));
            assertTrue(reported.stream().anyMatch(e -> e.contains("ImageRender_auth")));
            assertTrue(reported.stream().anyMatch(e -> e.contains("ImageRender_playAnimation")));
        } finally {
            System.clearProperty("grs.com.huawei.hms.imageKit.ROOT");
        }
    }

    @Test
    public void saveContextWorksForAnApiObtainedWithoutAContext() throws Exception {
        // The API object is built from a wrapper that holds no context. A later saveContext must
        // still succeed and put the package name into the analytics common params.
        api = new Creator().getRemoteImageRenderApi(new ObjectWrapper<>("not a context"));
        assertEquals(0, api.saveContext(new ObjectWrapper<>(context)));
        assertEquals(context.getPackageName(), ImageAnalytics.AnalyticsEvent.commonParams.get("package"));
    }

    @Test
    public void doInitWithANewThemeGivesTheNewScenesView() throws Exception {
        View first = render();
        File other = new File(context.getFilesDir(), "theme2");
        other.mkdirs();
        Files.write(new File(other, "manifest.xml").toPath(), THEME.getBytes(StandardCharsets.UTF_8));
        // A second doInit after a render replaces the render view without another loadRenderView:
        // the new view is non-null and not the first one.
        assertEquals(0, api.doInit(other.getPath()));
        View second = (View) ObjectWrapper.unwrap(api.getRenderView());
        assertNotNull(second);
        assertNotSame(first, second);
    }

    @Test
    public void versionIsTheKitVersionAsANumber() throws Exception {
        // The version is compared as a single integer, not a dotted string.
        assertEquals(103302, api.getImageRenderVersion());
    }
}
