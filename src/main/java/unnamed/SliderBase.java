/*
 * Drives a drag-to-target slider. parse reads the x and y expressions and, through the parsers
 * map, builds the start point and the end points. TouchListener events move it: onTouchDown
 * records the down position and shows the pressed state, onTouchMove shifts the start point by the
 * offset from there and marks the end point it covers, and onTouchUp releases that end point and
 * sends the start point back. StateListener.onEnd feeds setState, which enables or disables the
 * slider; disabling resets every point through onPause.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Function;

import org.xmlpull.v1.XmlPullParser;

/**
 * A slider (<Slider>, <SliderEx>, <Unlocker>): a start point (startPoint) that is dragged, and end
 * points (children). Releasing the start point over an end point releases that end point;
 * releasing it elsewhere sends it back.
 */
public class SliderBase implements TouchListener, StateListener {
    public ViewEngine engine;
    public String name;
    public Handler handler;
    /**
     * Set only by parseStart after a successful load; parse returns false without it, and most
     * touch methods dereference it.
     */
    public SliderPoint startPoint;
    public ArrayList<SliderPoint> children = new ArrayList<>();
    /**
     * touched and touchedChild are recomputed on every onHover and cleared by onPause.
     */
    public boolean touched;
    public SliderPoint touchedChild;
    public ExpressionEvaluator xExpr;
    public ExpressionEvaluator yExpr;
    /**
     * The start point's bounds saved at parse time and handed to sendBack on every release.
     */
    public Object anchor;
    /**
     * Checked only by containsPoint; disabling through setState also clears dragging via onPause,
     * so a drag in progress ends.
     */
    public boolean enabled = true;
    /**
     * True from onTouchDown until onTouchUp or onPause; it gates move and up handling and is what
     * needsRedraw reports.
     */
    public boolean dragging;
    /**
     * The touch position where the drag began; updateTouch subtracts it, so the start point moves
     * relative to where it was grabbed.
     */
    public float downX;
    public float downY;
    /**
     * Maps a child tag name to its parse action; parse calls the matching entry for each start tag
     * it meets, and names are matched case-sensitively.
     */
    public HashMap<String, Function<XmlPullParser, Void>> parsers = new HashMap<>();

    public SliderBase(ViewEngine engine) {
        this.engine = engine;
        // Bound to the engine's main looper, so anything posted to it runs on that looper's
        // thread.
        this.handler = new Handler(engine.mainLooper);
        parsers.put("StartPoint", new SliderStartPointTagParser(this));
        parsers.put("EndPoint", new SliderEndPointTagParser(this));
    }

    /**
     * Reads the slider up to the end tag named tag. It needs a start point; unknown children are
     * skipped.
     */
    public boolean parse(XmlPullParser parser, String tag) {
        try {
            this.name = parser.getAttributeValue(null, "name");
            this.xExpr = new ExpressionEvaluator(engine, null, parser.getAttributeValue(null, "x"), 0.0f, null, true);
            this.yExpr = new ExpressionEvaluator(engine, null, parser.getAttributeValue(null, "y"), 0.0f, null, true);
            while (true) {
                int eventType = parser.next();
                // Reaching the end of the document before the closing tag makes the slider
                // invalid.
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    // Start tags with no entry in parsers are skipped without error.
                    Function<XmlPullParser, Void> function = parsers.get(parser.getName());
                    if (function != null) {
                        function.apply(parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG && tag.equals(parser.getName())) {
                    // A slider that has end points but no start point is still rejected.
                    return this.startPoint != null;
                }
            }
        } catch (Throwable e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Slider", e.getMessage()));
        }
        return false;
    }

    public final void parseStart(XmlPullParser parser) {
        SliderPoint point = new SliderPoint(engine, this);
        // A later StartPoint that loads replaces the earlier one, while a failed load keeps the
        // previous start point.
        if (point.load(parser, "StartPoint")) {
            this.startPoint = point;
            this.anchor = point.bounds;
        }
    }

    public final void parseEndPoint(XmlPullParser parser) {
        SliderPoint point = new SliderPoint(engine, this);
        // End points that fail to load are dropped, and the rest keep document order.
        if (point.load(parser, "EndPoint")) {
            this.children.add(point);
        }
    }

    /** Moves the start point by the touch's distance from where the drag began. */
    public void updateTouch(float x, float y, boolean redraw) {
        // For example, down at (100, 200) with the touch now at (130, 180) moves the start point
        // by (30, -20).
        moveTo(x - downX, y - downY, redraw);
    }

    /** Puts the start point at the given displacement from its place. */
    public void moveTo(float dx, float dy, boolean redraw) {
        startPoint.touchX = dx;
        startPoint.touchY = dy;
        // update runs only after both offsets are set, so it sees the new pair together.
        startPoint.update();
        if (redraw) {
            refresh();
        }
    }

    /** Shows the reached state on the end point under the start point, the normal state elsewhere. */
    public void refresh() {
        for (SliderPoint child : children) {
            // With touchedChild null, every end point shows its normal state.
            child.show(child == touchedChild ? child.reachedState : child.normalState);
        }
        // Before an engine view exists, only the states change and nothing is invalidated.
        if (engine.engineView != null) {
            engine.engineView.invalidate();
        }
    }

    /**
     * An empty hook called on each move with the start point's offsets; a subclass may override
     * it.
     */
    public void onDrag(float x, float y) {
    }

    public void onHover(float x, float y) {
        // No redraw here, since refresh runs at the end of this method anyway.
        updateTouch(x, y, false);
        // Reset first, so a start point that has left every end point leaves none marked.
        touched = false;
        touchedChild = null;
        for (SliderPoint child : children) {
            // Tests the start point's moved position, its offset value plus its touch offset; when
            // end points overlap, the last one in list order wins.
            if (child.contains(startPoint.xOffset.value + startPoint.getTouchX(), startPoint.yOffset.value + startPoint.getTouchY())) {
                touched = true;
                touchedChild = child;
            }
        }
        refresh();
    }

    public void onRelease(float x, float y) {
        // onHover sets touched and touchedChild together, so touchedChild is non-null whenever
        // touched is true.
        if (touched) {
            touchedChild.release();
        }
        // The start point is sent back whether or not an end point was released, with the current
        // x and y expression values and the saved anchor.
        startPoint.sendBack(xExpr.value, yExpr.value, this, this.anchor);
    }

    /** Puts every point back to its place and its normal state. */
    public void onPause() {
        dragging = false;
        touched = false;
        touchedChild = null;
        startPoint.onPause();
        for (SliderPoint child : children) {
            child.onPause();
        }
    }

    /** "true" enables the slider and "false" disables it and puts it back. */
    public void setState(String state) {
        // Any string other than "true" or "false" leaves the state unchanged.
        if ("true".equals(state)) {
            enabled = true;
        } else if ("false".equals(state)) {
            enabled = false;
            onPause();
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // A touch only starts on the start point, and never while the slider is disabled.
        return enabled && startPoint.contains(x, y);
    }

    @Override
    public boolean needsRedraw() {
        return dragging;
    }

    @Override
    public void onTouchDown(float x, float y) {
        // enabled is not checked here, only in containsPoint.
        dragging = true;
        downX = x;
        downY = y;
        startPoint.show(startPoint.pressedState);
    }

    @Override
    public void onTouchMove(float x, float y) {
        if (dragging) {
            // onHover runs first, so onDrag receives the offsets it has just stored.
            onHover(x, y);
            onDrag(startPoint.touchX, startPoint.touchY);
        }
    }

    @Override
    public void onTouchUp(float x, float y) {
        if (dragging) {
            // Cleared before onRelease, so needsRedraw already reports false while the release is
            // handled.
            dragging = false;
            onRelease(x, y);
        }
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDoubleTouch() {
    }

    @Override
    public void checkLongTouch(float x, float y) {
    }

    @Override
    public void onBegin(String action) {
    }

    @Override
    public void onProgress(String action) {
    }

    @Override
    public void onEnd(String action) {
        // The action string of a finished state change is used directly, so only "true" and
        // "false" have an effect.
        setState(action);
    }
}
