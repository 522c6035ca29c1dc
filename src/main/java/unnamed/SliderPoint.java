/*
 * Models one point of a slider. load reads its x, y, w and h expressions and dispatches child tags
 * through the parsers map to parse for state scenes, parsePath and parseIntent. The slider sets
 * touchX and touchY, then update moves every state scene to getTouchX and getTouchY, which project
 * the touch onto the path when there is one. show keeps at most one state scene playing and
 * records it in current. onPause returns the touch to its rest position and the point to the
 * normal state. release unlocks through the engine and posts a RenderTask when an intent was read.
 */
package unnamed;

import android.content.Intent;
import android.graphics.RectF;
import android.util.Log;

import java.util.HashMap;
import java.util.function.Function;

import org.xmlpull.v1.XmlPullParser;

/**
 * A point of a slider (<StartPoint>, <EndPoint>): its rectangle, its NormalState, PressedState
 * and ReachedState scenes, an optional Path the point moves along, and an optional Intent started
 * when the point is released (reached).
 */
public class SliderPoint implements FlingAnimator.FlingListener {
    public ViewEngine engine;
    public SliderBase slider;
    /**
     * Reused by contains on every call instead of allocating a new rectangle.
     */
    public RectF bounds = new RectF();
    public ExpressionEvaluator xOffset;
    public ExpressionEvaluator yOffset;
    public ExpressionEvaluator width;
    public ExpressionEvaluator height;
    public float touchX;
    public float touchY;
    // Along a path the point moves by offset + delta * fraction, with the path's length.
    public PathXmlParser path;
    public float offsetX;
    public float offsetY;
    public float deltaX;
    public float deltaY;
    public float pathLength;
    public SceneParser normalState;
    public SceneParser pressedState;
    public SceneParser reachedState;
    /**
     * The state last passed to show; it starts null, and load sets it to normalState when the end
     * tag is reached.
     */
    public SceneParser current;
    public Intent intent;
    /**
     * Child tag name to handler; the three state tags share parse, which tells them apart by the
     * tag name.
     */
    public HashMap<String, Function<XmlPullParser, Void>> parsers = new HashMap<>();

    public SliderPoint(ViewEngine engine, SliderBase slider) {
        this.engine = engine;
        this.slider = slider;
        parsers.put("NormalState", new SliderPointStateTagParser(this));
        parsers.put("PressedState", new SliderPointStateTagParser(this));
        parsers.put("ReachedState", new SliderPointStateTagParser(this));
        parsers.put("Path", new SliderPointPathTagParser(this));
    }

    /** Reads the point up to the end tag named tag; unknown children are skipped. */
    public boolean load(XmlPullParser parser, String tag) {
        try {
            xOffset = new ExpressionEvaluator(engine, null, parser.getAttributeValue(null, "x"), 0.0f, null, true);
            yOffset = new ExpressionEvaluator(engine, null, parser.getAttributeValue(null, "y"), 0.0f, null, true);
            width = new ExpressionEvaluator(engine, null, parser.getAttributeValue(null, "w"), 0.0f, null, true);
            height = new ExpressionEvaluator(engine, null, parser.getAttributeValue(null, "h"), 0.0f, null, true);
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    // Intent has no entry in parsers, so it is read here and the map lookup below
                    // finds nothing for it.
                    if ("Intent".equals(parser.getName())) {
                        parseIntent(parser);
                    }
                    Function<XmlPullParser, Void> function = parsers.get(parser.getName());
                    if (function != null) {
                        function.apply(parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG && tag.equals(parser.getName())) {
                    // The point therefore starts in its normal state, or with no scene shown if no
                    // NormalState was read.
                    show(normalState);
                    return true;
                }
            }
        } catch (Throwable e) {
            // Any failure is logged and load returns false; fields already read keep their values.
            Log.w("HWRender", Logger.getInstance().buildMessage("UnlockPoint", e.getMessage()));
        }
        return false;
    }

    /** Reads a state scene; the tag name says which state it is. */
    public void parse(XmlPullParser parser) {
        String tag = parser.getName();
        SceneParser state = new SceneParser(engine);
        // A scene that fails to parse is dropped, and the matching state field keeps its previous
        // value.
        if (!state.parseUntilEnd(parser, tag)) {
            return;
        }
        // Every scene starts stopped; show activates the one to display.
        state.setPlaying(false);
        if ("NormalState".equals(tag)) {
            normalState = state;
        } else if ("PressedState".equals(tag)) {
            pressedState = state;
        } else {
            reachedState = state;
        }
    }

    /** Reads the Path the point moves along: from its first Position to its last. */
    public void parsePath(XmlPullParser parser) {
        PathXmlParser pathParser = new PathXmlParser(engine);
        if (pathParser.parsePositions(parser, "Path")) {
            // Only the first and last Position are used, forming a straight segment. For example,
            // first (10, 20) and last (110, 20) give offset (10, 20), delta (100, 0) and
            // pathLength 100.
            PathXmlParser.PositionPair first = pathParser.positions.get(0);
            PathXmlParser.PositionPair last = pathParser.positions.get(pathParser.positions.size() - 1);
            offsetX = first.x.value;
            offsetY = first.y.value;
            deltaX = last.x.value - offsetX;
            deltaY = last.y.value - offsetY;
            pathLength = (float) Math.hypot(deltaX, deltaY);
            path = pathParser;
        }
    }

    public final void parseIntent(XmlPullParser parser) {
        intent = IntentContext.readIntent(parser);
    }

    /** The point's displacement; along a path, the touch projected onto it. */
    public float getTouchX() {
        // With the path above and a touch at (60, 50), fraction is 0.5, so this returns 10 + 100 *
        // 0.5 = 60 and getTouchY returns 20.
        return path == null ? touchX : offsetX + deltaX * fraction();
    }

    public float getTouchY() {
        return path == null ? touchY : offsetY + deltaY * fraction();
    }

    public final float fraction() {
        // A zero-length path would divide by zero here, so the point stays at the offset.
        if (pathLength == 0.0f) {
            return 0.0f;
        }
        // This is the dot product of the touch offset and the path, divided by the squared length.
        // Touch (60, 50) gives (50 * 100 + 30 * 0) / 10000 = 0.5. Touch (300, 20) gives 2.9, which
        // is clamped to 1.
        float t = ((touchX - offsetX) * deltaX + (touchY - offsetY) * deltaY) / (pathLength * pathLength);
        return Math.max(0.0f, Math.min(1.0f, t));
    }

    /** Moves the state scenes to the point's displacement. */
    public void update() {
        float dx = getTouchX();
        float dy = getTouchY();
        // Only non-null scenes move; states never read stay null and are skipped.
        for (SceneParser state : new SceneParser[] {normalState, pressedState, reachedState}) {
            if (state != null) {
                state.setPosition(dx, dy);
            }
        }
    }

    public boolean contains(float x, float y) {
        // The bounds are rebuilt from the current expression values on each test, so when those
        // values change the hit area moves with them.
        bounds.set(xOffset.value, yOffset.value, xOffset.value + width.value, yOffset.value + height.value);
        return bounds.contains(x, y);
    }

    /** Shows one state scene (none for null) and hides the others. */
    public void show(SceneParser state) {
        // Showing the current state again does nothing, so repeated calls do not restart its
        // scene.
        if (state == current) {
            return;
        }
        for (SceneParser s : new SceneParser[] {normalState, pressedState, reachedState}) {
            if (s != null && s != state) {
                s.setPlaying(false);
            }
        }
        if (state != null) {
            state.activate();
        }
        current = state;
    }

    /** The start point was released over this point: unlock, and start its intent if it has one. */
    public void release() {
        Log.i("HWRender", Logger.getInstance().buildMessage("UnlockPoint", "unlock"));
        // The engine is prepared before the host is told; when engineHost is null, only the engine
        // step runs.
        engine.prepareUnlock();
        if (engine.engineHost != null) {
            engine.engineHost.onUnlock();
        }
        if (intent != null) {
            // The intent is started later on the slider's handler through RenderTask, not inside
            // this call.
            slider.handler.post(new RenderTask(this));
        }
    }

    /** Sends the slider's points back to their places. */
    public void sendBack(float x, float y, SliderBase slider, Object anchor) {
        // Pausing the given slider resets each of its points to the rest position and the normal
        // state before the refresh.
        slider.onPause();
        slider.refresh();
    }

    public void onPause() {
        // The rest position is the origin, or the path start when there is a path, which makes
        // fraction 0.
        touchX = path == null ? 0.0f : offsetX;
        touchY = path == null ? 0.0f : offsetY;
        update();
        show(normalState);
    }
}
