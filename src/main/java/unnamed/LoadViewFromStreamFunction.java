/*
 * Adapter whose LockscreenMessageHandler is fixed at construction. Each apply hands the incoming
 * Message straight through, so what is loaded and returned depends entirely on how
 * loadViewFromStream reads the message's fields.
 */
package unnamed;

import android.os.Message;
import java.util.function.Function;

/**
 * Function wrapper that passes a Message to loadViewFromStream and returns its result. A
 * non-Message argument fails the cast with ClassCastException.
 */
public class LoadViewFromStreamFunction implements Function {

  /**
   * The target that the function is applied to
   */
  public final LockscreenMessageHandler target;

  /**
   * Constructor for the LoadViewFromStreamFunction class
   * @param lockscreenMessageHandler The target that the function is applied to
   */
  public LoadViewFromStreamFunction(LockscreenMessageHandler lockscreenMessageHandler) {
    target = lockscreenMessageHandler;
  }

  /**
   * Applies the function to the target
   * @param message The message to be applied to the target
   * @return The result of the function applied to the target
   */
  @Override
  public Object apply(Object message) {
    // A null argument casts to null and is passed on unchanged.
    return target.loadViewFromStream((Message) message);
  }
}
