/*
 * Runnable that, when posted, calls invalidate on the stored view so it is redrawn on a later
 * frame.
 */
package unnamed;

import android.view.View;

/**
 * Redraws a view later (AnimationContainerView, after its cover bitmap is recycled).
 */
public class InvalidateTask implements Runnable {
    public final View target;

    public InvalidateTask(View target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.invalidate();
    }
}
