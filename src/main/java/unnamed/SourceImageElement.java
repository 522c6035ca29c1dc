/*
 * Plays an image sequence whose frame files are named sourcePrefix + frame number + fileFormat.
 * The from and to expressions bound the frame range. While running, each draw shows the current
 * frame, advances it by step and posts a delayed handler message to schedule the next frame. When
 * unlockTo is set, touches on the engine view steer playback: a press plays forward toward
 * unlockTo, capped at to, and a release plays backward at step 3. In ping-pong mode, reaching the
 * unlock frame calls the engine's unlock hooks and stops.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

public class SourceImageElement extends ElementView implements ValueChangeListener, View.OnTouchListener {

    public Paint paint = null;
    public int currentFrame;

    public ExpressionEvaluator fromControl;
    public ExpressionEvaluator toControl;
    public ExpressionEvaluator unlockControl;
    public int step;
    public int direction;
    public boolean loop;
    public String sourcePrefix;
    public String fileFormat;
    public long frameSpace;
    public boolean running;
    /**
     * The handler is bound to the main looper; draw sends it message 0 after frameSpace
     * milliseconds.
     */
    public Handler handler = new InvalidateHandler(this,Looper.getMainLooper());
    public boolean forward;
    public boolean touchDown;
    public Bitmap frameBitmap;

    public SourceImageElement(ViewEngine viewEngine) {
        super(viewEngine);
        // A failure here is only logged, so the element still exists with the defaults already
        // set.
        try{
        loop = true;
        forward = true;
        step = 1;
        frameSpace = 30;
        direction = 1;
        if(engine.touchPressureEnabled){
        	 engine.variables.addListener("touch_pressure",this);	
        }
       
        engine.engineView.addTouchListener((View.OnTouchListener)this);
        }catch(Exception e){
        	Log.w("HWRender", Logger.getInstance().buildMessage("SourceImage", e.getMessage()));
        }
    }

	@Override
	public void onValueChanged(String name, float v) {
		if (name != null && ("from".equals(name))) {
			// A higher from pulls currentFrame up to it; a lower from leaves the frame alone.
			if (currentFrame < v) {
				currentFrame = (int) v;
			}
			// With no size set, only the bounds of the current frame file are read, then scaled
			// and rounded: 100 px at scale 1.5 gives (int)150.5 = 150.
			if (width.value == 0 || height.value == 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// get image size
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(sourcePrefix + currentFrame + fileFormat, opts);
				setSize((int) (opts.outWidth * engine.scale + 0.5f), (int) (opts.outHeight * engine.scale + 0.5f));
			}
			invalidate();
		} else if (name != null && ("to".equals(name))) {
			// When to drops below the current frame, playback restarts at from.
			if (currentFrame > v) {
				currentFrame = (int) fromControl.value;
			}
			invalidate();
		}
		super.onValueChanged(name, v);
	}

	@Override
	public boolean loadFromXml(XmlPullParser parser, String archiveName) {
		try {
			parseBaseAttributes(parser);
			String sourceName = parser.getAttributeValue(null, "sourceName");
			// No separator is inserted between resourceDir and sourceName.
			if (sourceName != null)
				sourcePrefix = engine.resourceDir + sourceName;
			else
				sourcePrefix = engine.resourceDir;
			fileFormat = parser.getAttributeValue(null, "format");
			fromControl = new ExpressionEvaluator(engine, "from", parser.getAttributeValue(null, "from"), 0.0f, this, false);
			toControl = new ExpressionEvaluator(engine, "to", parser.getAttributeValue(null, "to"), 0.0f, this, false);
			String loopStr = parser.getAttributeValue(null, "loop");
			if (loopStr != null) {
				loop = Boolean.parseBoolean(loopStr);
			}
			String spaceStr = parser.getAttributeValue(null, "space");
			if (spaceStr != null) {
				frameSpace = Long.parseLong(spaceStr);
			}
			String directionStr = parser.getAttributeValue(null, "direction");
			if (directionStr != null) {
				direction = Integer.parseInt(directionStr);
			}

			String unlockToStr = parser.getAttributeValue(null, "unlockTo");
			if (unlockToStr != null) {
				unlockControl = new ExpressionEvaluator(engine, "unlockTo", unlockToStr, 0.0f, this, false);
			}
			
			if(!parseChildren(parser, archiveName))
			return false;
			return true;
		} catch (Exception e) {
			Log.w("HWRender", Logger.getInstance().buildMessage("SourceImage", e.getMessage()));

			return false;
		}
	}

    @Override
    public void draw(Canvas cv) {
 
       
    	// The frame file is decoded on every draw and recycled right after drawing. A missing file
    	// returns early, and because no message is posted, the animation also stops.
    	frameBitmap= engine.loadBitmap(sourcePrefix + currentFrame + fileFormat);
    	if (frameBitmap==null) return;
		cv.drawBitmap(frameBitmap, null,bounds,paint);
		frameBitmap.recycle();
		
        boolean continueRunning = true;
        if (running) {
            if (forward) {
                // The frame advances after drawing, so the next draw shows the new value.
                currentFrame += step;
            } else {
                currentFrame -= step;
            }
            int to = (int) toControl.value;
            // While pressed with unlockTo set, the target becomes unlockTo, first clamped so it
            // never exceeds to.
            if (touchDown && unlockControl != null) {
                if (unlockControl.value > toControl.value) {
                    unlockControl.setValue(toControl.value);
                }
                to = (int) unlockControl.value;
            }
            // Example: from 0, to 10, step 3, frame 9 becomes 12. Without loop it stops at 10.
            // With direction 1 it wraps to 0. Otherwise it reverses from 10.
            if (forward && currentFrame > to) {
                if (!loop) {
                    currentFrame = to;
                    continueRunning = false;
                } else if (direction == 1) {
                    currentFrame = (int) fromControl.value;
                } else {
                    // The unlock fires whenever the bound in use equals unlockTo; forward and the
                    // frame are reset for the next run.
                    if (unlockControl != null && to == (int) unlockControl.value) {
                        //reach last frame
                        engine.prepareUnlock();
                    	engine.engineHost.onUnlock();
                        forward = true;
                        currentFrame = (int) fromControl.value;
                        continueRunning = false;
                    } else {
                        currentFrame = to;
                        forward = false;
                    }
                }
            } else if (currentFrame < fromControl.value) {
                step = 1;
                if (loop) {
                    currentFrame = (int) fromControl.value;
                    forward = true;
                } else {
                    currentFrame = (int) fromControl.value;
                    continueRunning = false;
                }
            }
        } else {
            continueRunning = false;
        }
        // Stopping works by simply not posting the next message.
        if (!continueRunning) return;
        handler.sendEmptyMessageDelayed(0, frameSpace);
    }
    @Override
    public void stopAnimation() {
        running = false;
        // The frame is reset without invalidating, so the change shows on the next draw.
        currentFrame = (int)fromControl.value;
    }

	@Override
	public void onChanged(String name, String value) {
		// For example, "0.5" gives (int)2.5 + 1 = 3.
		step = (int) (Float.parseFloat(value) * 5f) + 1;
	}
	@Override
	public void startAnimation() {
		running = true;
		invalidate();
	}
	
	@Override
	public boolean onSetAlpha(int alpha) {
        // On API level 19 or lower this returns false without creating or changing the paint.
        if (Build.VERSION.SDK_INT <=19) {
            return false;
        }
        Logger.getInstance().info("SourceImage",Util.newBuilder("SourceImageElementView Paint").append(paint).toString());
        if(paint == null){
        	paint = new Paint();
        	paint.setAntiAlias(true);
        }
        // Alpha is clamped to 0..255 before it is applied.
        if(alpha < 0 ){
        	alpha = 0;
        }
        if(alpha > 255 ){
        	alpha = 255;
        }
        Logger.getInstance().info("SourceImage","SourceImageElementView Alpha"+alpha);
        paint.setAlpha(alpha);
        return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (unlockControl != null) {
			// These branches change state only when unlockTo was given.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDown = true;
				forward = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				touchDown = false;
				step = 3;
				forward = false;
			}
		}
		// Returning false leaves the touch unconsumed, so other listeners still receive it.
		return false;
	}
}
