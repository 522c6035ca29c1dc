/*
 * A no-op ElementCallback: the class adds nothing to what the interface already supplies.
 */
package unnamed;

public class PathChangeCallback implements ElementView.ElementCallback {
    /**
     * Keeps no state; the animation argument is not stored anywhere.
     */
    public PathChangeCallback(Animation animation) {
    }
}
