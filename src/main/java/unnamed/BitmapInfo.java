/*
 * Holds one named bitmap with its scale and size, plus a set of weakly referenced listeners that
 * are told of visibility and name changes. The listener set is guarded by locking the set itself,
 * while the bitmap, size and name getter use the instance monitor, so the two locks are
 * independent. Weak references let listeners be collected without explicit removal, and
 * pruneListeners drops the cleared ones. setBitmap stores a bitmap and copies its dimensions, and
 * recycle frees it and clears the field.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * The wrapper class for bitmap objects.
 */
public class BitmapInfo {

    //Name of the bitmap.
    public String name;

    //Container of observers.
    public final HashSet<WeakReference<BitmapListener>> listeners = new HashSet<WeakReference<BitmapListener>>();

    /**
     * Copied into every ElementState sent by notifyChanged; NotifyTask also passes it with the
     * name to look up the entry.
     */
    public float scale;

    //This variable is used to save the bitmap.
    public Bitmap bitmap;

    /**
     * -1 means the size is unknown until setSize is called or setBitmap receives a non-null
     * bitmap.
     */
    public int width = -1;

    public int height = -1;

    //Basic constructor
    public BitmapInfo() {
    }

    public BitmapInfo(String name, float scale) {
        this.name = name;
        this.scale = scale;
    }

    public void setIndex(int index) {
    }

    /**
     * update bitmap visibility
     */
    public void notifyChanged(boolean visible) {
        // A fresh ElementState is built for each live listener, so listeners never share one
        // object; cleared references are skipped here but not removed.
        synchronized (listeners) {
            for (WeakReference<BitmapListener> weakRef : listeners) {
                BitmapListener listener = weakRef.get();
                if (listener != null) {
                    ElementState reference = new ElementState();
                    reference.title = this.name;
                    reference.scale = this.scale;
                    reference.visible = visible;
                    listener.onStateChanged(reference);
                }
            }
        }
    }

    /**
     * Add listener
     */
    public void addListener(BitmapListener listener) {
        synchronized (listeners) {
            // Duplicates are detected by comparing referents by identity, because two
            // WeakReference objects to the same listener count as distinct entries in a HashSet.
            for (WeakReference weakRef : listeners) {
                if (weakRef.get() == listener) {
                    return;
                }
            }

            WeakReference<BitmapListener> weakRef = new WeakReference<BitmapListener>(listener);
            listeners.add(weakRef);
        }
    }

    /**
     * @hide
     */
    public int pruneListeners() {
        synchronized (listeners) {
            // Live references are copied out and then written back into the same set; for example,
            // three references with one cleared leave two and return 2.
            HashSet<WeakReference<BitmapListener>> walreLive = new HashSet<WeakReference<BitmapListener>>();
            for (WeakReference<BitmapListener> weakRef : listeners) {
                if (weakRef.get() != null) {
                    walreLive.add(weakRef);
                }
            }
            listeners.clear();
            listeners.addAll(walreLive);
            return listeners.size();
        }
    }

    /**
     * notify name changed
     */
    public void notifyNameChanged(String name) {
        synchronized (listeners) {
            for (WeakReference<BitmapListener> weakRef : listeners) {
                BitmapListener listener = weakRef.get();
                if (listener != null) {
                    // The name argument is passed, not this.name.
                    listener.releaseBitmap(name);
                }
            }
        }
    }

    synchronized public String getName() {
        return name;
    }

    synchronized public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void removeListener(BitmapListener listener) {
        synchronized (listeners) {
            // The loop breaks right after the removal, because continuing a for-each over a
            // HashSet after removing from it would throw ConcurrentModificationException.
            for (WeakReference weakRef : listeners) {
                if (weakRef.get() == listener) {
                    listeners.remove(weakRef);
                    break;
                }
            }
        }
    }

    /**
     * update bitmap
     */
    synchronized public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap clears the field but leaves width and height unchanged.
        if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }
    }

    /**
     * release bitmap
     * @hide
     */
    synchronized public void recycle() {
        if (bitmap == null) {
            Log.i("HWRender", Logger.getInstance().buildMessage("BitmapInfo", "Bitmap is null."));
            return;
        }
        try {
            // Also locks the bitmap object, and the isRecycled check keeps an already recycled
            // bitmap from being recycled again; the field becomes null either way, and any
            // Throwable is only logged.
            synchronized(bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }
        } catch (Throwable e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BitmapInfo", e.getMessage()));
        }
    }
}
