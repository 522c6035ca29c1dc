/*
 * Shows or hides the engine's root view from a message: the message's Boolean payload picks
 * VISIBLE or INVISIBLE. The function answers true on every path, so the message always counts as
 * handled.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import java.util.function.Function;

public class ViewVisibilityFunction implements Function {
	public final LockscreenMessageHandler owner;

	@Override
	public Object apply(Object msg) {

        // obj must be a non-null Boolean, or the cast or unboxing throws.
        boolean enabled = (Boolean) ((Message) msg).obj;
        // The root view is read from the owner's engine on every call, so a view that replaced an
        // earlier one is the one changed.
        View view = owner.engine.rootView;
        // With no view nothing changes, but the message still counts as handled.
        if (view != null) {
            view.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }

        return true;
	}

	public ViewVisibilityFunction(LockscreenMessageHandler owner) {
		this.owner = owner;
	}
}
