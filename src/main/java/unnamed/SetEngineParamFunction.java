/*
 * Adapts LockscreenMessageHandler.setEngineParam to a Function that takes a handler message whose
 * obj carries a path.
 */
package unnamed;

import android.os.Message;
import java.util.function.Function;

public class SetEngineParamFunction implements Function {
        
    public final LockscreenMessageHandler handler;

    public SetEngineParamFunction(LockscreenMessageHandler handler) {
        this.handler = handler;
    }

	@Override
	public Object apply(Object value) {
        Message message = (Message) value;
        // obj must be a String or null, or the cast throws ClassCastException.
        String enginePath = (String) message.obj;

        handler.setEngineParam(enginePath);
	    
		return true;
	}
}
