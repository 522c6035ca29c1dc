/*
 * Handles a message for the lockscreen handler by delegating to the manager's stopEngine, whatever
 * the message holds.
 */
package unnamed;

import android.os.Message;
import java.util.function.Function;

public class StopEngineFunction implements Function {
	public final LockscreenMessageHandler manager;

	@Override
	public Object apply(Object msg) {
     // Stops the engine, then reports the message as handled by returning true.
     manager.stopEngine();
		return true;
	}

	public StopEngineFunction(LockscreenMessageHandler manager) {
		this.manager = manager;
	}
}
