/*
 * Function adapter that casts its argument to Message, ignores the message's contents, and returns
 * whatever the handler's hideWallpaperView returns.
 */
package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 16: hides the engine view and stops the engine.
 */
public class HideWallpaperViewFunction implements Function {
    public final LockscreenMessageHandler owner;

    public HideWallpaperViewFunction(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        Message m = (Message) o;
        return owner.hideWallpaperView();
    }
}
