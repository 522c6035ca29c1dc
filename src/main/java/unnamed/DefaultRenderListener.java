/*
 * Acts as a base that ignores pointer, visibility, transform and animation callbacks and only
 * relays value changes as events.
 */
package unnamed;

import java.util.ArrayList;

/**
 * No-op implementation of three listener interfaces. Only value changes do anything, and
 * getEngine returns null.
 */
public class DefaultRenderListener implements ExpressionEvaluator.ValueListener, StateListener,
    SceneElement {

  public ExpressionEvaluator primaryTrack;
  public ExpressionEvaluator secondaryTrack;
  /**
   * It is not created here, so it must be assigned before the first value change arrives.
   */
  public ArrayList<SceneElement> listeners;

  @Override
  public void onEvent(String event) {

  }

  @Override
  public void onPointerDown(float x, float y) {

  }

  @Override
  public void onPointerMove(float x, float y) {

  }

  @Override
  public void onPointerUp(float x, float y) {

  }

  @Override
  public void setActive(float value) {

  }

  @Override
  public void setExtraAlpha(float value) {

  }

  @Override
  public void setExtraRotation(float value) {

  }

  @Override
  public void setExtraRotationX(float value) {

  }

  @Override
  public void setExtraRotationY(float value) {

  }

  @Override
  public void setVisibility(float value) {

  }

  @Override
  public void stopAnimation() {

  }

  @Override
  public void reset() {

  }

  @Override
  public void refresh() {

  }

  @Override
  public ViewEngine getEngine() {
    return null;
  }

  @Override
  public void onBegin(String animation) {

  }

  @Override
  public void onProgress(String animation) {

  }

  @Override
  public void onEnd(String animation) {

  }

  @Override
  public void onValueChanged(String varName, float value) {
    // The variable name becomes the event. For example, a change to "weight" calls
    // onEvent("weight") on each element in turn.
    for (SceneElement v : listeners) {
      v.onEvent(varName);
    }
  }
}
