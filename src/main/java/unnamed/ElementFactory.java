package unnamed;

public class ElementFactory implements BaseNode.ElementCallback {
    /**
     * Keeps no state; the animation argument is not stored anywhere.
     */
    public ElementFactory(Animation animation) {
    }
}
