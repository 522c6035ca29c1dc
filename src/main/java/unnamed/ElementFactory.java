package unnamed;

public class ElementFactory implements ElementView.ElementCallback {
    /**
     * Keeps no state; the animation argument is not stored anywhere.
     */
    public ElementFactory(Animation animation) {
    }
}
