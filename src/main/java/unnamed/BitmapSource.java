/*
 * Abstracts a bitmap together with its path, size and recycle step.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapSource {
    Bitmap getBitmap();

    String getPath();

    int getWidth();

    int getHeight();

    void recycle();
}
