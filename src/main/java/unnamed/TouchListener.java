/*
 * Defines the callbacks a touchable element receives, plus a static dispatcher that routes one
 * MotionEvent to them. On a down, every listener whose containsPoint is true is stored in
 * host.touched. Moves, the up and a cancel then go only to that set. Click timing uses message 0
 * on host.clickHandler: the first up schedules it, and a second up before it is handled removes it
 * and raises onDoubleTouch.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * An element that answers touches of the root view (Button, sliders, touchable views). The root
 * view (LayerHost) hands its touch events to dispatch.
 */
public interface TouchListener {
    boolean containsPoint(float x, float y);

    boolean needsRedraw();

    void onTouchDown(float x, float y);

    void onTouchMove(float x, float y);

    void onTouchUp(float x, float y);

    void onClick();

    void onDoubleTouch();

    void checkLongTouch(float x, float y);

    /**
     * A down goes to every listener that contains the point; moves and the up go to those same
     * listeners. An up is a click, or a double touch when it follows another within the
     * double-tap time. Listeners are the host's touchable children and the
     * engine's views (buttons, sliders).
     */
    static void dispatch(LayerHost host, MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture drops the previous gesture's listeners and stores its start time
                // as millisecond text in touch_begin_time.
                host.touched.clear();
                host.engine.variables.setValue("touch_begin_time", String.valueOf(System.currentTimeMillis()));
                // Engine views that are TouchListeners are added to the host's listeners, skipping
                // any already present, so no element gets two downs.
                ArrayList<TouchListener> all = new ArrayList<>(host.listeners);
                for (Object view : new ArrayList<Object>(host.engine.views)) {
                    if (view instanceof TouchListener && !all.contains(view)) {
                        all.add((TouchListener) view);
                    }
                }
                // Every listener that contains the point gets the down, not only the topmost, so
                // overlapping elements all respond.
                for (TouchListener l : all) {
                    if (l.containsPoint(x, y)) {
                        host.touched.add(l);
                        l.onTouchDown(x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Iterating over copies lets callbacks change host.touched without a
                // ConcurrentModificationException.
                for (TouchListener l : new ArrayList<>(host.touched)) {
                    l.onTouchMove(x, y);
                    l.checkLongTouch(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                for (TouchListener l : new ArrayList<>(host.touched)) {
                    l.onTouchUp(x, y);
                }
                // After an up, touched keeps its listeners; only cancel and the next down clear
                // it.
                if (host.touched.isEmpty()) {
                    break;
                }
                // A second up within the double-tap time is a double touch; otherwise the
                // click comes once that time has passed.
                if (host.clickHandler.hasMessages(0)) {
                    host.clickHandler.removeMessages(0);
                    for (TouchListener l : new ArrayList<>(host.touched)) {
                        l.onDoubleTouch();
                    }
                } else {
                    host.clickHandler.sendEmptyMessageDelayed(0, ViewConfiguration.getDoubleTapTimeout());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                for (TouchListener l : new ArrayList<>(host.touched)) {
                    l.onTouchUp(x, y);
                }
                // Cancel ends the gesture with an up but never schedules a click or a double
                // touch.
                host.touched.clear();
                break;
            default:
                break;
        }
    }
}
