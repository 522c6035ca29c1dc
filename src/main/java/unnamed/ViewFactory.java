/*
 * Creates a view from a view path and engine, with pause, resume and release hooks.
 */
package unnamed;

import android.view.View;

public interface ViewFactory {

	View createView(String viewPath, ViewEngine owner);

	void onPause();

	void onResume();

	void release();
}
