/*
 * Takes a Message argument and returns whatever the owner's unloadEngine returns; any other
 * argument type fails the cast.
 */
package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 17: stops the engine and unloads its bitmaps.
 */
public class UnloadEngineFunction implements Function {
    public final LockscreenMessageHandler owner;

    public UnloadEngineFunction(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        Message m = (Message) o;
        return owner.unloadEngine();
    }
}
