/*
 * Runnable that delivers a visibility change for a bitmap through the owner's current entry for
 * the same name and scale, not through the captured BitmapInfo.
 */
package unnamed;

/**
 * The wrapper class for sending message.
 */
public class NotifyTask implements Runnable {

    public final BitmapManager owner;

    public final BitmapInfo info;

    public final boolean visible;

    public NotifyTask(BitmapManager owner, BitmapInfo info, boolean visible) {
		this.owner = owner;
		this.info = info;
		this.visible = visible;
	}
    
    /**
     * Notify the bitmap visibility changed.
     */
    @Override
    public void run() {
        // The pause is checked when the task runs, not when it is queued, so pausing after it was
        // posted still suppresses it.
        if (owner.paused) return;
         
        BitmapInfo entry = owner.getOrCreateEntry(info.name, info.scale, false);
        if (entry != null) {
            // Cleared listeners are pruned first, and listeners are notified only when at least
            // one live listener remains.
            int size = entry.pruneListeners();
            if (size != 0) {
                entry.notifyChanged(visible);
            }
        }
    }
}
