/*
 * Callbacks for the start, resume, pause and stop stages of a lifecycle.
 */
package unnamed;

public interface LifecycleListener {

	void onResume();

	void onPause();

	void onStop();

	void onStart();
}
