/*
 * Adapts LockscreenMessageHandler.pauseEngine to Function, so a handler message can be dispatched
 * to it like any other callable.
 */
package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 201: pauses the animation, whatever obj (the frame driver's modify flag).
 */
public class PauseEngineFunction implements Function {
    public final LockscreenMessageHandler owner;

    public PauseEngineFunction(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        Message m = (Message) o;
        // obj must be a Boolean or null for the cast to pass, and pauseEngine's own return value
        // is handed back unchanged.
        return owner.pauseEngine((Boolean) m.obj);
    }
}
