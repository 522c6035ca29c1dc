/*
 * Represents one path and scale in the bitmap cache as both a bitmap source and a listener. The
 * constructor requests the bitmap and registers on the cache entry; later calls read the bitmap
 * and its size from the cache. recycle detaches the listener and posts a ResourceLoadTask. The
 * cache is cast to both BitmapManager and EngineBitmapManager, so it must be both.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageRequest implements BitmapSource, BitmapListener {
	
	public ViewBitmapLoader cache;
	public boolean loaded = false;
	public String path;
	public float scale;

	public ImageRequest(ViewBitmapLoader cache, String path, float scale) {
		this.cache = cache;
		this.path = path;
		this.scale = scale;
		
		((BitmapManager) cache).fetchBitmap(path, scale, 1, 0, new ElementState());
		((BitmapManager) cache).getOrCreateEntry(path, scale, true).addListener(this);
	}

	@Override
	public void releaseBitmap(String key) {
		EngineManager engineManager = ((EngineBitmapManager) this.cache).engine;
		
		// Without an engine, nothing is removed.
		if(engineManager != null) {
			engineManager.engine.viewEngine.loadedBitmaps.remove(key);
		}
	}

	@Override
	public void recycle() {
		// Set even when no entry exists, in which case no task is posted.
		this.loaded = true;

		BitmapManager bitmapManager = (BitmapManager) this.cache;
		BitmapInfo bitmapInfo = bitmapManager.getEntry(this.path, this.scale);
		
		if(bitmapInfo != null) {
			bitmapInfo.removeListener(this);
			bitmapManager.mainHandler.post(new ResourceLoadTask(bitmapManager, this.path, this.scale));
		}
	}

	@Override
	public Bitmap getBitmap() {
		return ((BitmapManager) this.cache).fetchBitmap(this.path, this.scale, 0, 0, new ElementState());
	}

	@Override
	public void onStateChanged(ElementState elementState) {
		((EngineBitmapManager) this.cache).onStateChanged(elementState);
	}

	@Override
	public int getHeight() {
		return ((EngineBitmapManager) this.cache).getHeight(this.path, this.scale);
	}

	@Override
	public String getPath() {
		return this.path;
	}

	@Override
	public int getWidth() {
		return ((EngineBitmapManager) this.cache).getWidth(this.path, this.scale);
	}
}
