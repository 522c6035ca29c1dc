/*
 * Collects scene elements into one FrameLayout and fans out its touches. addChild flattens Groups
 * recursively, attaching each View once and registering it once as a TouchListener.
 * dispatchTouchEvent records the event, offers it to the plain OnTouchListeners, then passes it to
 * TouchListener.dispatch, which fills touched for the delayed click handler.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The root view of a theme (ViewEngine.engineView, also the root of each virtual screen). Element
 * views are its children; a Group's elements are added through the group. Touches go to the
 * registered touch listeners and to the engine's touch targets.
 */
public class LayerHost extends FrameLayout {
    public ViewEngine engine;
    /** The last touch event, read by elements while they handle it. */
    public MotionEvent event;
    public ArrayList<View.OnTouchListener> touchListeners = new ArrayList<>();
    public ArrayList<TouchListener> listeners = new ArrayList<>();
    /** The listeners that took the current touch's down (TouchListener.dispatch). */
    public ArrayList<TouchListener> touched = new ArrayList<>();
    /** Clicks the touched listeners once the double-tap time has passed without a second tap. */
    public ListenerDispatchHandler clickHandler = new ListenerDispatchHandler(this, android.os.Looper.getMainLooper());

    public LayerHost(ViewEngine engine) {
        super(engine.context);
        this.engine = engine;
    }

    /** The listeners of the last touch (ListenerDispatchHandler clicks them). */
    public static List<TouchListener> getListeners(LayerHost host) {
        // Returns the live list, not a copy, so the caller sees later changes made by dispatch.
        return host.touched;
    }

    /** Adds an element: a View directly, a Group through its children. */
    public void addChild(SceneElement child) {
        if (child instanceof View) {
            View view = (View) child;
            // A view that already has a parent is not added again, since addView would throw
            // IllegalStateException; listener registration still happens.
            if (view.getParent() == null) {
                addView(view);
            }
            if (child instanceof TouchListener && !listeners.contains(child)) {
                listeners.add((TouchListener) child);
            }
        } else if (child instanceof Group) {
            // Groups are flattened: their children and then their images become direct children
            // here, recursing through nested groups.
            for (Object c : ((Group) child).children) {
                addChild((SceneElement) c);
            }
            for (Object c : ((Group) child).images) {
                addChild((SceneElement) c);
            }
        }
    }

    public void addLayer(SceneElement child) {
        addChild(child);
    }

    public void addTouchListener(View.OnTouchListener listener) {
        touchListeners.add(listener);
    }

    public void addParticleView(ParticleView view) {
        if (view.getParent() == null) {
            addView(view);
        }
    }

    public void removeParticleView(ParticleView view) {
        removeView(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        this.event = ev;
        boolean handled = false;
        // Iterates over a copy, so a listener may add or remove listeners inside onTouch without a
        // ConcurrentModificationException.
        for (View.OnTouchListener l : new ArrayList<>(touchListeners)) {
            handled |= l.onTouch(this, ev);
        }
        TouchListener.dispatch(this, ev);
        // The event is claimed when a child, a plain listener or a touch listener took it.
        // ACTION_DOWN is always claimed so the rest of the gesture keeps arriving here.
        return super.dispatchTouchEvent(ev) || handled || !touched.isEmpty() || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
