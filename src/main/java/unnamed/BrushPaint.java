/*
 * Holds a brush layer made of a bitmap and canvas, plus a paint whose stroke width follows the
 * "weight" variable. A background thread's handler is meant to run the transparency check. The
 * constructor adds the object to the engine's layers and starts that thread, so destroy is needed
 * to stop it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * 渲染对象
 */
public class BrushPaint implements ExpressionEvaluator.ValueListener {

  /**
   * Volatile because TransparencyCheckTask sets it from a thread other than the one that reads it.
   */
  public volatile boolean transparent = false;
  public ViewEngine engine;
  public boolean dirty;
  public boolean destroyed;
  public ImageLayerView view;
  public HandlerThread thread;
  public Handler handler;
  public String weightText;
  public String weightValue;
  public int weightSize;
  public Paint paint;
  public Runnable checkTask = new TransparencyCheckTask(this);
  public ExpressionEvaluator weightExpr;
  public ExpressionEvaluator clearPercent;
  public Canvas canvas;

  public Bitmap bitmap;
  /** Cover colour of the brush layer (0: the image itself), and whether the image was drawn in. */
  public int color;
  public boolean backgroundDrawn;
  public String xfermode;

  public BrushPaint(ViewEngine engine) {
    this.engine = engine;
    this.engine.layers.add(this);
    thread = new HandlerThread("brush_paint");
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  /**
   * Idempotent: only the first call recycles the bitmap, drops the canvas and quits the thread.
   */
  public void destroy() {
    Log.i("HWRender",
        Logger.getInstance().buildMessage("Paint", "On destroy."));
    if (!destroyed) {
      if (this.bitmap != null && !this.bitmap.isRecycled()) {
        this.bitmap.recycle();
      }
      this.canvas = null;
      thread.quit();
      this.destroyed = true;
    }
  }

  @Override
  public void onValueChanged(String varName, float value) {
    // Only the "weight" variable is applied, and only once paint exists.
    if (varName != null && "weight".equals(varName) && this.paint != null) {
      this.paint.setStrokeWidth(value);
    }
  }

  public float getWeight() {
    // Throws if weightValue is null or not a number.
    return Float.parseFloat(this.weightValue);
  }
}
