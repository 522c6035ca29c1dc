/*
 * Loads small themes written into a temporary folder through ViewEngine.loadView and checks the
 * element tree the engine builds: named views, group placement, virtual screens, clock elements,
 * buttons and sliders. Each test calls load, which writes manifest.xml and generated PNG images,
 * builds a fresh engine bound to the host stub, and drains the main looper so posted work has
 * finished before any assertion. Gestures go through touch, which dispatches to engine.engineView
 * and drains the looper again. The host stub records unlocks and the action of the last started
 * intent, so tests read those fields after a gesture. The last test drives VideoCopyTask and
 * FileCopyUtil directly, without a theme.
 */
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
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The element tree as the engine's load builds it from a theme folder: groups and their elements,
 * virtual screens, the clock elements, buttons with their states and triggers, and sliders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElementTreeTest {
    /**
     * Gives each test its own folders, deleted afterwards, so themes from different tests never
     * share files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by load; each load replaces it with a new engine.
     */
    private ViewEngine engine;
    /**
     * Counts onUnlock calls; JUnit builds a new instance per test, so it starts at zero in every
     * test.
     */
    private int unlocks;
    /**
     * Action of the last intent passed to startIntent, or null if none has been started.
     */
    private String started;

    /**
     * Host stub handed to every ViewEngine; its callbacks only record into unlocks and started.
     */
    private final ActivityRef host = new ActivityRef() {
        @Override
        public void onManifestParsed() {
        }

        @Override
        public void onUnlock() {
            unlocks++;
        }

        @Override
        public void startIntent(Intent intent) {
            started = intent.getAction();
        }
    };

    /** Writes the theme (manifest.xml around body, plus its images) and loads it. */
    private void load(String body) throws Exception {
        // A new folder per call keeps a second load in the same test from seeing the first theme's
        // files.
        File dir = tmp.newFolder();
        // Only the body varies; the root tag and its version attribute are fixed here.
        Files.write(new File(dir, "manifest.xml").toPath(),
                ("<Lockscreen version=\"1\">" + body + "</Lockscreen>").getBytes(StandardCharsets.UTF_8));
        // a.png is 8x4 and plain green, used by images and by the custom view's cover.
        png(new File(dir, "a.png"), 8, Color.GREEN);
        // The digit images clock_0 to clock_9 are each 4 pixels wide with their own colour, so the
        // Time test can tell the digits apart by pixel colour.
        for (int i = 0; i < 10; i++) {
            png(new File(dir, "clock_" + i + ".png"), 4, digitColor(i));
        }
        // The separator image is 2 pixels wide, so four digits and the dot come to 4*4+2 = 18
        // pixels.
        png(new File(dir, "clock_dot.png"), 2, Color.WHITE);
        engine = new ViewEngine(RuntimeEnvironment.getApplication(), host);
        // Code 0 is taken as success, and the returned view must be the engine's root view.
        UnlockView.ViewHolder holder = engine.loadView(dir.getPath());
        assertEquals(0, holder.code);
        assertSame(engine.engineView, holder.view);
        // Runs whatever the load posted to the main looper before the test inspects the tree.
        idle();
    }

    private static int digitColor(int i) {
        // Red rises and blue falls by 20 per digit, so 0 gives (20,0,255) and 9 gives (200,0,75),
        // and no two digits share a colour.
        return Color.rgb(20 + 20 * i, 0, 255 - 20 * i);
    }

    private static void png(File file, int width, int color) throws Exception {
        // The height is always 4; only the width varies from image to image.
        Bitmap bitmap = Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so decoded pixels keep the exact colour the tests
            // compare against.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        // Robolectric's paused main looper runs queued messages only when idled; without this,
        // posted updates would not be visible to the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the coordinates
        // matter to the engine.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        engine.engineView.dispatchTouchEvent(event);
        // The event came from the obtain pool, so it is recycled once dispatched.
        event.recycle();
        idle();
    }

    private ElementView view(String name) {
        // Fails with the name as its message if the theme made no view under that name; the cast
        // assumes an ElementView.
        ElementView view = (ElementView) engine.namedViews.get(name);
        assertNotNull(name, view);
        return view;
    }

    @Test
    public void groupPlacesItsElementsByItsPositionAndOffset() throws Exception {
        load("<Group name=\"g\" x=\"100\" y=\"50\">"
                + "<Image name=\"img\" src=\"a.png\" x=\"10\" y=\"20\"/>"
                + "<Mystery><Deeper/></Mystery>"
                + "<Rectangle name=\"rect\" x=\"5\" y=\"6\" w=\"20\" h=\"10\" fillColor=\"#ff0000\"/>"
                + "<Text name=\"txt\" x=\"1\" y=\"2\" text=\"hi\" size=\"20\" color=\"#ffffff\"/>"
                + "<AlphaAnimation name=\"fade\"><Alpha a=\"0\" time=\"0\"/><Alpha a=\"255\" time=\"100\"/></AlphaAnimation>"
                + "</Group>"
                + "<Unknown><Text name=\"inside\" text=\"x\"/></Unknown>"
                + "<Text name=\"after\" text=\"x\"/>");
        Group group = (Group) engine.namedViews.get("g");
        String[] names = {"img", "rect", "txt"};
        // Each expected position is the group's (100,50) plus the element's own x and y: img gives
        // 100+10 and 50+20, so (110,70).
        float[][] at = {{110, 70}, {105, 56}, {101, 52}};
        for (int i = 0; i < names.length; i++) {
            ElementView element = view(names[i]);
            assertSame(group, element.group);
            // Group members are added to the root view itself rather than to a nested view.
            assertSame(engine.engineView, element.getParent());
            assertEquals(names[i], at[i][0], element.getTranslationX(), 0f);
            assertEquals(names[i], at[i][1], element.getTranslationY(), 0f);
        }
        assertTrue(view("img") instanceof ImageLayerView);
        assertTrue(view("rect") instanceof VectorGeometry);
        assertTrue(view("txt") instanceof TextPathNode);
        // The animation tag builds an animation of the group, not a shape.
        assertEquals(3, group.children.size());
        assertEquals(1, group.animations.size());
        assertTrue(group.animations.get(0) instanceof AlphaAnimation);

        // After setOffset(7,3), img moves from 110 to 117 and txt from 52 to 55, so the offset
        // adds to both the group's and the element's position.
        group.setOffset(7, 3);
        assertEquals(117f, view("img").getTranslationX(), 0f);
        assertEquals(55f, view("txt").getTranslationY(), 0f);

        // Unknown tags are skipped; start tags inside them still reach the parser's map.
        assertNotNull(engine.namedViews.get("after"));
        assertNotNull(engine.namedViews.get("inside"));
    }

    @Test
    public void virtualScreenDrawsItsElementsIntoItsBitmap() throws Exception {
        // The full-size blue rectangle fills the screen; the 5x5 red square sits in a group at
        // (10,5), so it covers x 10 to 14 and y 5 to 9.
        load("<VirtualScreen name=\"vs\" width=\"40\" height=\"30\">"
                + "<Rectangle x=\"0\" y=\"0\" w=\"40\" h=\"30\" fillColor=\"#0000ff\"/>"
                + "<Bogus/>"
                + "<Group name=\"vg\" x=\"10\" y=\"5\"><Rectangle name=\"inner\" w=\"5\" h=\"5\" fillColor=\"#ff0000\"/></Group>"
                + "</VirtualScreen>");
        SceneRenderer screen = engine.virtualScreens.get("vs");
        assertNotNull(screen);
        ElementView inner = view("inner");
        // Elements of a virtual screen carry that screen as their tag and hang under its root, and
        // nothing is added to the engine's root view.
        assertSame(screen, inner.getTag());
        assertSame(screen.root, inner.getParent());
        assertEquals(0, engine.engineView.getChildCount());
        Bitmap bitmap = screen.surface.getBitmap();
        assertEquals(40, bitmap.getWidth());
        // (2,2) is plain background, (12,7) lies inside the red square and (16,12) is past it,
        // which shows the group offset applied inside the screen's bitmap.
        assertEquals(Color.BLUE, bitmap.getPixel(2, 2));
        assertEquals(Color.RED, bitmap.getPixel(12, 7));
        assertEquals(Color.BLUE, bitmap.getPixel(16, 12));
    }

    @Test
    public void timeAndDateTimeShowTheClock() throws Exception {
        // The minute may change during the load, so the text is compared with the time taken both
        // before and after it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String before = format.format(new Date());
        load("<Group><Time name=\"clock\" src=\"clock.png\"/>"
                + "<DateTime name=\"date\" format=\"yyyy-MM-dd HH:mm\" size=\"20\"/>"
                + "<DateTime name=\"era\" format=\"G yyyy\" size=\"20\"/></Group>");
        String after = format.format(new Date());
        String text = ((DateTimeView) view("date")).text;
        assertTrue(text, text.equals(before) || text.equals(after));
        // The Chinese calendar tokens are replaced before the date pattern is applied.
        assertEquals("公元 " + after.substring(0, 4), ((DateTimeView) view("era")).text);

        // The engine's clock variables, which Time draws as digit images.
        String clock = engine.variables.getValue("hour24") + engine.variables.getValue("minute");
        // The colons are removed so the hour and minute digits joined here match the end of a
        // formatted time; the pixel checks below read four characters from clock.
        assertTrue(clock, before.replace(":", "").endsWith(clock) || after.replace(":", "").endsWith(clock));
        TimeView time = (TimeView) view("clock");
        // Four 4px digits and a 2px dot.
        assertEquals(18, time.bounds.width());
        Bitmap bitmap = Bitmap.createBitmap(18, 4, Bitmap.Config.ARGB_8888);
        time.draw(new Canvas(bitmap));
        // Digits fill 0-3 and 4-7, the dot 8-9, and digits again 10-13 and 14-17, so columns 1, 5,
        // 9, 11 and 15 sample each image once.
        int[] xs = {1, 5, 9, 11, 15};
        int[] colors = {digitColor(clock.charAt(0) - '0'), digitColor(clock.charAt(1) - '0'), Color.WHITE,
                digitColor(clock.charAt(2) - '0'), digitColor(clock.charAt(3) - '0')};
        for (int i = 0; i < xs.length; i++) {
            // Row 1 lies inside the 4-pixel height of every image.
            assertEquals("x=" + xs[i], colors[i], bitmap.getPixel(xs[i], 1));
        }
    }

    @Test
    public void dateTimeFollowsAChangeOfTheHourAlone() throws Exception {
        // The default zone is shared by the whole JVM, so it is saved here and restored in finally
        // to keep other tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            // Loaded under GMT, then switched to GMT+05:00: the shift changes the hour, and the
            // broadcast must make the element reformat its text.
            load("<Group><DateTime name=\"hour\" format=\"HH\" size=\"20\"/></Group>");
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            idle();
            // The expected text is formatted under the new default zone, which the new
            // SimpleDateFormat picks up when it is built.
            assertEquals(new SimpleDateFormat("HH", Locale.ROOT).format(new Date()), ((DateTimeView) view("hour")).text);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void visibilityCommandsHideShowAndToggleTextsAndImages() throws Exception {
        // Two 50x50 buttons side by side at x 0 and x 100, both acting on release; touches at 25
        // and 125 land inside one each.
        load("<Button x=\"0\" y=\"0\" w=\"50\" h=\"50\"><Trigger action=\"up\">"
                + "<Command target=\"txt.visibility\" value=\"false\"/><Command target=\"img.visibility\" value=\"toggle\"/>"
                + "</Trigger></Button>"
                + "<Button x=\"100\" y=\"0\" w=\"50\" h=\"50\"><Trigger action=\"up\">"
                + "<Command target=\"txt.visibility\" value=\"true\"/></Trigger></Button>"
                + "<Text name=\"txt\" x=\"0\" y=\"200\" text=\"hi\" size=\"20\"/>"
                + "<Image name=\"img\" x=\"0\" y=\"300\" src=\"a.png\"/>");
        touch(MotionEvent.ACTION_DOWN, 25, 25);
        touch(MotionEvent.ACTION_UP, 25, 25);
        // false hides the text and toggle hides the visible image, and both end up INVISIBLE.
        assertEquals(View.INVISIBLE, view("txt").getVisibility());
        assertEquals(View.INVISIBLE, view("img").getVisibility());
        touch(MotionEvent.ACTION_DOWN, 125, 25);
        touch(MotionEvent.ACTION_UP, 125, 25);
        // The second button's value true shows the text again.
        assertEquals(View.VISIBLE, view("txt").getVisibility());
    }

    @Test
    public void customViewShowsItsCoverAndTakesTheVideoCommandsPath() throws Exception {
        // bitmapPath points at the green a.png, which is drawn as the cover over the 40x30 box at
        // (10,20).
        load("<CustomView name=\"video\" src=\"v.mp4\" bitmapPath=\"a.png\" x=\"10\" y=\"20\" w=\"40\" h=\"30\"/>"
                + "<Button x=\"100\" y=\"100\" w=\"50\" h=\"50\"><Trigger action=\"up\">"
                + "<VideoCommand name=\"video\" src=\"b.mp4\"/></Trigger></Button>");
        AnimationContainerView video = engine.animationGroups.get("video");
        // A named custom view is kept in animationGroups, and the engine holds the same object as
        // customView.
        assertSame(engine.customView, video);
        View root = engine.engineView;
        assertSame(root, video.getParent());
        // The root must be measured and laid out before draw, or it has no size to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // (12,22) and (48,48) fall inside x 10 to 49 and y 20 to 49, while (52,52) lies past the
        // box and stays transparent, so the 8x4 cover is stretched to 40x30.
        assertEquals(Color.GREEN, bitmap.getPixel(12, 22));
        assertEquals(Color.GREEN, bitmap.getPixel(48, 48));
        assertEquals(0, bitmap.getPixel(52, 52));

        touch(MotionEvent.ACTION_DOWN, 125, 125);
        touch(MotionEvent.ACTION_UP, 125, 125);
        // The command's src is resolved against engine.viewPath and stored as the player's
        // fallbackPath.
        assertEquals(engine.viewPath + "b.mp4", video.player.fallbackPath);
    }

    @Test
    public void buttonSwitchesStatesAndRunsItsTriggerOnTouch() throws Exception {
        // The button covers 0 to 99 on both axes; both up triggers run on release, while the
        // double trigger stays idle on a single tap.
        load("<Button name=\"btn\" x=\"0\" y=\"0\" w=\"100\" h=\"100\">"
                + "<Normal><Text text=\"N\" size=\"10\"/></Normal>"
                + "<Pressed><Text text=\"P\" size=\"10\"/></Pressed>"
                + "<Trigger action=\"up\"><Command/><Unknown/>"
                + "<VariableCommand name=\"count\" expression=\"#count+1\"/></Trigger>"
                + "<Trigger action=\"up\"><PerformCommand method=\"run\" params=\"bump\"/>"
                + "<IntentCommand action=\"test.OPEN\"/></Trigger>"
                + "<Trigger action=\"double\"><VariableCommand name=\"count\" expression=\"100\"/></Trigger>"
                + "</Button>"
                + "<Group><Trigger name=\"bump\"><VariableCommand name=\"other\" expression=\"5\"/></Trigger></Group>"
                + "<Text name=\"label\" x=\"200\" format=\"%d\" paras=\"#count\" size=\"10\"/>");
        Button button = (Button) engine.namedViews.get("btn");
        View normal = (View) button.normalState.elements.get(0);
        View pressed = (View) button.pressedState.elements.get(0);
        TextPathNode label = (TextPathNode) view("label");
        // The command without a target and the unknown tag are dropped.
        assertEquals(1, button.triggers.get(0).commands.size());
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals(View.INVISIBLE, pressed.getVisibility());
        // The label shows 0 before any release.
        assertEquals("0", label.text);

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals(View.INVISIBLE, normal.getVisibility());
        assertEquals(View.VISIBLE, pressed.getVisibility());
        // Pressing swaps the shown state at once but runs no up trigger, so the count stays as it
        // was.
        assertEquals("0", label.text);

        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals(View.INVISIBLE, pressed.getVisibility());
        // The release restores the normal state and the first trigger adds one, so the label reads
        // 1 rather than the double trigger's 100.
        assertEquals("1", label.text);
        // The perform command runs the named trigger of the group; the intent goes to the host.
        assertEquals("5.0", engine.variables.getValue("other"));
        assertEquals("test.OPEN", started);
    }

    @Test
    public void unlockerUnlocksOnlyWhenReleasedOnItsEndPoint() throws Exception {
        // The first slider has only an end point and is rejected; the unlocker's start point spans
        // x 0 to 99 and y 300 to 399, with a path from (0,0) to (400,0), and its end point begins
        // at x 400.
        load("<Slider name=\"bad\"><EndPoint x=\"0\" y=\"0\" w=\"10\" h=\"10\"/></Slider>"
                + "<Group name=\"ug\"><Unlocker name=\"unl\">"
                + "<StartPoint x=\"0\" y=\"300\" w=\"100\" h=\"100\">"
                + "<NormalState><Image name=\"knob\" src=\"a.png\" x=\"0\" y=\"300\"/></NormalState>"
                + "<PressedState><Image src=\"a.png\" x=\"0\" y=\"300\"/></PressedState>"
                + "<Path x=\"0\" y=\"0\"><Position x=\"0\" y=\"0\"/><Position x=\"400\" y=\"0\"/></Path>"
                + "</StartPoint>"
                + "<EndPoint x=\"400\" y=\"300\" w=\"100\" h=\"100\">"
                + "<ReachedState><Text text=\"go\" size=\"10\"/></ReachedState></EndPoint>"
                + "</Unlocker></Group>");
        // A slider needs a start point.
        assertFalse(engine.namedViews.containsKey("bad"));
        SliderBase slider = (SliderBase) engine.namedViews.get("unl");
        assertTrue(slider instanceof UnlockerElement);
        // knob is the normal-state image, pressed the pressed-state image, and reached belongs to
        // the first end point.
        View knob = (View) slider.startPoint.normalState.elements.get(0);
        View pressed = (View) slider.startPoint.pressedState.elements.get(0);
        View reached = (View) slider.children.get(0).reachedState.elements.get(0);
        // The reached state stays hidden until the point arrives.
        assertEquals(View.INVISIBLE, reached.getVisibility());

        // Dragged part way: the point follows the path (x only) and goes back when released.
        touch(MotionEvent.ACTION_DOWN, 50, 350);
        assertEquals(View.VISIBLE, pressed.getVisibility());
        // The touch moves 200 in x from 50, so the pressed image goes to x 200; y stays 300 even
        // though the touch moved 30, because the path is horizontal.
        touch(MotionEvent.ACTION_MOVE, 250, 380);
        assertEquals(200f, pressed.getTranslationX(), 0f);
        assertEquals(300f, pressed.getTranslationY(), 0f);
        touch(MotionEvent.ACTION_UP, 250, 380);
        // Released at x 250, short of the end point at 400, so no unlock takes place.
        assertEquals(0, unlocks);
        // The normal image is back at its start and shown again.
        assertEquals(0f, knob.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, knob.getVisibility());

        // Dragged past the end point: its reached state shows, and the release unlocks.
        touch(MotionEvent.ACTION_DOWN, 50, 350);
        // A move to 470 would place the point at 420, but it stops at 400, the path's last
        // position.
        touch(MotionEvent.ACTION_MOVE, 470, 360);
        assertEquals(400f, pressed.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, reached.getVisibility());
        touch(MotionEvent.ACTION_UP, 470, 360);
        // The release over the end point calls onUnlock once and hides the reached state again.
        assertEquals(1, unlocks);
        assertEquals(View.INVISIBLE, reached.getVisibility());

        // Hiding its group disables the slider.
        ((Group) engine.namedViews.get("ug")).setVisibility(0f);
        // setVisibility takes a float here; at 0 the same drag no longer unlocks and leaves the
        // slider not dragging.
        touch(MotionEvent.ACTION_DOWN, 50, 350);
        touch(MotionEvent.ACTION_MOVE, 470, 360);
        touch(MotionEvent.ACTION_UP, 470, 360);
        assertEquals(1, unlocks);
        assertFalse(slider.dragging);
    }

    @Test
    public void aPathWithoutPositionsLeavesThePointFree() throws Exception {
        // The Path has no Position children.
        load("<Group><Unlocker name=\"unl\"><StartPoint x=\"0\" y=\"0\" w=\"100\" h=\"100\">"
                + "<NormalState><Image src=\"a.png\"/></NormalState><Path x=\"0\" y=\"0\"/></StartPoint>"
                + "<EndPoint x=\"400\" y=\"0\" w=\"100\" h=\"100\"/></Unlocker></Group>");
        SliderBase slider = (SliderBase) engine.namedViews.get("unl");
        assertNotNull(slider);
        // With no positions, the start point keeps no path at all rather than an empty one.
        assertNull(slider.startPoint.path);
    }

    @Test
    public void videoCopyIsNamedByTheFullHashAndCopiedFoldersKeepTheirNames() throws Exception {
        File source = tmp.newFile();
        // The copy is named by a hash of the file's content, so the content bytes fix the expected
        // name.
        Files.write(source.toPath(), "video0".getBytes(StandardCharsets.UTF_8));
        // Runs on the test thread with a null last argument; the copy lands in the lockscreenvideo
        // folder under the app's files directory.
        new VideoCopyTask(new VideoManager(RuntimeEnvironment.getApplication(), "v"), source.getPath(), null).run();
        // The SHA-256 of "video0" starts with a zero digit.
        File copies = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lockscreenvideo");
        assertTrue(new File(copies, "094734c0484cc798d3b0e3934ec800110be2e84c0aadf8bc708e644b150d393c").isFile());

        File dir = tmp.newFolder();
        Files.write(new File(dir, "a.txt").toPath(), "A".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "b.txt").toPath(), "B".getBytes(StandardCharsets.UTF_8));
        File desc = tmp.newFolder();
        // The copied folder is created under desc with the name copy, and both files keep their
        // names and content.
        assertTrue(FileCopyUtil.copyRecursively(dir, desc, "copy", true, true));
        assertEquals("A", new String(Files.readAllBytes(new File(desc, "copy/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("B", new String(Files.readAllBytes(new File(desc, "copy/b.txt").toPath()), StandardCharsets.UTF_8));
    }
}
