/*
 * A message callback that switches on forwarding in the shared owner handler whenever it is
 * applied, and returns Boolean true.
 */
package unnamed;

import android.os.Message;
import java.util.function.Function;

/**
 * Sets a flag on the owning {@link LockscreenMessageHandler}.
 */
public class EnableForwardingFunction implements Function {

    public final LockscreenMessageHandler owner;

    public EnableForwardingFunction(LockscreenMessageHandler owner) {
        this.owner = owner;
    } // constructor

    @Override
    public Object apply(Object input) {
        // The message is only cast and never read; the call always returns true.
        Message msg = (Message) input;
        // This is the only place shown that writes the flag, and it only ever sets it to true.
        owner.forwardingEnabled = true;
        return true;
    } // apply

} // EnableForwardingFunction
