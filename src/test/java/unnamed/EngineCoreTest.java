/*
 * Loads theme folders into a ViewEngine under Robolectric with native graphics, then checks the
 * load's result code, the built views, the variable bindings and the drawn pixels. Each test
 * writes a manifest into a fresh temporary folder that also holds a 10x10 blue pic.png. Each
 * engine comes from an UnlockView whose manager counts manifest-parsed calls. A failed load gives
 * -2 when the manifest cannot be read or parsed and -1 when a root attribute has the wrong type,
 * and neither kind of failure reaches onManifestParsed. Persisted variables are checked through a
 * file in the app cache directory named after the theme folder plus ".values".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The engine core: loading a theme folder into the root view, and the load's result codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineCoreTest {
    /**
     * frameRate 50 gives the 20 ms frameInterval asserted below (1000 / 50). The Image sits at
     * (20,30), and the Text is bound to the string Var greet.
     */
    private static final String THEME = "<Lockscreen frameRate=\"50\">\n"
            + "  <Var name=\"greet\" type=\"string\" expression=\"'hello'\"/>\n"
            + "  <Image name=\"pic\" x=\"20\" y=\"30\" src=\"pic.png\"/>\n"
            + "  <Text name=\"label\" x=\"40\" y=\"50\" textExp=\"@greet\" size=\"20\" color=\"#ff0000\"/>\n"
            + "</Lockscreen>\n";

    private Context context;
    private File dir;
    /**
     * JUnit makes a new test instance per test, so this count starts at 0 in every test and is
     * shared by all CountingManagers built within one test.
     */
    private int manifestParsed;

    /** The host of the engine; counts the manifest-parsed calls. */
    private class CountingManager extends EngineManager {
        /**
         * Counts first, then calls super so the base manager's own handling still runs.
         */
        @Override
        public void onManifestParsed() {
            manifestParsed++;
            super.onManifestParsed();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A new temporary folder per test keeps one test's manifest from leaking into another;
        // pic.png is the file the THEME Image loads.
        dir = Files.createTempDirectory("theme").toFile();
        Bitmap blue = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The stream is closed before any load, so the PNG is complete on disk when the engine
        // reads it.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void writeManifest(String xml) throws Exception {
        Files.write(new File(dir, "manifest.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Measure and layout must come before draw; without them the root and its children have no
     * size and nothing lands in the 200x200 bitmap.
     */
    private static Bitmap draw(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 200);
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        return shot;
    }

    /**
     * Every call builds a new UnlockView and engine, so one folder can be loaded again with no
     * state left over from an earlier load.
     */
    private ViewEngine newEngine() {
        return new UnlockView(context, new CountingManager()).viewEngine;
    }

    @Test
    public void loadViewBuildsTheThemeElements() throws Exception {
        writeManifest(THEME);
        ViewEngine engine = newEngine();
        UnlockView.ViewHolder holder = engine.loadView(dir.getPath());
        // Runs any work the load posted to the main looper before the assertions read the views.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, holder.code);
        assertSame(engine.engineView, holder.view);
        assertEquals(1, manifestParsed);
        // 1000 ms / frameRate 50 = 20.
        assertEquals(20, engine.frameInterval);

        View pic = (View) engine.namedViews.get("pic");
        TextPathNode label = (TextPathNode) engine.namedViews.get("label");
        assertSame(holder.view, pic.getParent());
        assertSame(holder.view, label.getParent());
        assertEquals(20f, pic.getX(), 0.01f);
        assertEquals(30f, pic.getY(), 0.01f);
        assertEquals(40f, label.getX(), 0.01f);
        assertEquals(50f, label.getY(), 0.01f);

        // The Text shows the Var and follows it.
        assertEquals("hello", label.text);
        // The Text follows the Var synchronously, so its text is already updated when setVariable
        // returns.
        engine.setVariable("greet", "bye");
        assertEquals("bye", label.text);

        // The image is drawn at its position.
        Bitmap shot = draw(holder.view);
        // The 10x10 image placed at (20,30) covers x 20..29 and y 30..39, so (25,35) is blue.
        // (5,5) is covered by no element and stays fully transparent 0.
        assertEquals(Color.BLUE, shot.getPixel(25, 35));
        assertEquals(0, shot.getPixel(5, 5));
    }

    @Test
    public void loadViewAsyncTellsTheListenerOnTheMainThread() throws Exception {
        writeManifest(THEME);
        ViewEngine engine = newEngine();
        // A one-element array lets the lambda record the thread, since a lambda can only capture
        // effectively final locals.
        final Thread[] endThread = new Thread[1];
        UnlockView.ViewHolder holder = engine.loadViewAsync(dir.getPath(),
                () -> endThread[0] = Thread.currentThread());
        // Polls up to 200 times at 10 ms, about 2 s. The main looper is idled on each pass so a
        // listener posted there can run.
        for (int i = 0; i < 200 && endThread[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), endThread[0]);
        assertSame(engine.engineView, holder.view);
        assertSame(holder.view, ((View) engine.namedViews.get("pic")).getParent());
        assertEquals(1, manifestParsed);
    }

    @Test
    public void virtualScreenIsDrawnThroughAnImage() throws Exception {
        writeManifest("<Lockscreen><VirtualScreen name=\"vs\" width=\"50\" height=\"50\">"
                + "<Rectangle x=\"0\" y=\"0\" w=\"50\" h=\"50\" fillColor=\"#ff00ff00\"/></VirtualScreen>"
                + "<Image x=\"100\" y=\"100\" src=\"vs\" useVirtualScreen=\"true\"/></Lockscreen>");
        ViewEngine engine = newEngine();
        UnlockView.ViewHolder holder = engine.loadView(dir.getPath());
        // The virtual screen's bitmap is already green after the synchronous load, before the root
        // view is drawn.
        assertEquals(Color.GREEN, engine.virtualScreens.get("vs").surface.getBitmap().getPixel(10, 10));
        Bitmap shot = draw(holder.view);
        // The Image at (100,100) shows the 50x50 screen over 100..149, so (110,110) is green and
        // (90,90), outside it, is transparent.
        assertEquals(Color.GREEN, shot.getPixel(110, 110));
        assertEquals(0, shot.getPixel(90, 90));
    }

    @Test
    public void failedLoadsGiveTheirCodes() throws Exception {
        ViewEngine engine = newEngine();
        // No manifest: a parse failure, without a throw.
        UnlockView.ViewHolder missing = engine.loadView(dir.getPath());
        assertEquals(-2, missing.code);
        assertNull(missing.view);

        writeManifest("<Lockscreen><Image x=\"1\"</Lockscreen>");
        // A fresh engine for each attempt, so the earlier failed load leaves nothing behind.
        UnlockView.ViewHolder malformed = newEngine().loadView(dir.getPath());
        assertEquals(-2, malformed.code);
        assertNull(malformed.view);
        // The async load gives the same code, without a view.
        UnlockView.ViewHolder malformedAsync = newEngine().loadViewAsync(dir.getPath(), null);
        assertEquals(-2, malformedAsync.code);
        assertNull(malformedAsync.view);

        // A root attribute of the wrong type fails the schema.
        writeManifest("<Lockscreen frameRate=\"fast\"/>");
        assertEquals(-1, newEngine().loadView(dir.getPath()).code);
        assertEquals(-1, newEngine().loadViewAsync(dir.getPath(), null).code);
        // Neither parse nor schema failures ever reached onManifestParsed.
        assertEquals(0, manifestParsed);
    }

    @Test
    public void persistedVarComesBackOnReload() throws Exception {
        writeManifest("<Lockscreen><Var name=\"count\" expression=\"1\" persist=\"true\"/></Lockscreen>");
        ViewEngine first = newEngine();
        first.loadView(dir.getPath());
        first.setVariable("count", "7");
        // The values are written off the test thread, so the loop waits up to about 2 s for the
        // file to become non-empty.
        File saved = new File(context.getCacheDir(), dir.getName() + ".values");
        for (int i = 0; i < 200 && saved.length() == 0; i++) {
            Thread.sleep(10);
        }

        ViewEngine second = newEngine();
        second.loadView(dir.getPath());
        // The second engine reads the saved file in the background, so the test polls until "7"
        // shows up instead of reading once.
        for (int i = 0; i < 200 && !"7".equals(second.variables.getValue("count")); i++) {
            Thread.sleep(10);
        }
        assertEquals("7", second.variables.getValue("count"));
    }

    @Test
    public void clearedPersistedValuesStayCleared() throws Exception {
        writeManifest(THEME);
        ViewEngine engine = newEngine();
        engine.loadView(dir.getPath());
        ValueSharedPreferences values = engine.getPersistedValues();
        // Each commit is handed to the values' own thread, so that thread's looper is idled for
        // the write to happen.
        values.edit().putString("count", "7").commit();
        shadowOf(values.thread.getLooper()).idle();
        values.edit().clear().commit();
        shadowOf(values.thread.getLooper()).idle();
        // A length of 0 means the earlier "count" entry is not left in the file; it also holds if
        // the file has been removed.
        assertEquals(0, new File(context.getCacheDir(), dir.getName() + ".values").length());
    }
}
