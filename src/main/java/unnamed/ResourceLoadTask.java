package unnamed;

public class ResourceLoadTask implements java.lang.Runnable {

    public final BitmapManager loader;
    public final String key;
    public final float value;

    public ResourceLoadTask (BitmapManager loader, String key, float value) {
        this.loader = loader;
        this.key = key;
        this.value = value;
    }

    public void run() {
        BitmapInfo holder = this.loader.getOrCreateEntry(this.key, this.value, false);
        // A null entry is ignored. The entry is recycled only when pruning leaves it with no
        // listeners.
        if (holder != null && holder.pruneListeners() == 0) {
            holder.recycle();
        }
    }
}
