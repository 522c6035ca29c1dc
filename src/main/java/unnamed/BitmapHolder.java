/*
 * Keeps one bitmap whose size and config are fixed at construction. Every member except getPath
 * synchronizes on the holder, so getBitmap cannot interleave with recycle or allocate. After
 * recycle, getBitmap returns null until allocate runs again.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Holds a bitmap of a fixed size that is allocated on demand and can be
 * recycled.
 */
public class BitmapHolder implements BitmapSource {
	public Bitmap bitmap;
	public int width;
	public int height;
	public Bitmap.Config config;

	public BitmapHolder(int width, int height, Bitmap.Config config) {
		this.width = width;
		this.height = height;
		this.config = config;
		allocate();
	}

	@Override
	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public synchronized void recycle() {
		// The reference is dropped even when the bitmap was already recycled, so the next allocate
		// builds a new one.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	public synchronized void allocate() {
		// Only a null field triggers creation; an existing bitmap is kept as is.
		if (bitmap != null) {
			return;
		}
		bitmap = Bitmap.createBitmap(width, height, config);
	}

	@Override
	public synchronized int getHeight() {
		return height;
	}

	@Override
	public String getPath() {
		return null;
	}

	@Override
	public synchronized int getWidth() {
		return width;
	}

}
