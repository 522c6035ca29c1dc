/*
 * Static helpers with no state: saveBitmap writes a PNG and reports success as a boolean, and
 * decodeScaled decodes through ViewEngine, then rescales to an exact size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes recorded frames to PNG files and reads them back at the size the encoder needs.
 */
public class BitmapIo {
    public static final String TAG = "BitmapIo";

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Creates missing parent folders so that FileOutputStream can open the file.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Returns the result of compress, so a failed encode gives false without an exception;
            // PNG is lossless, so the quality value of 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage(TAG, e.getMessage()));
            return false;
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap decodeScaled(String path, int width, int height) {
        Bitmap bitmap = ViewEngine.decodeBitmap(path);
        // An image that is already the target size is returned as it is, without a copy.
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The decoded original is freed once scaled, so only the returned bitmap stays valid; a
        // 100x50 file requested at 200x100 comes back as a new 200x100 bitmap.
        bitmap.recycle();
        return scaled;
    }

    public static Bitmap loadBitmap(String path, int width, int height) {
        return decodeScaled(path, width, height);
    }
}
