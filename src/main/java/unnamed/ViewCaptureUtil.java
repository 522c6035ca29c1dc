/*
 * captureView draws a view into a new ARGB_8888 bitmap of the asked size, and captureBitmap makes
 * the same call; isValid accepts only a non-null, non-empty stream.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Captures a view into a bitmap for recording, and checks recorded output before it is handed on.
 */
public class ViewCaptureUtil {
    public static Bitmap captureView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The view draws from its top-left at its current layout; whatever lies beyond width by
        // height is cut off.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap captureBitmap(View view, int width, int height) {
        return captureView(view, width, height);
    }

    public static boolean isValid(ByteArrayOutputStream out) {
        return out != null && out.size() > 0;
    }
}
