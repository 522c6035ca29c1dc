/*
 * Tracks image load requests and reusable bitmap holders on top of BitmapManager, and connects
 * them to the view engine reached through engine. loadBitmap starts a fetch and returns a per-key
 * ImageRequest, which onStateChanged later queues on the view engine once the element turns
 * visible. The queue and memory hooks share the instance lock with loading, and they recycle or
 * allocate every holder and signal lifecycle listeners. Engine-side steps are skipped until
 * setEngine supplies an engine.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;

public class EngineBitmapManager extends BitmapManager implements
		BitmapListener, ViewBitmapLoader {
	/**
	 * Maps keyFor(path, scale) to the latest request for that image.
	 */
	public HashMap<String, ImageRequest> cache = new HashMap<>();
	public HashSet<BitmapHolder> bitmaps = new HashSet<>();
	public EngineManager engine;

	public synchronized void setEngine(EngineManager engine) {
		this.engine = engine;
	}

	/**
	 * Returns 0 when no entry exists or the lookup throws; getWidth follows the same rule.
	 */
	public int getHeight(String name, float scale) {
		try {
			BitmapInfo info = getEntry(name, scale);
			if (info!=null) {
				return info.height;
			}
		} catch (Exception e) {
			Log.i("HWRender", Logger.getInstance().buildMessage("EngineBitmapManager","get height failed!"));
		}
		return 0;
	}

	public int getWidth(String name, float scale) {
		try {
			BitmapInfo info = getEntry(name, scale);
			if (info!=null) {
				return info.width;
			}
		} catch (Exception e) {
			Log.i("HWRender", Logger.getInstance().buildMessage("EngineBitmapManager","get width failed!"));
		}
		return 0;
	}

	public synchronized ImageRequest loadBitmap(String path, float scale,
			int w, int h, ElementState listener) {
		fetchBitmap(path,scale,w,h,listener);
		String key = keyFor(path, scale);
		ImageRequest request = cache.get(key);
		// A cached request is reused only while it is still unloaded; a missing or loaded one is
		// replaced, so a repeat call after loading gets a fresh request.
		if (request == null || request.loaded) {
			request = new ImageRequest(this, path, scale);
			cache.put(key, request);
		}

		return request;
	}

	public synchronized BitmapHolder createBitmap(int maxWidth, int maxHeight,
			Bitmap.Config bitmapConfig) {
		BitmapHolder h = new BitmapHolder(maxWidth, maxHeight, bitmapConfig);
		bitmaps.add(h);
		return h;
	}

	@Override
	public void releaseBitmap(String keyFor) {
		if (engine!=null) {
			engine.engine.viewEngine.loadedBitmaps.remove(keyFor);
		}
	}

	@Override
	public synchronized void destroy() {
		super.destroy();
		cache = null;
		engine = null;
	}

	@Override
	public void onStateChanged(ElementState state) {
		if (state == null)
			return;
		boolean visible = state.visible;
		if (!visible) {
			return;
		}
		if (engine != null) {
			try {
				String key = keyFor(state.title, state.scale);
				ImageRequest request = cache.get(key);
				if (request == null) {
					return;
				}
				int color = state.color;
				engine.engine.viewEngine.queueRequest(request);
			} catch (Exception e) {
				Log.e("HWRender", Logger.getInstance().buildMessage("EngineBitmapManager",e.getMessage()));
			}
		}
	}

	@Override
	public void clearQueue() {
		synchronized (this) {
			Logger.getInstance().info("EngineBitmapManager","releaseAllMem");
			for (BitmapHolder h : bitmaps) {
				h.recycle();
			}
			super.clearQueue();
		}
	}

	@Override
	public void processQueue() {
		synchronized (this) {
			for (BitmapHolder h : bitmaps) {
				h.allocate();
			}
			super.processQueue();
			if (engine != null) {
				for (LifecycleListener l : engine.engine.viewEngine.lifecycleListeners) {
					l.onStart();
				}
			}
		}
	}

	public void setCapacity(int capacity) {
	}

	@Override
	public void trimMemory() {
		synchronized (this) {
			super.trimMemory();
			if (engine != null) {
				for (LifecycleListener l : engine.engine.viewEngine.lifecycleListeners) {
					l.onStop();
				}
			}
		}
	}
}
