/*
 * Runnable that empties the owning ViewEngine's engineView and then clears the engine's reference
 * to it; it does nothing if engineView is already null.
 */
package unnamed;

import android.view.ViewGroup;

public class ClearViewsTask implements Runnable{

    public final ViewEngine owner;

    public ClearViewsTask(ViewEngine owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        ViewGroup engineView = owner.engineView;
        if (engineView != null) {
            engineView.removeAllViews();
            owner.engineView = null;
        }
    }

}
