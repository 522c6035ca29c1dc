package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The element views as the engine's load builds them from a theme folder, and what the root view
 * shows when it is drawn to a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElementViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ViewEngine engine;

    private final ActivityRef host = new ActivityRef() {
        @Override
        public void onManifestParsed() {
        }

        @Override
        public void onUnlock() {
        }

        @Override
        public void startIntent(Intent intent) {
        }
    };

    /**
     * Writes the theme (an 8x4 red a.png and manifest.xml around body) and loads it. A positive
     * scale sets the design width so that the engine scales the theme by it.
     */
    private void load(float scale, String body) throws Exception {
        File dir = tmp.newFolder();
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        engine = new ViewEngine(RuntimeEnvironment.getApplication(), host);
        String settings = scale > 0 ? " screenWidth=\"" + engine.screenWidth / scale + "\"" : "";
        Files.write(new File(dir, "manifest.xml").toPath(),
                ("<Lockscreen" + settings + ">" + body + "</Lockscreen>").getBytes(StandardCharsets.UTF_8));
        UnlockView.ViewHolder holder = engine.loadView(dir.getPath());
        assertEquals(0, holder.code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root view laid out on the screen and drawn into a bitmap. */
    private Bitmap drawRoot() {
        View root = engine.engineView;
        int w = engine.screenWidth;
        int h = engine.screenHeight;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private ElementView view(String name) {
        ElementView view = (ElementView) engine.namedViews.get(name);
        assertNotNull(name, view);
        return view;
    }

    /** Bounds of the pixels of the given colour: {left, top, right, bottom}, or null. */
    private static int[] area(Bitmap bitmap, int color) {
        int[] box = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    if (box == null) {
                        box = new int[] {x, y, x, y};
                    }
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }

    @Test
    public void imageIsDecodedScaledAndDrawnAtItsPosition() throws Exception {
        load(2, "<Image name=\"img\" src=\"a.png\" x=\"10\" y=\"20\"/>");
        ElementView image = view("img");
        assertSame(engine.engineView, image.getParent());
        // The 8x4 file at scale 2 is 16x8, and its position is scaled too.
        assertEquals(16, image.bounds.width());
        assertEquals(8, image.bounds.height());
        assertEquals(20f, image.getTranslationX(), 0f);
        assertEquals(40f, image.getTranslationY(), 0f);
        assertEquals(16, ((ImageLayerView) image).getBitmap().getWidth());

        int[] box = area(drawRoot(), Color.RED);
        assertNotNull(box);
        assertEquals(20, box[0]);
        assertEquals(40, box[1]);
        assertEquals(35, box[2]);
        assertEquals(47, box[3]);
    }

    @Test
    public void missingImageLeavesItsElementEmptyAndTheRestLoads() throws Exception {
        load(0, "<Image name=\"gone\" src=\"missing.png\" x=\"0\" y=\"0\"/>"
                + "<Image name=\"img\" src=\"a.png\" x=\"50\" y=\"60\"/>");
        ElementView missing = view("gone");
        assertNull(((ImageLayerView) missing).bitmapSource.getBitmap());
        assertEquals(0, missing.bounds.width());

        int[] box = area(drawRoot(), Color.RED);
        assertNotNull(box);
        assertEquals(50, box[0]);
        assertEquals(60, box[1]);
        assertEquals(57, box[2]);
        assertEquals(63, box[3]);
    }

    @Test
    public void textShowsItsTextAtItsPosition() throws Exception {
        load(0, "<Text name=\"t\" x=\"30\" y=\"40\" textExp=\"@who\" size=\"20\" color=\"#ff0000\"/>");
        TextPathNode text = (TextPathNode) view("t");
        engine.setVariable("who", "Hi you");
        assertEquals("Hi you", text.text);
        assertTrue(text.bounds.width() > 20);

        int[] box = area(drawRoot(), Color.RED);
        assertNotNull(box);
        // The glyphs lie inside the element's box at its position.
        assertTrue(box[0] >= 30 && box[2] < 30 + text.bounds.width());
        assertTrue(box[1] >= 40 && box[3] < 40 + text.bounds.height());
    }

    @Test
    public void aTextChangeOfTheSameWidthIsRedrawn() throws Exception {
        load(0, "<Text name=\"t\" x=\"0\" y=\"0\" textExp=\"@n\" size=\"20\" color=\"#ff0000\"/>");
        engine.setVariable("n", "8");
        ElementView text = view("t");
        int width = text.bounds.width();
        shadowOf(text).clearWasInvalidated();
        engine.setVariable("n", "9");
        assertEquals(width, text.bounds.width());
        assertTrue(shadowOf(text).wasInvalidated());
    }

    @Test
    public void meshImageBuildsAndDrawsAFrame() throws Exception {
        load(0, "<MeshImage name=\"mesh\" src=\"a.png\" mesh=\"4,3\" x=\"5\" y=\"6\" w=\"40\" h=\"20\">"
                + "<SinMotion a=\"0\" factor_k=\"0.5\"/></MeshImage>");
        MeshImageView mesh = (MeshImageView) view("mesh");
        assertEquals(20, mesh.pointCount);
        assertEquals(1, mesh.sinCount);

        // The bitmap is stretched over the 40x20 mesh, and each drawn frame moves the wave on.
        int[] box = area(drawRoot(), Color.RED);
        assertNotNull(box);
        assertEquals(5, box[0]);
        assertEquals(6, box[1]);
        assertEquals(44, box[2]);
        assertEquals(25, box[3]);
        assertEquals(0.5f, mesh.phases.get(0), 0.0001f);
    }

    @Test
    public void commonAttributesFollowTheirExpressions() throws Exception {
        load(0, "<Image name=\"img\" src=\"a.png\" x=\"#px*2\" y=\"3\" alpha=\"#px*10\" visibility=\"#show\">"
                + "<PositionAnimation><Position x=\"0\" y=\"0\" time=\"0\"/><Position x=\"9\" y=\"0\" time=\"100\"/></PositionAnimation>"
                + "</Image>"
                + "<Image name=\"next\" src=\"a.png\"/>");
        ElementView image = view("img");
        engine.setVariable("show", "1");
        engine.setVariable("px", "20");
        assertEquals(40f, image.getTranslationX(), 0f);
        assertEquals(3f, image.getTranslationY(), 0f);
        assertEquals(200 / 255f, image.getAlpha(), 0.01f);

        engine.setVariable("show", "0");
        assertEquals(View.INVISIBLE, image.getVisibility());
        engine.setVariable("show", "1");
        assertEquals(View.VISIBLE, image.getVisibility());

        // A child animation belongs to its element and the frame driver; the next sibling still
        // loads.
        assertEquals(1, image.animations.size());
        assertTrue(image.animations.get(0) instanceof PositionAnimation);
        assertTrue(engine.frameDriver.animations.contains(image.animations.get(0)));
        assertFalse(view("next").animations.size() > 0);
    }

    @Test
    public void aClearedBrushEndsItsThread() throws Exception {
        load(0, "<Image name=\"img\" x=\"0\" y=\"0\" w=\"8\" h=\"4\" src=\"a.png\"><Paint weight=\"4\"/></Image>");
        BrushPaint brush = ((ImageLayerView) view("img")).brushPaint;
        assertTrue(brush.thread.isAlive());
        // Scratched clear: the next draw destroys the brush layer.
        brush.transparent = true;
        drawRoot();
        brush.thread.join(2000);
        assertFalse(brush.thread.isAlive());
    }
}
