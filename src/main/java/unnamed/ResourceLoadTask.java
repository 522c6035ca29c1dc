/*
 * Fetches or creates the bitmap entry for the key and scale, then recycles it when pruning its
 * listeners leaves none.
 */
package unnamed;

public class ResourceLoadTask implements java.lang.Runnable {

    public final BitmapManager loader;
    public final String key;
    public final float scale;

    public ResourceLoadTask (BitmapManager loader, String key, float scale) {
        this.loader = loader;
        this.key = key;
        this.scale = scale;
    }

    public void run() {
        BitmapInfo holder = this.loader.getOrCreateEntry(this.key, this.scale, false);
        // A null entry is skipped.
        if (holder != null && holder.pruneListeners() == 0) {
            holder.recycle();
        }
    }
}
