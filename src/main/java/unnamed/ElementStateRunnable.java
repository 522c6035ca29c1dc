/*
 * Works out from opacity values whether an element should show, sets its visible state to "0" or
 * "1", then asks the renderer stored in the element's tag to redraw.
 */
package unnamed;

public class ElementStateRunnable implements Runnable {
    public final ElementView element;
    public final float factor;

    public ElementStateRunnable(ElementView elementView, float f) {
        this.element = elementView;
        this.factor = f;
    }

    @Override
    public void run() {
        ElementView element = this.element;
        float value = element.opacity * this.factor * element.opacityScale;
        Group group = element.group;
        // Group alpha is divided by 255; for example, opacity 1, factor 0.5, scale 1 and group
        // alpha 0 give 0, which hides the element.
        if (value * (group != null ? group.computeAlpha() / 255.0f : 1.0f) <= 0.0f) {
            ElementView.setVisibleState(this.element, "0");
        } else {
            ElementView.setVisibleState(this.element, "1");
        }

        if (this.element.getTag() != null) {
            ((SceneRenderer) this.element.getTag()).redraw();
        }
    }
}
