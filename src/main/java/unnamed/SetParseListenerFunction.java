/*
 * Installs a ParseListener on the engine chain reached from the handler, through a Function that
 * takes a handler message.
 */
package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 202: obj is the ParseListener told when an asynchronous parse ends.
 */
public class SetParseListenerFunction implements Function {
    public final LockscreenMessageHandler owner;

    public SetParseListenerFunction(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        Message m = (Message) o;
        // With no engine, the listener is dropped and true is still returned.
        if (owner.engine != null) {
            // A non-ParseListener obj throws on the cast.
            owner.engine.engine.viewEngine.parseListener = (ParseListener) m.obj;
        }
        return true;
    }
}
