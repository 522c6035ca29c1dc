/*
 * Logs any uncaught thread exception as an error under the HWRender tag, with the thread name and
 * the exception message.
 */
package unnamed;

import android.util.Log;

public class BitmapExceptionHandler implements Thread.UncaughtExceptionHandler {
	/* (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Log.e("HWRender", Logger.getInstance().buildMessage("BitmapManager", t.getName() + " : " + e.getMessage()));
	}

	/**
	 * The factory argument is accepted but not stored.
	 */
	public BitmapExceptionHandler(BitmapManager.NamedThreadFactory factory) {
	}

}
