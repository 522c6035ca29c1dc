/*
 * Animates groups of particle images under gravity and air drag, wraps them around each group's
 * area, and fires triggers when a touch lands on a drawn particle. loadFromXml reads gravity and
 * air-density expressions and the ItemGroup children, then starts a tick on the main looper. Each
 * tick moves every particle, sets its alpha and scale from the first area that contains it,
 * invalidates the view, and schedules the next tick frameInterval ms later unless paused. draw
 * places each particle with a matrix and records the touched spawner's triggers, which fire after
 * the frame is drawn. Pause and stop cancel the tick, start and resume restart it, and detaching
 * also recycles the images.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PhysicalDropView extends ElementView implements LifecycleListener, TouchListener {

	/**
	 * Set by onTouchDown and cleared at the end of the next full draw, so a touch is hit-tested at
	 * most once.
	 */
	public TouchPoint touchPoint;

	/**
	 * Triggers of the last spawner whose drawn particle contained the touch; a later match in the
	 * same draw replaces an earlier one.
	 */
	public ArrayList<TriggerElement> touchedItems;

	public ArrayList<ItemGroup> items = new ArrayList<ItemGroup>();

	public ExpressionEvaluator gravityX;

	public ExpressionEvaluator gravityY;

	public Matrix matrix = new Matrix();

	/**
	 * Bound to the main looper, so ticks run on the same thread as draw and touch callbacks.
	 */
	public PhysicsHandler handler = new PhysicsHandler(Looper.getMainLooper());

	public Paint paint = new Paint();

	public ExpressionEvaluator airDensity;

	/**
	 * Lets repeated pause or stop calls do nothing, and lets start or resume restart the tick only
	 * once, so at most one tick chain is scheduled.
	 */
	public boolean paused = false;

	public PhysicalDropView(ViewEngine viewSettings) {
		super(viewSettings);
	}

	@Override
	public boolean loadFromXml(org.xmlpull.v1.XmlPullParser parser, String rootDir) {
		try {
			int type;
			parseBaseAttributes(parser);

			String value = parser.getAttributeValue(null, "gravityX");
			gravityX = new ExpressionEvaluator(engine, "gravityX", value == null ? "" : value, 0, this, false);

			value = parser.getAttributeValue(null, "gravityY");
			gravityY = new ExpressionEvaluator(engine, "gravityY", value == null ? "" : value, 0, this, false);

			value = parser.getAttributeValue(null, "airDensity");
			// 12.93f is passed as the default value. After that, any negative density becomes 100
			// and anything above 1000 becomes 1000; for example, -5 becomes 100 and 1500 becomes
			// 1000.
			airDensity = new ExpressionEvaluator(engine, "airDensity", value == null ? "" : value, 12.93f,
					this, false);
			// 密度为负值时密度的大小 100
			if (airDensity.value < 0) {
				airDensity.setValue(100);
			} else if (airDensity.value > 1000) { // 密度最大值时密度的大小
				airDensity.setValue(1000);
			}

			// Reads until the DropPhysicalView end tag. Groups whose parse fails are dropped, and
			// each kept group takes the clamped density as the defaultValue used in the drag
			// formula.
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					if ("ItemGroup".equals(parser.getName())) {
						ItemGroup itemGroup = new ItemGroup(engine, this);
						if (itemGroup.parse(parser, "Item")) {
							itemGroup.defaultValue = airDensity.value;
							items.add(itemGroup);
						}
					}
				} else if (type == XmlPullParser.END_TAG) {
					if ("DropPhysicalView".equals(parser.getName())) {
						break;
					}
				}
			}
			// the closing tag was never reached
			if (type == XmlPullParser.END_DOCUMENT) {
				return false;
			}

			setSize(engine.screenHeight, engine.screenWidth);
			// The first tick runs 30 ms after loading, and each tick schedules the next one.
			handler.sendEmptyMessageDelayed(0, 30);
			// Registering here is what lets onPause, onStop, onStart and onResume reach this view.
			engine.lifecycleListeners.add(this);

			return true;
		} catch (Exception e) {
			Log.w("HWRender", Logger.getInstance().buildMessage("DropPhysicalView", e.getMessage()));
		}
		return false;
	}

	@Override
	public void onDetachedFromWindow() {
		// Images are recycled here, so no draw may follow on these spawners, and the tick chain
		// and the lifecycle registration end with them.
		handler.removeCallbacksAndMessages(null);
		engine.lifecycleListeners.remove(this);
		if (items != null) {
			for (ItemGroup item : items) {
				if (item.spawners != null) {
					for (ItemSpawner spawner : item.spawners) {
						if (spawner.image != null) {
							spawner.image.recycle();
						}
					}
				}
			}
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		for (ItemGroup item : items) {
			for (ItemSpawner spawner : item.spawners) {
				// A spawner without a bitmap ends the whole draw early. Remaining spawners are
				// skipped, and the trigger firing and touch clearing below do not run for that
				// frame.
				if (spawner.image.getBitmap() == null) {
					return;
				}
				for (Particle particle : spawner.particles) {
					matrix.reset();
					// Centres the image on the origin, then scales and rotates it about its
					// centre, then moves it. The particle's x and y are therefore the image's
					// centre.
					matrix.postTranslate((float) -spawner.image.getWidth() / 2, (float) -spawner.image.getHeight() / 2);
					matrix.postScale(particle.scale, particle.scale);
					matrix.postRotate(particle.angle);
					matrix.postTranslate(particle.x, particle.y);

					if (touchPoint != null) {
						// The hit test uses the axis-aligned bounds of the transformed image, so a
						// rotated image responds over its whole bounding box.
						RectF photoRect = new RectF(0, 0, spawner.image.getWidth(), spawner.image.getHeight());
						matrix.mapRect(photoRect);
						if (photoRect.contains(touchPoint.touchX, touchPoint.touchY)) {
							touchedItems = spawner.triggers;
						}
					}
					// The alpha value comes from the last tick.
					paint.setAlpha((int) particle.alpha);
					canvas.drawBitmap(spawner.image.getBitmap(), matrix, paint);
				}
			}
		}
		// Triggers fire once per touch, after all particles are drawn. touchPoint is cleared
		// whether or not anything was hit.
		if (touchedItems != null) {
			for (TriggerElement elem : touchedItems) {
				elem.trigger();
			}
			touchedItems = null;
		}
		touchPoint = null;
	}

	@Override
	public void onClick() {
	}

	@Override
	public void onDoubleTouch() {
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// Claims every point, so the whole view receives touches.
		return true;
	}

	@Override
	public void checkLongTouch(float x, float y) {
	}

	@Override
	public void onTouchDown(float x, float y) {
		touchPoint = new TouchPoint(x, y);
		Logger.getInstance().info("DropPhysicalView", "Touch down point x :" + x + " y:" + y);
	}

	@Override
	public void onTouchUp(float x, float y) {
	}

	@Override
	public void onTouchMove(float x, float y) {
	}

	@Override
	public boolean needsRedraw() {
		// Returns false; repaints come from invalidate calls in the tick.
		return false;
	}
	
	class PhysicsHandler extends Handler {
		public PhysicsHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for (ItemGroup group : getItems(PhysicalDropView.this)) {
				float accelX;
				float accelY;
				// Gravity is read once per group on each tick and shared by all of that group's
				// particles.
				accelX = getGravityX(PhysicalDropView.this).value;
				accelY = getGravityY(PhysicalDropView.this).value;
				for (int i = 0; i < group.spawners.size(); i++) {
					ItemSpawner spawner = group.spawners.get(i);
					for (int j = 0; j < spawner.particles.size(); j++) {
						Particle particle = spawner.particles.get(j);
						particle.x += particle.velocityX;
						particle.y += particle.velocityY;

						// air resistance opposes the motion and grows with the square of the speed
						int sign = particle.velocityX > 0 ? -1 : 1;
						// The sign makes drag act against the velocity. With weight 1, density
						// 12.93 and vx 4, resisFx = -1·1·12.93·16/256 ≈ -0.81.
						float resisFx = sign * particle.weight * group.defaultValue * particle.velocityX * particle.velocityX / 256;

						sign = particle.velocityY > 0 ? -1 : 1;
						float resisFy = sign * particle.weight * group.defaultValue * particle.velocityY * particle.velocityY / 256;

						// The 0.001 keeps a zero weight from dividing by zero. frameInterval/1000
						// turns the step into seconds.
						float deltaVx = (accelX + resisFx) / (particle.weight + 0.001f) * group.context.frameInterval / 1000;
						float deltaVy = (accelY + resisFy) / (particle.weight + 0.001f) * group.context.frameInterval / 1000;

						// Continuing that example with gravity 0 and frameInterval 30, deltaVx ≈
						// -0.81/1.001·0.03 ≈ -0.024.
						particle.velocityX += deltaVx;
						particle.velocityY += deltaVy;
						particle.angle += particle.angleVelocity;
						// Only angles above 360 are reduced; angles below zero are left as they
						// are.
						while (particle.angle > 360) {
							particle.angle -= 360;
						}
						// wrap the particle around the group's area
						while (particle.x > group.x.value + group.width.value) {
							particle.x -= group.width.value;
						}
						while (particle.x < group.x.value) {
							particle.x += group.width.value;
						}

						while (particle.y > group.y.value + group.height.value) {
							particle.y -= group.height.value;
						}
						while (particle.y < group.y.value) {
							particle.y += group.height.value;
						}

						// Alpha is reset to fully opaque on each tick, and only the first alpha
						// area that contains the particle changes it.
						particle.alpha = 255;
						for (int k = 0; k < group.alphaItems.size(); k++) {
							boolean inside = false;
							ItemGroup.AlphaItem second = group.alphaItems.get(k);
							inside = particle.x >= second.x.value && particle.x <= second.x.value + second.width.value
									&& particle.y >= second.y.value && particle.y <= second.y.value + second.height.value;
							if (inside) {
								ItemGroup.AlphaItem alphaItem = group.alphaItems.get(k);
								float x = particle.x;
								float y = particle.y;
								// "left" gives alphaHigh at the area's left edge and alphaLow at
								// its right edge; "right" is the mirror of this. Any other
								// direction is scaled vertically through Util.scaleOffset.
								if ("left".equals(alphaItem.direction)) {
									particle.alpha = (int) (alphaItem.alphaLow.value + (alphaItem.alphaHigh.value - alphaItem.alphaLow.value) * ((alphaItem.x.value + alphaItem.width.value - x) / alphaItem.width.value));
								} else if ("right".equals(alphaItem.direction)) {
									particle.alpha = (int) (alphaItem.alphaLow.value + (alphaItem.alphaHigh.value - alphaItem.alphaLow.value) * ((x - alphaItem.x.value) / alphaItem.width.value));
								} else {
									particle.alpha = (int) Util.scaleOffset(alphaItem.alphaHigh.value, alphaItem.alphaLow.value, (y - alphaItem.y.value) / alphaItem.height.value, alphaItem.alphaLow.value);
								}
								break;
							}
						}
						
						// Scale defaults to the weight, and the first matching size area multiplies it
						// by a low-to-high factor. Weight 2 with 0.5..1.5 at the midpoint stays 2.
						particle.scale = particle.weight;
						for (ItemGroup.SizeItem sizeItem : group.sizeItems) {
							boolean inside = false;
							inside = particle.x >= sizeItem.x.value && particle.x <= sizeItem.x.value + sizeItem.width.value
									&& particle.y >= sizeItem.y.value && particle.y <= sizeItem.y.value + sizeItem.height.value;
							if (inside) {
								float size = particle.weight;
								float x = particle.x;
								float y = particle.y;
								if ("left".equals(sizeItem.direction)) {
									size *= sizeItem.sizeLow.value + (sizeItem.sizeHigh.value - sizeItem.sizeLow.value) * ((sizeItem.x.value + sizeItem.width.value - x) / sizeItem.width.value);
								} else if ("right".equals(sizeItem.direction)) {
									size *= sizeItem.sizeLow.value + (sizeItem.sizeHigh.value - sizeItem.sizeLow.value) * ((x - sizeItem.x.value) / sizeItem.width.value);
								} else {
									// For a vertical area, the factor runs from sizeLow at the top
									// to sizeHigh at the bottom.
									size *= sizeItem.sizeLow.value + (sizeItem.sizeHigh.value - sizeItem.sizeLow.value) * ((y - sizeItem.y.value) / sizeItem.height.value);
								}
								particle.scale = size;
								break;
							}
						}
					}
				}
			}
			// The repaint is requested after every particle is updated; the next tick is scheduled
			// only while the view is not paused.
			PhysicalDropView.this.invalidate();
			if (!isPaused(PhysicalDropView.this)) {
				this.sendEmptyMessageDelayed(0, getViewSettings(PhysicalDropView.this).frameInterval);
			}
		}
	}

	static class TouchPoint {
		public float touchX;
		public float touchY;

		public TouchPoint(float touchX, float touchY) {
			this.touchX = touchX;
			this.touchY = touchY;
		}
	}

	@Override
	public void onStart() {
		Log.i("HWRender", Logger.getInstance().buildMessage("DropPhysicalView", "On start."));
		// Restarts at once, not after 30 ms, and only when the view was paused, so a running chain
		// is never doubled.
		if (paused) {
			paused = false;
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onStop() {
		Log.i("HWRender", Logger.getInstance().buildMessage("DropPhysicalView", "On stop."));
		if (!paused) {
			paused = true;
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onResume() {
		Log.i("HWRender", Logger.getInstance().buildMessage("DropPhysicalView", "On resume."));
		if (paused) {
			paused = false;
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onPause() {
		Log.i("HWRender", Logger.getInstance().buildMessage("DropPhysicalView", "On pause."));
		if (!paused) {
			paused = true;
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * These static accessors are what the inner PhysicsHandler uses to read the view's state.
	 */
	public static ViewEngine getViewSettings(PhysicalDropView dropView) {
		return dropView.engine;
	}

	public static boolean isPaused(PhysicalDropView dropView) {
		return dropView.paused;
	}

	public static ExpressionEvaluator getGravityY(PhysicalDropView dropView) {
		return dropView.gravityY;
	}

	public static ExpressionEvaluator getGravityX(PhysicalDropView dropView) {
		return dropView.gravityX;
	}

	public static ArrayList<ItemGroup> getItems(PhysicalDropView dropView) {
		return dropView.items;
	}
}
