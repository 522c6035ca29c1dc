/*
 * Holds rendered content in a FrameLayout and passes its lifecycle signals to a BaseWrapper. A
 * visibility change of this view or of an ancestor goes to controller.setVisibility as a boolean.
 * A direct setVisibility call stops the controller unless the view becomes VISIBLE while the
 * screen is on. An error thrown during touch dispatch is logged under the HWRender tag and the
 * event counts as unhandled, so it never reaches the caller.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that passes its window and visibility changes on to the controller.
 */
public class WrapperFrameLayout extends FrameLayout {

    /**
     * The wrapper that receives every signal; its context is also what the screen-on check reads.
     */
    public final BaseWrapper controller;

    public WrapperFrameLayout(BaseWrapper controller, Context context) {
        super(context);
        this.controller = controller;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Any Throwable during dispatch is logged and the event is reported as unhandled
            // instead of propagating.
            return super.dispatchTouchEvent(ev);
        } catch (Throwable th) {
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseWrapper", th.getMessage()));
            return false;
        }
    }


    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.getInstance().info("BaseWrapper", "Method onDetachedFromWindow.");
        this.controller.start();
    }

    @Override public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.getInstance().info("BaseWrapper", "Method onVisibilityChanged,visibility = " + visibility);
        // The platform calls this for changes on this view or any ancestor, and visibility belongs
        // to changedView. So hiding a parent hides the controller too, even though this view's own
        // flag is unchanged.
        this.controller.setVisibility(visibility == View.VISIBLE);
    }

    @Override public void setVisibility(int visibility) {
        // The view's own visibility is updated first, so the controller's stop happens after the
        // view is already hidden.
        super.setVisibility(visibility);
        Logger.getInstance().info("BaseWrapper", "Method setVisibility,visibility = " + visibility);
        // The controller keeps running only while this view is visible and the screen is on; every
        // other case stops it.
        if (visibility == View.VISIBLE && controller.isScreenOn(controller.context)) {
            return;
        }
        this.controller.stop();
    }
}
