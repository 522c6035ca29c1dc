/*
 * Wraps LockscreenMessageHandler.playEngine in the Function interface, so it can be passed
 * wherever a Function is expected; the bound handler is fixed when the object is built.
 */
package unnamed;

import java.util.function.Function;

/**
 * Lets playEngine be queued as a Function. The input is ignored, so any object, including null,
 * may be passed.
 */
public class PlayEngineFunction implements Function {

  /**
   * A field to store the instance of LockscreenMessageHandler.
   */
  public final LockscreenMessageHandler target;

  /**
   * Constructor for the PlayEngineFunction class.
   *
   * @param t The LockscreenMessageHandler instance to be targeted.
   */
  public PlayEngineFunction(LockscreenMessageHandler t) {
    target = t;
  }

  /**
   * Overrides the apply method to call the playEngine method on the targeted LockscreenMessageHandler instance.
   *
   * @param o The input message to be processed.
   * @return Always true.
   */
  @Override
  public Object apply(Object o) {
    target.playEngine();
    // The Boolean true is a fixed acknowledgement, and nothing returned by playEngine is read.
    return true;
  }
}
