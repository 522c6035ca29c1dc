/*
 * A full-screen bitmap layer that bends its image over a grid mesh around the touch point, and
 * fires triggers defined in XML when the mesh closes in on that point. Loading reads the mesh and
 * speed settings and the nested trigger rectangles, then posts initMesh to the main looper to
 * build the grid. A touch records the point, works out each base vertex's distance and angle from
 * it, and starts a chain of 30 ms ticks on rotateHandler. On each tick, onTick decides whether to
 * stop, fire triggers, reverse direction or schedule the next tick. Touch and lifecycle callbacks
 * clear the volatile rotating flag, and each tick checks it; draw picks the bent or the base mesh
 * from it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RotateView extends ImageLayerView implements LifecycleListener, TouchListener {
   /**
    * The undeformed grid of (meshW+1)*(meshH+1) vertices, stored row by row as interleaved x,y
    * pairs. onTouchDown measures distances and angles from this grid.
    */
   public float[] baseMeshCoords;
   public float delayTime;
   /**
    * Either 1 or -1, and onTick flips it when a pass ends. onTouchDown only recomputes distances
    * and angles while it is 1.
    */
   public int direction;
   /**
    * Distance of each vertex from the touch point, indexed by vertex rather than by float pair.
    */
   public float[] distances;
   /**
    * Angle of each vertex in radians: asin gives -π/2 to π/2, and the mirror for dx < 0 extends
    * the range up to 3π/2.
    */
   public float[] angles;
   public float diagonal;
   public float speedOfAngel;
   /**
    * The screen diagonal. In the reverse direction, a pass ends once both end vertices are farther
    * away than this.
    */
   public float maxDistance;
   public float speedOfDistance;
   /**
    * The working copy that is drawn while rotating. It has the same layout and size as
    * baseMeshCoords.
    */
   public float[] meshCoords;
   /**
    * Counts touch-downs. While it is 0, draw paints the base grid even when memory is low.
    */
   public int touchCount;
   public RotateInitHandler initHandler;
   public float stepY;
   public float stepX;
   public float touchY;
   public Handler rotateHandler;
   /**
    * Active grid size in cells, copied from meshX/meshY by initMesh. drawBitmapMesh reads
    * (meshW+1)*(meshH+1)*2 floats from the mesh arrays.
    */
   public int meshW;
   public int meshH;
   public volatile boolean rotating;
   /**
    * Maps trigger bounds to triggers. RectF compares by value, so a trigger with the same bounds
    * as an earlier one replaces it.
    */
   public HashMap<RectF, TriggerElement> triggers;
   /**
    * Set when the mesh is reset to the base grid, so the low-memory draw path paints the grid once
    * more. onTouchDown clears it.
    */
   public boolean dirty;
   public float touchX;
   /**
    * Grid size configured from XML. It only takes effect when initMesh runs.
    */
   public int meshX;
   public int meshY;
   /**
    * Cleared when a forward pass ends with no trigger hit, or when rotation stops in the reverse
    * direction. containsPoint sets it again.
    */
   public boolean visible;

   /**
    * Runs initMesh whenever a message arrives on the looper it was built with.
    */
   class RotateInitHandler extends Handler {
      @Override
      public void handleMessage(Message msg) {
         Logger.getInstance().info("RotateView", "Init rotate data");
         RotateView.initMesh(RotateView.this);
      }

      public RotateInitHandler(Looper looper) {
         super(looper);
      }
   }

   public static float getSpeedOfAngel(RotateView rv) {
      return rv.speedOfAngel;
   }

   @Override
   public void onResume() {
   }

   /**
    * Handles one tick. It returns without rescheduling whenever a pass ends or rotation has
    * stopped. Otherwise it replaces the pending tick with a new one 30 ms later whose arg1 carries
    * the elapsed time: 0, then 30, 60 and so on after a touch-down. The mesh is only changed here
    * when it is reset.
    */
   public static void onTick(RotateView rv, Message msg, int elapsed) {
      boolean noTrigger = true;
      if(rv.direction == 1) {
         // Both edge points have reached the touch point: fire the triggers under it, or flip back
         if(rv.distances[0] < 30.0F && rv.distances[rv.distances.length - 1] < 30.0F) {
            // The engine is paused before any trigger fires, and this path schedules no next tick.
            rv.engine.onPause();
            Iterator<Map.Entry<RectF, TriggerElement>> iterator = rv.triggers.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry<RectF, TriggerElement> entry = iterator.next();
               // Every trigger whose bounds contain the last touch point fires, so overlapping
               // rectangles can fire together.
               if(entry.getKey().contains(rv.touchX, rv.touchY)) {
                  entry.getValue().trigger();
                  noTrigger = false;
               }
            }

            // With no hit, the direction reverses and the layer hides. The next touch-down then
            // starts a reverse pass.
            if(noTrigger) {
               rv.direction *= -1;
               rv.visible = false;
               return;
            }

            return;
         }

         // A released finger ends the forward chain without reversing.
         if(!rv.rotating) {
            rv.rotateHandler.removeMessages(msg.what);
            return;
         }
      } else {
         // Mesh has moved out of range: restore the base mesh and reverse the direction
         if(rv.distances[0] > rv.maxDistance && rv.distances[rv.distances.length - 1] > rv.maxDistance) {
            // Pending ticks are dropped first so none runs after the reset.
            rv.rotateHandler.removeMessages(msg.what);
            int index = 0;

            for(int row = 0; row < rv.meshH; ++row) {
               for(int col = 0; col < rv.meshW; ++col) {
                  rv.meshCoords[index * 2] = rv.baseMeshCoords[index * 2];
                  rv.meshCoords[index * 2 + 1] = rv.baseMeshCoords[index * 2 + 1];
                  ++index;
               }
            }

            // dirty lets draw repaint the base grid when memory is low, and rotating false makes
            // draw use baseMeshCoords.
            rv.dirty = true;
            rv.direction *= -1;
            rv.rotating = false;
            rv.invalidate();
            return;
         }

         if(!rv.rotating) {
            rv.rotateHandler.removeMessages(msg.what);
            rv.visible = false;
            return;
         }
      }

      // Removing msg.what first keeps only one tick queued. Message.obtain gives what 0, which is
      // the code that onPause and onStop remove.
      rv.rotateHandler.removeMessages(msg.what);
      Message next = Message.obtain();
      next.arg1 = elapsed + 30;
      rv.rotateHandler.sendMessageDelayed(next, 30L);
   }

   @Override
   public void onClick() {
   }

   public static float[] getAngles(RotateView rv) {
      return rv.angles;
   }

   @Override
   public boolean needsRedraw() {
      return false;
   }

   public static int getMeshH(RotateView rv) {
      return rv.meshH;
   }

   @Override
   public void onDoubleTouch() {
   }

   /**
    * Starts a pass at the touch point. In the forward direction it turns each base vertex into a
    * distance and angle around the touch: dy is touch minus vertex, so up is positive, and dx < 0
    * mirrors the angle to π minus itself. Example: vertex (0,0) and touch (100,100) give dx -100,
    * dy 100, distance 141.42 and asin 0.7854, mirrored to 2.3562.
    */
   @Override
   public void onTouchDown(float x, float y) {
	   touchX = x;
	   touchY = y;
      rotating = true;
      ++touchCount;
      dirty = false;
      if(direction == 1) {
         int index = 0;

         for(int row = 0; row <= meshH; ++row) {
            for(int col = 0; col <= meshW; ++col) {
               float dx = baseMeshCoords[index * 2] - touchX;
               float dy = touchY - baseMeshCoords[index * 2 + 1];
               distances[index] = (float)Math.sqrt((double)(dy * dy + dx * dx));
               this.angles[index] = (float)Math.asin((double)dy / (double)distances[index]);
               if(dx < 0.0F) {
                  this.angles[index] = 3.1415927F - this.angles[index];
               }

               ++index;
            }
         }
      }

      // Drops any pending tick and starts a fresh chain from elapsed 0.
      this.rotateHandler.removeMessages(0);
      Message message = Message.obtain();
      message.arg1 = 0;
      this.rotateHandler.sendMessage(message);
   }

   @Override
   public void checkLongTouch(float x, float y) {
   }

   /**
    * Stops the tick chain and any pending mesh setup. A later touch-down restarts the ticks, but a
    * removed init message is not posted again.
    */
   @Override
   public void onPause() {
      rotating = false;
      rotateHandler.removeMessages(0);
      initHandler.removeMessages(0);
   }

   @Override
   public void onTouchMove(float x, float y) {
	   // Only the touch point moves; angles are not recomputed here. onTick tests the triggers
	   // against this point.
	   touchX = x;
	   touchY = y;
   }



   /**
    * With rotating cleared, the next tick ends the chain going forward or hides the layer in
    * reverse, unless a pass end is reached first.
    */
   @Override
   public void onTouchUp(float x, float y) {
      this.rotating = false;
   }

   @Override
   public void onStop() {
      this.rotating = false;
      this.rotateHandler.removeMessages(0);
      this.initHandler.removeMessages(0);
   }

   @Override
   public void onStart() {
   }

   public static int getDirection(RotateView rv) {
      return rv.direction;
   }

   public static float[] getDistances(RotateView rv) {
      return rv.distances;
   }

   public static float getSpeedOfDistance(RotateView rv) {
      return rv.speedOfDistance;
   }

   public static float[] getMeshCoords(RotateView rv) {
      return rv.meshCoords;
   }

   public static float getDelayTime(RotateView rv) {
      return rv.delayTime;
   }

   /**
    * Accepts every point, whatever the bounds, and each hit test makes the layer visible again.
    */
   @Override
   public boolean containsPoint(float x, float y) {
      visible = true;
      return true;
   }

   public static float getDiagonal(RotateView rv) {
      return rv.diagonal;
   }

   public static float getTouchY(RotateView rv) {
      return rv.touchY;
   }

   public static float getTouchX(RotateView rv) {
      return rv.touchX;
   }

   /**
    * Draws nothing while the layer is hidden or has no bitmap. While rotating it draws the working
    * mesh. Otherwise it draws the base grid, which under low memory only happens before the first
    * touch or right after a reset.
    */
   @Override
   public void draw(Canvas canvas) {
      if(visible && this.bitmapSource != null && this.bitmapSource.getBitmap() != null) {
         if(rotating) {
        	 canvas.drawBitmapMesh(this.bitmapSource.getBitmap(), meshW, meshH, meshCoords, 0, null, 0, null);
         } else if(!ViewEngine.isLowMemory || dirty || touchCount == 0) {
        	 canvas.drawBitmapMesh(this.bitmapSource.getBitmap(), meshW, meshH, baseMeshCoords, 0, null, 0, null);
         }
      }

   }

   /**
    * Ticks go to the engine's main looper through MeshRotateHandler; mesh setup goes to the app main
    * looper.
    */
   public RotateView(ViewEngine engine) {
      super(engine);
      visible = true;
      // Starting at 1 means the first touch computes distances and angles.
      direction = 1;
      rotateHandler = new MeshRotateHandler(this, engine.mainLooper);
      rotating = false;
      touchCount = 0;
      dirty = false;
      initHandler = new RotateInitHandler(Looper.getMainLooper());
      triggers = new HashMap<>();
   }

   /**
    * Builds a trigger from the current start tag. x, y, width and height are evaluated once here
    * into a fixed RectF, and a missing attribute hands null to the evaluator. The rectangle is
    * stored only if the trigger parses.
    */
   public final void parseTrigger(XmlPullParser parser) {
      ExpressionEvaluator x = new ExpressionEvaluator(this.engine, (String)null, parser.getAttributeValue((String)null, "x"), 0.0F, this, true);
      ExpressionEvaluator y = new ExpressionEvaluator(this.engine, (String)null, parser.getAttributeValue((String)null, "y"), 0.0F, this, true);
      ExpressionEvaluator width = new ExpressionEvaluator(this.engine, (String)null, parser.getAttributeValue((String)null, "width"), 0.0F, this, true);
      ExpressionEvaluator height = new ExpressionEvaluator(this.engine, (String)null, parser.getAttributeValue((String)null, "height"), 0.0F, this, true);
      TriggerElement target = new TriggerElement(this.engine);
      if(target.parse(parser, "Trigger")) {
         RectF bounds = new RectF(x.value, y.value, x.value + width.value, y.value + height.value);
         this.triggers.put(bounds, target);
      }

   }

   public static int getMeshW(RotateView rv) {
      return rv.meshW;
   }

   /**
    * Reads the mesh and speed settings and lets the superclass read the rest. It then sizes the
    * layer to the screen and posts the mesh setup, so initMesh runs later on the main looper, not
    * inside this call. Any exception is logged and the result is false.
    */
   @Override
   public boolean loadFromXml(XmlPullParser parser, String localname) {
      try {
    	  meshX = ThemeUtils.getIntAttribute(parser, "meshx", 100, 2, 200);
    	  meshY = ThemeUtils.getIntAttribute(parser, "meshy", 100, 2, 200);
    	  speedOfDistance = ThemeUtils.getFloatAttribute(parser, "speedOfDistance", 20.0F, 1.0F, 100.0F);
    	  delayTime = ThemeUtils.getFloatAttribute(parser, "delayTime", 100.0F, 0.0F, 30000.0F);
    	  speedOfAngel = ThemeUtils.getFloatAttribute(parser, "speedOfAngel", 20F, 1F, 100F);
         super.loadFromXml(parser, localname);
         this.setSize(this.engine.screenWidth, this.engine.screenHeight);
         this.initHandler.sendEmptyMessage(0);

         while(true) {
            int eventType = parser.next();
            // 1 is END_DOCUMENT, which ends the element without its closing tag.
            if(eventType == 1) {
               return false;
            }

            // 2 is START_TAG and 3 is END_TAG. A child tag of any name goes to parseTrigger, and
            // only the end tag named localname ends the loop with true.
            if(eventType != 2) {
               if(eventType == 3 && parser.getName().equals(localname)) {
                  return true;
               }
            } else {
               this.parseTrigger(parser);
            }
         }
      } catch (XmlPullParserException e) {
		  Log.w("HWRender", Logger.getInstance().buildMessage("RotateView", e.getMessage()));
      } catch (Exception e) {
		  Log.w("HWRender", Logger.getInstance().buildMessage("RotateView", e.getMessage()));
      }

      return false;
   }

   /**
    * Lays a grid of meshX by meshY cells over the screen. Example: 1080x1920 with 100x100 cells
    * gives stepX 10.8, stepY 19.2, 101*101 vertices, 20402 floats and a diagonal of about 2202.9.
    */
   public static void initMesh(RotateView rv) {
      rv.meshW = rv.meshX;
      rv.meshH = rv.meshY;
      rv.meshCoords = new float[(rv.meshW + 1) * (rv.meshH + 1) * 2];
      rv.baseMeshCoords = new float[(rv.meshW + 1) * (rv.meshH + 1) * 2];
      int size = (rv.meshW + 1) * (rv.meshH + 1);
      rv.distances = new float[size];
      rv.angles = new float[size];
      float width = (float)rv.engine.screenWidth;
      float height = (float)rv.engine.screenHeight;
      rv.diagonal = (float)Math.sqrt((double)(height * height + width * width));
      rv.stepX = width / (float)rv.meshW;
      rv.stepY = height / (float)rv.meshH;
      int index = 0;

      for(int row = 0; row <= rv.meshH; ++row) {
         float meshY = rv.stepY * (float)row;

         for(int col = 0; col <= rv.meshW; ++col) {
            // Here index advances by two floats per vertex, unlike the per-vertex index used by
            // the other loops.
            rv.baseMeshCoords[index] = rv.meshCoords[index] = rv.stepX * (float)col;
            rv.meshCoords[index + 1] = meshY;
            rv.baseMeshCoords[index + 1] = meshY;
            index += 2;
         }
      }

      // Gives the same value as diagonal, but squares the integer screen size before taking the
      // root.
      rv.maxDistance = (float)Math.sqrt((double)(rv.engine.screenWidth * rv.engine.screenWidth + rv.engine.screenHeight * rv.engine.screenHeight));
   }

   /**
    * Same distance and angle computation as onTouchDown, but measured from the current
    * meshCoords instead of the base mesh.
    */
   public static void computeAngles(RotateView rv) {
      int index = 0;

      for(int row = 0; row <= rv.meshH; ++row) {
         for(int col = 0; col <= rv.meshW; ++col) {
            float dx = rv.meshCoords[index * 2] - rv.touchX;
            float dy = rv.touchY - rv.meshCoords[index * 2 + 1];
            rv.distances[index] = (float)Math.sqrt((double)(dy * dy + dx * dx));
            rv.angles[index] = (float)Math.asin((double)dy / (double)rv.distances[index]);
            if(dx < 0.0F) {
               rv.angles[index] = 3.1415927F - rv.angles[index];
            }

            ++index;
         }
      }

   }
}
