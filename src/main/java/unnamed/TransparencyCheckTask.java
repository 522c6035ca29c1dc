/*
 * Measures the share of fully transparent pixels in the brush bitmap. At or above the clearPercent
 * threshold it flags the brush transparent and asks its view to redraw.
 */
package unnamed;

import android.graphics.Bitmap;

public class TransparencyCheckTask implements Runnable {

  public final BrushPaint owner;

  public TransparencyCheckTask(BrushPaint paint) {
    owner = paint;
  }

  @Override
  public void run() {
    if (owner.bitmap != null && !owner.bitmap.isRecycled() && owner.view != null) {
      int width = owner.bitmap.getWidth();
      int height = owner.bitmap.getHeight();
      int pixelCount = width * height;
      float total = (float) pixelCount;
      Bitmap bitmap = owner.bitmap;
      int[] pixels = new int[pixelCount];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      float transparentCount = 0.0F;

      for (int x = 0; x < width; ++x) {
        for (int y = 0; y < height; ++y) {
          // A pixel counts only if its whole ARGB value is 0.
          if (pixels[y * width + x] == 0) {
            ++transparentCount;
          }
        }
      }

      // Mark as transparent once the share of fully transparent pixels reaches the configured percentage
      if (transparentCount > 0.0F && total > 0.0F && (int) (transparentCount * 100.0F / total) >= owner.clearPercent.value) {
        owner.transparent = true;
        owner.view.postInvalidate();
      }
    }

  }
}
