/*
 * Implements the VideoManager listener interface around a stored VideoManager, and declares no
 * methods of its own.
 */
package unnamed;

public class NotifierListenerWrapper implements VideoManager.VideoManagerListener {

    public final VideoManager notifier;

    public NotifierListenerWrapper(VideoManager notifier) {
        this.notifier = notifier;
    }
}
