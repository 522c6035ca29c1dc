/*
 * Binds one LockscreenMessageHandler at construction and calls resumeEngine on it each time apply
 * runs, so repeated calls resume again each time.
 */
package unnamed;

import java.util.function.Function;

/**
 * Lets resumeEngine be queued as a Function. The argument is ignored, so null may be passed.
 */
public class ResumeEngineFunction implements Function {

  /**
   * The instance of LockscreenMessageHandler
   */
  public final LockscreenMessageHandler target;

  /**
   * Constructor for the class
   * @param t The LockscreenMessageHandler instance to use
   */
  public ResumeEngineFunction(LockscreenMessageHandler t) {
    target = t;
  }

  /**
   * Applies the function to the given input
   * @param o The input to apply the function to
   * @return Always returns true
   */
  @Override
  public Object apply(Object o) {
    target.resumeEngine();
    // The true result does not depend on resumeEngine; it is a fixed acknowledgement.
    return true;
  }

}
