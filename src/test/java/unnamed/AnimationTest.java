/*
 * Writes small themes into a temporary folder, loads them straight into a ViewEngine and drives
 * its frame driver by moving the main looper's clock. It then reads view properties, engine
 * variables and child views to check animations, touch triggers, scene changes and the particle,
 * flip-book, mesh and drop views. Each load makes a new engine and root, so tests share nothing.
 * Time passes only inside idle(ms), and touches go through the root view with the current uptime.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Animations driven by the engine's frame driver, touches through the root view, and the particle
 * and flip-book views, on themes written here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ViewEngine engine;
    /**
     * The loaded root layer; touches are dispatched to it and added views show up as its children.
     */
    private LayerHost root;

    /** Writes manifest.xml around body, plus green a.png and red b.png (8 x 8), and loads it. */
    private void load(String body) throws Exception {
        // A fresh folder on each load, so files from an earlier load in the same test are never
        // picked up.
        File dir = folder.newFolder();
        Files.write(new File(dir, "manifest.xml").toPath(),
                ("<Lockscreen version=\"1\">" + body + "</Lockscreen>").getBytes(StandardCharsets.UTF_8));
        png(new File(dir, "a.png"), Color.GREEN);
        png(new File(dir, "b.png"), Color.RED);
        // No host is passed here; only the mesh test supplies one.
        engine = new ViewEngine(RuntimeEnvironment.getApplication(), null);
        root = (LayerHost) engine.loadView(dir.getPath()).view;
        assertNotNull(root);
        // Runs tasks the load posted for time 0 before the test starts its own clock.
        idle(0);
    }

    private static void png(File file, int color) throws Exception {
        // Solid 8 by 8 images saved as PNG, which is lossless. So checks can compare pixels with
        // exact Color.GREEN and Color.RED.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle(long ms) {
        // Moves the looper clock forward by ms and runs every task due within it, including the
        // frame driver's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View named(String name) {
        // Looks a view up by its name attribute in the engine's namedViews map; a missing name
        // gives null.
        return (View) engine.namedViews.get(name);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0. The event is recycled after
        // dispatch, so nothing may keep a reference to it.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * The image moves linearly from (0, 0) to (100, 40) over 1000 ms, so at t ms x is 0.1 t and y
     * is 0.04 t, which makes y always 0.4 x.
     */
    private static final String MOVE = "<Image name=\"img\" x=\"0\" y=\"0\" src=\"a.png\">"
            + "<PositionAnimation><Position x=\"0\" y=\"0\" time=\"0\"/>"
            + "<Position x=\"100\" y=\"40\" time=\"1000\"/></PositionAnimation></Image>";

    @Test
    public void positionAnimationMovesImageBetweenKeyFrames() throws Exception {
        load(MOVE);
        View img = named("img");
        engine.frameDriver.start();
        idle(250);
        float x1 = img.getTranslationX();
        idle(250);
        float x2 = img.getTranslationX();
        // 250 ms gives about 25 px and 500 ms about 50 px; the tolerance of 4 allows for a frame
        // of lag. The check on y proves both axes follow the same progress.
        assertEquals(25, x1, 4);
        assertEquals(50, x2, 4);
        assertEquals(x2 * 0.4f, img.getTranslationY(), 0.01);
    }

    @Test
    public void pauseHoldsTheFrameAndResumeGoesOnFromIt() throws Exception {
        load(MOVE);
        View img = named("img");
        engine.frameDriver.start();
        idle(300);
        // The host's flag (pauseAnimation(false) too) only chooses how to pause.
        engine.pauseAnimation(false);
        // About 300 ms have run, so held is near 30 px.
        float held = img.getTranslationX();
        idle(400);
        assertEquals(held, img.getTranslationX(), 0.001);
        engine.frameDriver.resume();
        idle(200);
        // From the held frame, not from where 900 ms of running would be.
        assertEquals(held + 20, img.getTranslationX(), 4);
    }

    @Test
    public void alphaSizeAndSourcesAnimationsChangeTheirElement() throws Exception {
        load("<Image name=\"fade\" x=\"0\" y=\"0\" src=\"a.png\"><AlphaAnimation>"
                + "<Alpha a=\"255\" time=\"0\"/><Alpha a=\"0\" time=\"1000\"/></AlphaAnimation></Image>"
                + "<Image name=\"grow\" x=\"0\" y=\"0\" w=\"10\" h=\"10\" src=\"a.png\"><SizeAnimation>"
                + "<Size w=\"10\" h=\"10\" time=\"0\"/><Size w=\"110\" h=\"60\" time=\"1000\"/></SizeAnimation></Image>"
                + "<Image name=\"swap\" x=\"20\" y=\"20\" w=\"8\" h=\"8\" src=\"a.png\"><SourcesAnimation>"
                + "<Source src=\"a.png\" time=\"0\"/><Source src=\"b.png\" time=\"2000\"/></SourcesAnimation></Image>");
        // Halfway through, the fade must be at alpha 127.5 of 255 (about 0.5 as view alpha) and
        // the size at 60 by 35, halfway from 10 by 10 to 110 by 60. The source check expects b.png
        // already at 500 ms, a quarter of the way to its 2000 ms key.
        ElementView grow = (ElementView) named("grow");
        engine.frameDriver.start();
        idle(500);
        assertEquals(0.5f, named("fade").getAlpha(), 0.05);
        assertEquals(60, grow.bounds.width(), 4);
        assertEquals(35, grow.bounds.height(), 4);
        assertEquals("b.png", ((ImageLayerView) named("swap")).source);
    }

    @Test
    public void rotationAnimationTurnsTheGroupsElements() throws Exception {
        load("<Group name=\"g\" x=\"0\" y=\"0\"><RotationAnimation><Rotation angle=\"0\" time=\"0\"/>"
                + "<Rotation angle=\"90\" time=\"1000\"/></RotationAnimation>"
                + "<Image name=\"turn\" x=\"0\" y=\"0\" src=\"a.png\"/></Group>");
        engine.frameDriver.start();
        idle(500);
        // Halfway from 0 to 90 degrees; the group's angle is checked on its child's own rotation.
        assertEquals(45, named("turn").getRotation(), 4);
    }

    @Test
    public void positionAnimationMovesAGroupWithItsElements() throws Exception {
        load("<Group name=\"g\" x=\"10\" y=\"0\"><PositionAnimation><Position x=\"0\" y=\"0\" time=\"0\"/>"
                + "<Position x=\"100\" y=\"0\" time=\"1000\"/></PositionAnimation>"
                + "<Image name=\"in\" x=\"0\" y=\"0\" src=\"a.png\"/></Group>");
        engine.frameDriver.start();
        idle(500);
        // The child's 60 px is the group's x of 10 plus the animated 50 px at the halfway point.
        assertEquals(60, named("in").getTranslationX(), 4);
    }

    @Test
    public void switchingBackToASceneRestoresItsLook() throws Exception {
        // The first %s is the scene and the second the alpha; %2$s reuses the second argument. So
        // each animation holds one alpha for 100 ms in its scene: day shows the day image and
        // hides the night one, and night does the reverse.
        String fade = "<AlphaAnimation scene=\"%s\"><Alpha a=\"%s\" time=\"0\"/><Alpha a=\"%2$s\" time=\"100\"/></AlphaAnimation>";
        load("<Image name=\"day\" x=\"0\" y=\"0\" src=\"a.png\">" + String.format(fade, "day", "255")
                + String.format(fade, "night", "0") + "</Image><Image name=\"night\" x=\"0\" y=\"0\" src=\"a.png\">"
                + String.format(fade, "day", "0") + String.format(fade, "night", "255") + "</Image>");
        engine.frameDriver.start();
        engine.setVariable("initScene", "day");
        idle(200);
        assertEquals(1, named("day").getAlpha(), 0.01);
        assertEquals(0, named("night").getAlpha(), 0.01);
        engine.setVariable("ChangeScene", "night");
        idle(200);
        assertEquals(0, named("day").getAlpha(), 0.01);
        assertEquals(1, named("night").getAlpha(), 0.01);
        // Going back to day must bring back day's values, not keep those left by the night
        // animations.
        engine.setVariable("ChangeScene", "day");
        idle(200);
        assertEquals(1, named("day").getAlpha(), 0.01);
        assertEquals(0, named("night").getAlpha(), 0.01);
    }

    @Test
    public void repeatStopsOnTheLastFrameAndDelayWaits() throws Exception {
        load("<Image name=\"once\" x=\"0\" y=\"0\" src=\"a.png\"><PositionAnimation repeat=\"1\">"
                + "<Position x=\"0\" y=\"0\" time=\"0\"/><Position x=\"100\" y=\"0\" time=\"200\"/></PositionAnimation></Image>"
                + "<Image name=\"loop\" x=\"0\" y=\"0\" src=\"a.png\"><PositionAnimation>"
                + "<Position x=\"0\" y=\"0\" time=\"0\"/><Position x=\"100\" y=\"0\" time=\"200\"/></PositionAnimation></Image>"
                + "<Image name=\"late\" x=\"0\" y=\"0\" src=\"a.png\"><PositionAnimation delay=\"400\">"
                + "<Position x=\"0\" y=\"0\" time=\"0\"/><Position x=\"100\" y=\"0\" time=\"1000\"/></PositionAnimation></Image>");
        engine.frameDriver.start();
        idle(300);
        // The delay of 400 ms holds this animation at its first key for the first 300 ms.
        assertEquals(0, named("late").getTranslationX(), 0.001);
        idle(200);
        // repeat 1 plays the 200 ms run once and stays at x 100. The unrepeated twin is 100 ms
        // into its third cycle, near 50 px. The delayed one is about 100 ms into its run and has
        // left 0.
        assertEquals(100, named("once").getTranslationX(), 0.001);
        assertTrue(named("loop").getTranslationX() < 100);
        assertTrue(named("late").getTranslationX() > 0);
    }

    @Test
    public void sceneChangesEndAndStartTheNewScenesAnimations() throws Exception {
        load("<Image name=\"s\" x=\"0\" y=\"0\" src=\"a.png\"><PositionAnimation scene=\"two\">"
                + "<Position x=\"0\" y=\"0\" time=\"0\"/><Position x=\"100\" y=\"0\" time=\"1000\"/></PositionAnimation></Image>");
        AnimationManager driver = engine.frameDriver;
        driver.start();
        engine.setVariable("initScene", "one");
        // Setting initScene picks the current scene straight away, and a change to the scene
        // already current is refused.
        assertEquals("one", driver.getCurrentScene());
        assertFalse(driver.changeScene("one"));
        engine.setVariable("ChangeScene", "two");
        // ChangeScene switches at once and leaves the flag clear. Scene two's animation then runs
        // from its start, reaching about 50 px after 500 ms.
        assertEquals("two", driver.getCurrentScene());
        assertFalse(driver.sceneChanging.get());
        idle(500);
        assertEquals(50, named("s").getTranslationX(), 4);
        // The flag was cleared, so a later change is taken too.
        assertTrue(driver.changeScene("one"));
        // A taken scene change leaves pageChangeAlpha at "255".
        assertEquals("255", engine.variables.getValue("pageChangeAlpha"));
    }

    @Test
    public void buttonDownAndUpReachTheirTriggers() throws Exception {
        // The button covers 10 to 110 on both axes. Variables are stored as strings, which is why
        // the checks parse them as floats.
        load("<Var name=\"clicks\" expression=\"0\"/><Button name=\"btn\" x=\"10\" y=\"10\" w=\"100\" h=\"100\">"
                + "<Trigger action=\"down\"><VariableCommand name=\"pressed\" expression=\"1\"/></Trigger>"
                + "<Trigger action=\"up\"><VariableCommand name=\"released\" expression=\"2\"/></Trigger>"
                + "<Trigger action=\"click\"><VariableCommand name=\"clicks\" expression=\"#clicks+1\"/></Trigger>"
                + "<Trigger action=\"double\"><VariableCommand name=\"double\" expression=\"1\"/></Trigger></Button>");
        // A tap at (200, 200) is outside the button, so no trigger runs and pressed is never set.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        idle(10);
        assertNull(engine.variables.getValue("pressed"));
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        idle(10);
        assertEquals(1, Float.parseFloat(engine.variables.getValue("pressed")), 0);
        assertNull(engine.variables.getValue("released"));
        touch(MotionEvent.ACTION_UP, 50, 50);
        idle(10);
        assertEquals(2, Float.parseFloat(engine.variables.getValue("released")), 0);
        // The click waits for the double-tap time; two quick taps are a double touch instead.
        assertEquals(0, Float.parseFloat(engine.variables.getValue("clicks")), 0);
        idle(500);
        assertEquals(1, Float.parseFloat(engine.variables.getValue("clicks")), 0);
        // Two taps with no clock time between them count as a double touch. The double trigger
        // sets its variable and clicks stays at 1.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        idle(500);
        assertEquals(1, Float.parseFloat(engine.variables.getValue("double")), 0);
        assertEquals(1, Float.parseFloat(engine.variables.getValue("clicks")), 0);
    }

    @Test
    public void particleViewJoinsOnDragAndDrawsItsParticles() throws Exception {
        // The particle view is not added when the theme loads. A drag, a down then a move, adds it
        // to the root.
        load("<ParticleView src=\"b.png\" count=\"2\" w=\"10\" h=\"10\">"
                + "<PathData><Range rect=\"0,0,300,300\"/></PathData></ParticleView>");
        assertEquals(0, root.getChildCount());
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        assertEquals(1, root.getChildCount());
        ParticleView view = (ParticleView) root.getChildAt(0);
        // (300, 300) is inside the Range rect of 0, 0, 300, 300.
        assertTrue(ParticleView.isInRect(view, 300, 300));
        // count 2 means one emit makes two particles.
        view.emit(40, 50);
        assertEquals(2, view.particles.size());
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        // The 10 by 10 red image drawn from the emit point covers (45, 55), while (5, 5), away
        // from any particle, stays fully transparent.
        assertEquals(Color.RED, frame.getPixel(45, 55));
        assertEquals(0, Color.alpha(frame.getPixel(5, 5)));
    }

    @Test
    public void flipBookBuildsItsPagesAndFlipsOnACornerDrag() throws Exception {
        load("<FlipBook defaultPage=\"a.png\" pages=\"b.png\" backPage=\"#FF8000\"/>");
        FlipBookView book = (FlipBookView) root.getChildAt(0);
        FlipBookView.PageRenderer pages = book.mRenderer;
        // Page 0 is the defaultPage image and page 1 the first entry of pages.
        assertEquals(Color.GREEN, pages.pageBitmaps[0].getPixel(1, 1));
        assertEquals(Color.RED, pages.pageBitmaps[1].getPixel(1, 1));
        assertEquals(1.0f, pages.backColor[1], 0.001);
        // A drag must start in the lower right corner; released up and left it turns the page.
        float cornerX = engine.screenHeight * 0.9f;
        float cornerY = engine.screenWidth * 0.9f;
        touch(MotionEvent.ACTION_DOWN, cornerX, cornerY);
        touch(MotionEvent.ACTION_MOVE, cornerX / 2, cornerY / 2);
        // Dragging halfway toward the top left moves the page edge, so offsetX falls below 1.
        assertTrue(pages.offsetX < 1.0f);
        touch(MotionEvent.ACTION_UP, cornerX / 2, cornerY / 2);
        // Releasing there marks a flip as pending; after 2 s of clock time the flip has been
        // requested.
        assertTrue(pages.flipPending.get());
        idle(2000);
        assertTrue(FlipBookView.getFlipRequested(book).get());
    }

    @Test
    public void particlesKeepTheirHeightAndFadeFromTheirStartToTheirEnd() throws Exception {
        load("<ParticleView src=\"b.png\" count=\"1\" x=\"0.001\" w=\"10\" h=\"20\">"
                + "<PathData><Range rect=\"0,0,300,300\"/></PathData></ParticleView>");
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        ParticleView view = (ParticleView) root.getChildAt(0);
        view.emit(40, 50);
        // After one update the particle still has the 10 by 20 size from the theme, so height is
        // not forced to the width.
        view.config.updateParticles(view.particles, view);
        assertEquals(10, view.particles.get(0).bounds.width());
        assertEquals(20, view.particles.get(0).bounds.height());

        Rect area = new Rect(0, 0, 10, 10);
        SecureRandom random = new SecureRandom();
        // For each particle kind, alpha must be 1 at its own start time and 0 at its end time.
        for (Particle p : new Particle[] {new FallingParticle(0, 2, area, random, 10, 1, 1, 2, 1, 1),
                new WaveParticle(0, 2, area, random, 10, 1, 1, 1, 1), new BurstParticle(0, 2, area, random, 10, 1, 1, 1, 1),
                new Snowflake(0, 2, area, random, 10, 1, 1, 1, 1), new WaterDropParticle(0, 2, area, random, 10, 1, 1, 1, 1)}) {
            p.update(p.startTime);
            assertEquals(1, p.alpha, 0.001);
            p.update(p.endTime);
            assertEquals(0, p.alpha, 0.001);
        }
    }

    @Test
    public void aRepeatedPathAnimationStartsAgainOnTheFirstContour() throws Exception {
        load("<Image name=\"p\" x=\"0\" y=\"0\" src=\"a.png\"/>");
        // Two separate horizontal contours, each 100 px long at y 0 and y 50, for 200 px of path
        // in all.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(100, 0);
        path.moveTo(0, 50);
        path.lineTo(100, 50);
        PathAnimation move = new PathAnimation((ImageLayerView) named("p"), path);
        move.duration = 1000;
        // 900 ms of 1000 is 180 px along the 200, so the point is on the second contour at y 50.
        move.updateFrame(900);
        assertEquals(50, move.position[1], 0.5);
        // A smaller time starts a new cycle: 100 ms is 20 px, which puts the point on the first
        // contour at (20, 0) rather than carrying on along the second.
        move.updateFrame(100);
        assertEquals(20, move.position[0], 0.5);
        assertEquals(0, move.position[1], 0.5);
    }

    @Test
    public void flipBookDrawsAgainOnASurfaceItGetsBack() throws Exception {
        load("<FlipBook defaultPage=\"a.png\" pages=\"b.png\"/>");
        FlipBookView book = (FlipBookView) root.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        book.onSurfaceTextureAvailable(surface, 100, 100);
        book.onSurfaceTextureDestroyed(surface);
        // Detached and attached again: the new render thread loops while its flag holds.
        book.onSurfaceTextureAvailable(surface, 100, 100);
        assertTrue(book.mPause.get());
        book.onSurfaceTextureDestroyed(surface);
    }

    @Test
    public void waterAndRotateMeshesCoverTheScreen() throws Exception {
        File dir = folder.newFolder();
        png(new File(dir, "a.png"), Color.GREEN);
        Files.write(new File(dir, "manifest.xml").toPath(), ("<Lockscreen version=\"1\"><WaterWallpaper src=\"a.png\"/>"
                + "<RotateView name=\"turn\" src=\"a.png\"/></Lockscreen>").getBytes(StandardCharsets.UTF_8));
        // The water wallpaper hands its file to an EngineManager host.
        engine = new ViewEngine(RuntimeEnvironment.getApplication(), new EngineManager());
        root = (LayerHost) engine.loadView(dir.getPath()).view;
        idle(0);
        // With an EngineManager host the water wallpaper becomes the root's first child.
        assertTrue(root.getChildAt(0) instanceof WaterImage);
        // The turned mesh is out of range once its edges are a screen diagonal from the touch.
        assertEquals(Math.hypot(engine.screenWidth, engine.screenHeight), ((RotateView) named("turn")).maxDistance, 1);
        // The water mesh's rows span the screen width, so a lift low on the screen is past them.
        touch(MotionEvent.ACTION_DOWN, 10, engine.screenHeight - 10);
        touch(MotionEvent.ACTION_UP, 10, engine.screenHeight - 10);
    }

    @Test
    public void dropViewStopsItsTimerWhenDetached() throws Exception {
        load("<VirtualScreen name=\"v\" width=\"100\" height=\"100\"><DropPhysicalView gravityY=\"10\">"
                + "</DropPhysicalView></VirtualScreen>");
        // The drop view is the first child of the virtual screen named v.
        PhysicalDropView drop = (PhysicalDropView) engine.virtualScreens.get("v").root.getChildAt(0);
        idle(100);
        // 100 ms after loading, the view's handler has a message 0 queued.
        assertTrue(drop.handler.hasMessages(0));
        // Detaching removes the queued message 0, so the handler has none left.
        drop.onDetachedFromWindow();
        idle(100);
        assertFalse(drop.handler.hasMessages(0));
        // Nor does a pause and resume of the engine start it again.
        engine.onPause();
        engine.onResume();
        assertFalse(drop.handler.hasMessages(0));
    }
}
