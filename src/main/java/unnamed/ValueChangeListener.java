/*
 * Receives a variable's name and its new text value after each change.
 */
package unnamed;

public interface ValueChangeListener {

	void onChanged(String name, String newValue);
}
