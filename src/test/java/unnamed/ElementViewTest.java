/*
 * Builds themes from a manifest.xml body and an 8x4 red image, loads them into a ViewEngine and
 * checks the resulting element views: scaling and positions, images, texts, mesh images, shapes,
 * gradients, text paths and brushes. Most checks draw the laid-out root into a bitmap with
 * drawRoot and then find the red pixels with area, so positions are tested on real output rather
 * than on fields alone. Variables set through engine.setVariable drive expression attributes, and
 * their effect is read straight after the call. The SVG tests drive SvgPathBuilder directly and
 * compare its flattened outline with an android Path built by hand.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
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
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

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
    /**
     * Gives each test its own folder set, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by load or directly by a test; each load replaces it.
     */
    private ViewEngine engine;

    /**
     * Host stub that ignores every callback; these tests never unlock or start intents.
     */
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
        // PNG keeps the exact red, so area can match it by equality.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        engine = new ViewEngine(RuntimeEnvironment.getApplication(), host);
        // The design width is the real width divided by scale: a real width of 480 with scale 2
        // writes 240.0, and the engine doubles every size; zero or less writes no attribute and
        // leaves the theme unscaled.
        String settings = scale > 0 ? " screenWidth=\"" + engine.screenWidth / scale + "\"" : "";
        Files.write(new File(dir, "manifest.xml").toPath(),
                ("<Lockscreen" + settings + ">" + body + "</Lockscreen>").getBytes(StandardCharsets.UTF_8));
        // Code 0 is taken as success.
        UnlockView.ViewHolder holder = engine.loadView(dir.getPath());
        assertEquals(0, holder.code);
        // Drains posted work so the tree and its variables are settled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root view laid out on the screen and drawn into a bitmap. */
    private Bitmap drawRoot() {
        View root = engine.engineView;
        // Laid out at the engine's own screen size, so bitmap pixels share coordinates with the
        // elements.
        int w = engine.screenWidth;
        int h = engine.screenHeight;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Measure and layout must come first, or the root has no size to draw into.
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
        // Stays null, and is returned as null, when no pixel matches.
        int[] box = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Exact match only: pixels that differ at all, such as blended edges, are not
                // counted.
                if (bitmap.getPixel(x, y) == color) {
                    if (box == null) {
                        // The first match seeds all four sides; later matches can only widen them.
                        box = new int[] {x, y, x, y};
                    }
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        // Right and bottom are inclusive, so a 16x8 image at (20,40) gives {20, 40, 35, 47}.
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

        // The 16x8 image at (20,40) fills x 20 to 35 and y 40 to 47, matching the inclusive box.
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
        // A missing file leaves the bitmap null and the bounds zero wide, rather than failing the
        // load.
        assertNull(((ImageLayerView) missing).bitmapSource.getBitmap());
        assertEquals(0, missing.bounds.width());

        // Only the second image draws red, unscaled at (50,60), so its 8x4 pixels span x 50 to 57
        // and y 60 to 63.
        int[] box = area(drawRoot(), Color.RED);
        assertNotNull(box);
        assertEquals(50, box[0]);
        assertEquals(60, box[1]);
        assertEquals(57, box[2]);
        assertEquals(63, box[3]);
    }

    @Test
    public void textShowsItsTextAtItsPosition() throws Exception {
        // textExp=@who binds the text to the variable who, so each setVariable updates the element
        // at once.
        load(0, "<Text name=\"t\" x=\"30\" y=\"40\" textExp=\"@who\" size=\"20\" color=\"#ff0000\"/>");
        TextPathNode text = (TextPathNode) view("t");
        engine.setVariable("who", "Hi you");
        assertEquals("Hi you", text.text);
        // A width over 20 shows the bounds were measured again for the new text.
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
        // The test relies on 8 and 9 measuring the same, which the width assertion below confirms.
        engine.setVariable("n", "8");
        ElementView text = view("t");
        int width = text.bounds.width();
        // Clears the invalidation flag so that only the change to 9 can set it.
        shadowOf(text).clearWasInvalidated();
        engine.setVariable("n", "9");
        assertEquals(width, text.bounds.width());
        // The bounds are unchanged, yet the view was invalidated, so a new text of the same width
        // is still redrawn.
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
        // The box spans x 5 to 44 and y 6 to 25, the full 40x20 at (5,6) inclusive, because the
        // 8x4 bitmap is stretched over the mesh.
        assertNotNull(box);
        assertEquals(5, box[0]);
        assertEquals(6, box[1]);
        assertEquals(44, box[2]);
        assertEquals(25, box[3]);
        // After one drawRoot, the first phase equals factor_k 0.5.
        assertEquals(0.5f, mesh.phases.get(0), 0.0001f);
    }

    @Test
    public void commonAttributesFollowTheirExpressions() throws Exception {
        // x, alpha and visibility are expressions over the variables px and show; the
        // PositionAnimation child belongs to img, and next follows as a plain sibling.
        load(0, "<Image name=\"img\" src=\"a.png\" x=\"#px*2\" y=\"3\" alpha=\"#px*10\" visibility=\"#show\">"
                + "<PositionAnimation><Position x=\"0\" y=\"0\" time=\"0\"/><Position x=\"9\" y=\"0\" time=\"100\"/></PositionAnimation>"
                + "</Image>"
                + "<Image name=\"next\" src=\"a.png\"/>");
        ElementView image = view("img");
        engine.setVariable("show", "1");
        engine.setVariable("px", "20");
        // px 20 gives x 40 and alpha 200 on a 0 to 255 scale, which the view holds as 200/255.
        assertEquals(40f, image.getTranslationX(), 0f);
        assertEquals(3f, image.getTranslationY(), 0f);
        assertEquals(200 / 255f, image.getAlpha(), 0.01f);

        engine.setVariable("show", "0");
        // show 0 hides the element as INVISIBLE, and 1 shows it again.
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

    /** Applies SVG path data to the builder and returns the outline it builds as points. */
    private static float[] svg(SvgPathBuilder builder, String data) {
        // Splits the data just before each command letter, so each part holds one letter and the
        // numbers that follow it.
        ArrayList<Character> instructions = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        for (String part : data.split("(?=[MmLlHhVvCcSsQqTtAaZz])")) {
            instructions.add(part.charAt(0));
            // Only lowercase z is left without a values entry, so the data in these tests closes
            // with z.
            if (part.charAt(0) != 'z') values.add(part.substring(1));
        }
        // applyPathData must return true, and the path is flattened at a 0.01 tolerance for
        // comparison.
        assertTrue(builder.applyPathData(instructions, values));
        return builder.path.approximate(0.01f);
    }

    @Test
    public void svgPathDataTakesRelativeCommandsAndNumbersAsSvg() {
        // Built with null, since these tests need only the path.
        SvgPathBuilder builder = new SvgPathBuilder(null);
        // From (10,20): h 5 gives (15,20), v 5 gives (15,25), and h -10 5 repeats h, giving (5,25)
        // and then (10,25); 1e1 and 5e-1 are 10 and 0.5; after z, m 1 1 is taken from the subpath
        // start, giving (11,21); pairs after M 0 0 are line-tos, and .5.5 reads as 0.5 and 0.5.
        Path expected = new Path();
        expected.moveTo(10, 20);
        expected.lineTo(15, 20);
        expected.lineTo(15, 25);
        expected.lineTo(5, 25);
        expected.lineTo(10, 25);
        expected.lineTo(10, 0.5f);
        expected.lineTo(30, 0.5f);
        expected.lineTo(35, 5.5f);
        expected.close();
        expected.moveTo(11, 21);
        expected.lineTo(13, 21);
        expected.lineTo(16, 21);
        expected.moveTo(0, 0);
        expected.lineTo(10, 0);
        expected.lineTo(0.5f, 0.5f);
        assertArrayEquals(expected.approximate(0.01f), svg(builder,
                "m 10 20 h 5 v 5 h -10 5 L 1e1 5e-1 H 30 l 5 5 z m 1 1 l 2 0 3 0 M 0 0 10 0 L .5.5"), 0.001f);

        // A second parse starts from (0,0), not where the first ended.
        expected.reset();
        expected.moveTo(10, 20);
        expected.lineTo(15, 20);
        // Had the start carried over, m 10 20 would be taken from (0.5,0.5) and land at
        // (10.5,20.5).
        assertArrayEquals(expected.approximate(0.01f), svg(builder, "m 10 20 l 5 0"), 0.001f);
    }

    @Test
    public void svgArcsAndSmoothCurvesFollowTheirPoints() {
        // Radii too small or negative are scaled up to fit; a zero radius is a line, and an arc
        // back to its own start is dropped. Arcs continue the subpath that z closes.
        Path expected = new Path();
        // From (0,50), the radius-10 arc to (100,50) is too small for a 100-wide span and grows to
        // 50, a half circle in the 0..100 square; the -10 arc back grows the same way; the
        // zero-radius arc to (0,0) becomes a line, and the arc to (0,0) from (0,0) adds nothing.
        expected.moveTo(0, 0);
        expected.lineTo(0, 50);
        expected.arcTo(0, 0, 100, 100, 180, -180, false);
        expected.arcTo(0, 0, 100, 100, 0, -180, false);
        expected.lineTo(0, 0);
        expected.close();
        assertArrayEquals(expected.approximate(0.01f), svg(new SvgPathBuilder(null),
                "M 0 0 L 0 50 A 10 10 0 0 0 100 50 a -10 -10 0 0 0 -100 0 a 0 5 0 0 1 0 -50 A 5 5 0 0 1 0 0 z"), 0.001f);

        // A smooth curve reflects the control point of the curve before it, of either case.
        expected.reset();
        // q sets control (10,10); t reflects it about (20,0) to (30,-10), and T about (40,0) to
        // (50,10). S follows a line, so its first control is (70,0); c from (90,0) ends with
        // control (100,10), which s reflects about (100,0) to (100,-10).
        expected.moveTo(0, 0);
        expected.quadTo(10, 10, 20, 0);
        expected.quadTo(30, -10, 40, 0);
        expected.quadTo(50, 10, 60, 0);
        expected.lineTo(70, 0);
        expected.cubicTo(70, 0, 80, 10, 90, 0);
        expected.cubicTo(90, 10, 100, 10, 100, 0);
        expected.cubicTo(100, -10, 110, -10, 110, 0);
        assertArrayEquals(expected.approximate(0.01f), svg(new SvgPathBuilder(null),
                "M 0 0 q 10 10 20 0 t 20 0 T 60 0 L 70 0 S 80 10 90 0 c 0 10 10 10 10 0 s 10 -10 10 0"), 0.001f);
    }

    @Test
    public void meshWavesReadTheirOwnDistancesAndCenterPointZeroFallsBack() throws Exception {
        // Mesh 4,2 with center_point 0; the Translation has a no-move distance of 1 in x, and the
        // SinMotion has amplitude 20.
        load(0, "<MeshImage name=\"mesh\" src=\"a.png\" mesh=\"4,2\" x=\"0\" y=\"0\" w=\"40\" h=\"20\" center_point=\"0\">"
                + "<Translation values=\"0,1\" no_move_distance_x=\"1\"/><SinMotion a=\"20\"/></MeshImage>");
        MeshImageView mesh = (MeshImageView) view("mesh");
        // A center_point of 0 is replaced, here by 8, rather than used as given.
        assertEquals(8, mesh.centerPoint);
        // One draw is enough for the wave to be applied to meshPoints.
        drawRoot();
        // The wave moves vertex 1, although it lies outside the Translation's no-move box.
        assertEquals(mesh.originalPoints[2] + 20, mesh.meshPoints[2], 0.01f);
    }

    @Test
    public void aTextElementIsMadeAndMeasuresItsTextWhileItsSizeIsUnbound() throws Exception {
        // Built without loading a theme; the element needs only the engine.
        engine = new ViewEngine(RuntimeEnvironment.getApplication(), host);
        TextElement text = new TextElement(engine);
        // The cast picks the CharSequence overload of setText.
        text.setText((CharSequence) "Hi");
        // A spec of 0 is UNSPECIFIED with size 0, so the size is unbound and the width comes from
        // the text alone.
        text.measure(0, 0);
        assertTrue(text.getMeasuredWidth() > 0);
    }

    @Test
    public void imagesAreLoadedAndKeptOncePerSource() throws Exception {
        load(0, "<Image name=\"img\" src=\"a.png\" x=\"0\" y=\"0\"/>");
        drawRoot();
        // The number of bitmaps kept after one draw must not grow on a second draw of the same
        // source.
        int kept = view("img").bitmaps.size();
        drawRoot();
        assertEquals(kept, view("img").bitmaps.size());
        // PathRun is set up by hand: a horizontal path 100 long, an identity matrix and a.png as
        // its source.
        PathRun run = new PathRun(engine);
        Path path = new Path();
        path.lineTo(100, 0);
        run.measure = new PathMeasure(path, false);
        run.imageMatrix = new Matrix();
        run.setImageSource("a.png");
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        run.drawImageAlongPath(canvas);
        run.drawImageAlongPath(canvas);
        assertNotNull(run.image);
        // Two draws decode a.png once and keep a single bitmap entry.
        assertEquals(1, run.bitmaps.size());
    }

    @Test
    public void shapesDrawWhereTheyAreOnEachDraw() throws Exception {
        // The tall red rectangle has a blend mode, the line runs from (100,200) to (200,100), and
        // the gradient box spans x 100 to 199 and y 300 to 309.
        load(0, "<Group x=\"0\" y=\"0\">"
                + "<Rectangle name=\"tall\" x=\"0\" y=\"0\" w=\"40\" h=\"460\" fillColor=\"#ff0000\" xfermode=\"src_over\"/>"
                + "<Line x=\"100\" y=\"200\" x1=\"200\" y1=\"100\" weight=\"4\" strokeColor=\"#00ff00\"/>"
                + "<Rectangle name=\"grad\" x=\"100\" y=\"300\" w=\"100\" h=\"10\"><FillGradient>"
                + "<Linear x=\"0\" y=\"0\" x1=\"100\" y1=\"0\"><GradientPoint color=\"#0000ff\"/><GradientPoint color=\"#ffff00\"/></Linear>"
                + "</FillGradient></Rectangle></Group>");
        // The checks need a portrait screen, taller than the 460-pixel rectangle and narrower than
        // 460.
        assertTrue(engine.screenHeight > 460 && engine.screenWidth < 460);
        // Drawn twice, with only the second bitmap checked, so shapes must stay right on a
        // repeated draw.
        drawRoot();
        Bitmap bitmap = drawRoot();
        // A blend-mode shape's layer spans the whole portrait screen.
        assertEquals(459, area(bitmap, Color.RED)[3]);
        // The line from its start (100,200) up to (200,100) keeps that slope when drawn again.
        assertEquals(Color.GREEN, bitmap.getPixel(125, 179));
        assertFalse(bitmap.getPixel(125, 125) == Color.GREEN);
        // Gradient points without positions are spread evenly: blue on the left, yellow on the right.
        assertNotNull(view("grad"));
        // x 102 lies near the gradient's first end and x 197 near its second, both at y 305, in
        // the middle of the 10-pixel box.
        assertTrue(Color.blue(bitmap.getPixel(102, 305)) > 200 && Color.red(bitmap.getPixel(102, 305)) < 50);
        assertTrue(Color.red(bitmap.getPixel(197, 305)) > 200 && Color.blue(bitmap.getPixel(197, 305)) < 50);
    }

    @Test
    public void textsOnAPathOrEmptyOrWithoutColorsLoadAndDraw() throws Exception {
        // p lays its text on a path: lineTo (0,400), an item without a type, then lineTo
        // (100,400); the other four texts cover empty text, a shadow and marquee settings, and
        // only need to load.
        load(0, "<Group x=\"0\" y=\"0\">"
                + "<Text name=\"p\" x=\"0\" y=\"0\" canPath=\"true\" text=\"abcdefghijklmnopqrstuvwxyz\" size=\"20\" color=\"#ff0000\">"
                + "<PathItem type=\"lineTo\" x=\"0\" y=\"400\"/><PathItem x=\"5\" y=\"5\"/><PathItem type=\"lineTo\" x=\"100\" y=\"400\"/></Text>"
                + "<Text name=\"feed\" autoLineFeed=\"true\" w=\"100\" text=\"\" size=\"20\"/>"
                + "<Text name=\"shadow\" Radius=\"2\" shadowColor=\"#000000\" text=\"\" size=\"20\"/>"
                + "<Text name=\"sweep\" marquee=\"true\" marqueeColor=\"#00ff00\" text=\"hi\" size=\"20\"/>"
                + "<Text name=\"plain\" marquee=\"true\" color=\"#0000ff\" text=\"hi\" size=\"20\"/></Group>");
        for (String name : new String[] {"feed", "shadow", "sweep", "plain"}) {
            assertNotNull(view(name));
        }
        TextPathNode text = (TextPathNode) view("p");
        // An item without a type is skipped; the path is built anew on each draw.
        drawRoot();
        Bitmap bitmap = drawRoot();
        // 400 down to (0,400) plus 100 across to (100,400) gives 500, which holds only if the
        // untyped item adds no point.
        assertEquals(500f, new PathMeasure(text.textPath, false).getLength(), 0.5f);
        // The text runs down the path below the screen's width.
        assertTrue(area(bitmap, Color.RED)[3] > engine.screenWidth);
    }

    @Test
    public void aClearedBrushEndsItsThread() throws Exception {
        // A Paint child with weight 4 gives the image a brush whose thread is already running
        // after the load.
        load(0, "<Image name=\"img\" x=\"0\" y=\"0\" w=\"8\" h=\"4\" src=\"a.png\"><Paint weight=\"4\"/></Image>");
        BrushPaint brush = ((ImageLayerView) view("img")).brushPaint;
        assertTrue(brush.thread.isAlive());
        // Scratched clear: the next draw destroys the brush layer.
        brush.transparent = true;
        drawRoot();
        // join waits at most two seconds, so a thread that never ends fails the next check instead
        // of hanging the test.
        brush.thread.join(2000);
        assertFalse(brush.thread.isAlive());
    }
}
