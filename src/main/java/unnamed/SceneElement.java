/*
 * Gives the scene tree one common set of calls: setters for layout and extra transforms, animation
 * control, show and hide events, pointer events and lifecycle hooks.
 */
package unnamed;

/**
 * An element of the scene tree (a view element or a Group). Every method is a no-op by default, so
 * each implementor overrides only what it handles.
 */
public interface SceneElement {
    /**
     * Returns null unless overridden, so a caller such as RotationAnimation.parseAttributes
     * receives null from an element that does not supply its engine.
     */
    default ViewEngine getEngine() {
        return null;
    }

    default void notifyChanged(String key) {
    }

    default void setActive(float active) {
    }

    default void setVisibility(float value) {
    }

    default void setPosition(float x, float y) {
    }

    default void setSize(float width, float height) {
    }

    default void setScale(float scaleX, float scaleY) {
    }

    default void setTranslation(float x, float y) {
    }

    default void setOffset(float x, float y) {
    }

    default void setExtraAlpha(float alpha) {
    }

    /**
     * RotationAnimation sends its keyframe angle here; the default discards it.
     */
    default void setExtraRotation(float rotation) {
    }

    default void setExtraRotationX(float rotation) {
    }

    default void setExtraRotationY(float rotation) {
    }

    default void setText(String text) {
    }

    default void startAnimation() {
    }

    default void stopAnimation() {
    }

    default void pauseAnimation() {
    }

    default void onEvent(String event) {
    }

    default void onShow() {
    }

    default void onHide() {
    }

    default void onTouch(float x, float y) {
    }

    default void onPointerDown(float x, float y) {
    }

    default void onPointerMove(float x, float y) {
    }

    default void onPointerUp(float x, float y) {
    }

    default void reset() {
    }

    default void refresh() {
    }

    default void onDetach() {
    }

    default void onStop() {
    }
}
