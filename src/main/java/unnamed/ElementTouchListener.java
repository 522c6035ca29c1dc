/*
 * Lets the user drag an element. Touch down records where the element and the finger start, and
 * each move shifts the element by the finger's offset from that start, clamped to the movement
 * bounds when they are set. The click, long-touch and touch-up callbacks do nothing.
 */
package unnamed;

import android.util.Log;

public class ElementTouchListener implements TouchListener {
    public final ElementView view;

    public ElementTouchListener(ElementView elementView) {
        this.view = elementView;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // The hit test is strict on every side, so a point exactly on the element's edge counts as
        // outside.
        return x > view.getTranslationX()
                && x < view.getTranslationX() + view.widthVariable.value
                && y > view.getTranslationY()
                && y < view.getTranslationY() + view.heightVariable.value;
    }

    @Override
    public void onClick() {
    }

    @Override
    public boolean needsRedraw() {
        return false;
    }

    @Override
    public void onDoubleTouch() {
    }

    @Override
    public void onTouchDown(float x, float y) {
        Log.i("HWRender", Logger.getInstance().buildMessage("ElementView", "Touch down event."));
        // This must run before any onTouchMove, which measures its offsets from these four values.
        view.startX = view.currentX;
        view.startY = view.currentY;
        view.touchDownX = x;
        view.touchDownY = y;
    }

    @Override
    public void onTouchMove(float x, float y) {
        // Example: the element started at 100 and the finger went down at 40 and is now at 70, so
        // newX is 130.
        float newX = view.startX + x - view.touchDownX;
        float newY = view.startY + y - view.touchDownY;

        // Keep the element inside its movement bounds
        if (view.hasBounds) {
            newX = newX < view.minX ? view.minX : newX;

            newX = newX > view.maxX ? view.maxX : newX;

            newY = newY < view.minY ? view.minY : newY;

            newY = newY > view.maxY ? view.maxY : newY;
        }

        this.view.setPosition(newX, newY);
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    @Override
    public void checkLongTouch(float x, float y) {
    }
}
