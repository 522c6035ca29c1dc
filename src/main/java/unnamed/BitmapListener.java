/*
 * Callbacks that release a bitmap by key and report element state changes.
 */
package unnamed;

public interface BitmapListener {
	void releaseBitmap(String key);
	void onStateChanged(ElementState state);
}
