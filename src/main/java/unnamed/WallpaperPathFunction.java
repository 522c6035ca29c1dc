/*
 * Lets the handler's wallpaper-path message be dispatched through a Function. It casts the input
 * to a Message, passes it to the owner's handleWallpaperPath, and always reports it handled.
 */
package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 8: obj is a wallpaper path to copy in, then the wallpaper is checked.
 */
public class WallpaperPathFunction implements Function {
    public final LockscreenMessageHandler owner;

    public WallpaperPathFunction(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        // A non-Message input makes this cast throw ClassCastException before the owner is
        // reached.
        Message m = (Message) o;
        owner.handleWallpaperPath(m);
        return true;
    }
}
