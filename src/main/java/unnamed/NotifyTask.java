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
		BitmapManager owner = this.owner;
		BitmapInfo info = this.info;
		boolean visible = this.visible;
        if (owner.paused) return;
         
        BitmapInfo info2 = owner.getOrCreateEntry(info.name, info.scale, false);
        if (info2 != null) {
            int size = info2.pruneListeners();
            if (size != 0) {
                info2.notifyChanged(visible);
            }
        }
    }
}
