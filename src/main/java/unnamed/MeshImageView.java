/*
 * Draws a bitmap through a grid of vertices and animates the picture by moving those vertices.
 * loadFromXml builds the rest grid in originalPoints and copies it into meshPoints. It then reads
 * child tags through tagParsers into keyframe animators and sine waves, and draw renders
 * meshPoints with drawBitmapMesh. Deformations centre on one vertex, centerPoint, and vertices
 * outside a no-move box around it are held at rest. Drags move the vertices through applyOffset,
 * and a touch release or a strong accelerometer reading starts the animators together, while sine
 * waves make draw update the vertices and request another frame each time.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * The TouchListener callbacks here do nothing; touches reach the mesh through MeshTouchListener,
 * which initPaint registers on the engine view.
 */
public class MeshImageView extends ElementView implements TouchListener, SensorEventListener {
	public BitmapSource image;
	public ExpressionEvaluator meshX;
	public ExpressionEvaluator meshY;
	public ExpressionEvaluator centerPointAttr;
	public ExpressionEvaluator sensorAttr;
	public ExpressionEvaluator maxDistanceX;
	public ExpressionEvaluator maxDistanceY;

	public int pointCount;
	/**
	 * Current vertex positions as x,y pairs in row-major order, relative to the view origin; draw
	 * hands this array to drawBitmapMesh. Vertex k (1-based) sits at indices 2k-2 and 2k-1.
	 */
	public float[] meshPoints;
	/**
	 * Rest positions of the same vertices; only initMesh writes them, and every deformation is
	 * computed from them rather than from meshPoints.
	 */
	public float[] originalPoints;
	/**
	 * Reference point for drag deltas; set on touch down and on each move that stays inside the
	 * mesh bounds.
	 */
	public float touchDownX;
	public float touchDownY;
	public Paint paint;
	public float meshWidth;
	public float meshHeight;
	/**
	 * Left and top of the view, taken from x and y in initMesh; with meshWidth and meshHeight they
	 * form the rectangle the touch listener tests against.
	 */
	public float boundLeft;
	public float boundTop;

	public SensorManager sensorManager;
	//1-based index of the mesh vertex the deformation is centred on
	public int centerPoint;

	/**
	 * amplitudes, factors and phases are parallel lists indexed by wave number, with one entry per
	 * SinMotion tag.
	 */
	public ArrayList<ExpressionEvaluator> amplitudes = new ArrayList<>();
	public ArrayList<ExpressionEvaluator> factors = new ArrayList<>();
	/**
	 * Per-axis no-move distances: a vertex farther than this from the centre vertex on that axis
	 * stays at rest. Translation, Scale and Rotate tags insert at index 0, so index 0 holds the
	 * last of them parsed. SinMotion tags append, so the last sinCount entries belong to the
	 * waves.
	 */
	public ArrayList<ExpressionEvaluator> noMoveDistancesX = new ArrayList<ExpressionEvaluator>();
	public ArrayList<ExpressionEvaluator> noMoveDistancesY = new ArrayList<ExpressionEvaluator>();
	//the amount of sine waves
	public int sinCount = 0;

	/**
	 * Total drag offset, added to on each touch move and applied to the vertices by applyOffset.
	 */
	public float offsetX = 0;
	public float offsetY = 0;

	/**
	 * Read by the animator listeners through getSensorX and getSensorY. Set either to the centre
	 * vertex's displacement at touch release or to absolute accelerometer readings.
	 */
	public float sensorX;
	public float sensorY;
	
	public ArrayList<Float> phases = new ArrayList<Float>();
	public boolean sensorEnabled = false;
	public boolean sinEnabled = false;
	/**
	 * Per-vertex offsets toward the centre vertex, written by blendPoints; initMesh reallocates
	 * the array filled with zeros.
	 */
	public float[] offsetPoints;
	/**
	 * onValueChanged sets durationAttr and repeatAttr, which parseAlpha uses; duration and
	 * repeatCount hold the same values for the other animator parsers.
	 */
	public float repeatAttr;
	public float durationAttr;
	public float duration;
	public ExpressionEvaluator delay;
	public float repeatCount;
	/**
	 * Keyframes shared by the Translation, Scale and Rotate parsers; a tag without a values
	 * attribute reuses the array left by the previous tag.
	 */
	public float[] values;
	public float[] translateValues;
	public ExpressionEvaluator factor;
	/**
	 * When true, draw still advances the sine waves but does not draw the bitmap.
	 */
	public boolean hideBitmap = false;
	public ExpressionEvaluator translateDelay;
	/**
	 * Animators built by the tag parsers, in tag order; an entry is null when its tag had fewer
	 * than two keyframes.
	 */
	public List<Animator> animators = new ArrayList<Animator>();

	/**
	 * Maps a child tag name to the object that parses it; parseUntilEndTag ignores tags with no
	 * entry.
	 */
	public HashMap<String, Function<XmlPullParser, Void>> tagParsers;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Each parser object is given this view, so handling a tag can write into the fields above.
	 */
	public MeshImageView(ViewEngine env) {
		super(env);
		initPaint();

		tagParsers = new HashMap<>();
		tagParsers.put("Translation", new MeshImageTranslationTagParser(this));
		tagParsers.put("Alpha", new MeshImageAlphaTagParser(this));
		tagParsers.put("Scale", new ScaleTagHandler(this));
		tagParsers.put("Rotate", new RotateTagParser(this));
		tagParsers.put("SinMotion", new SinMotionTagHandler(this));
	}

	/**
	 * Reads a Translation tag: turns on drag handling, sets delay, elastic factor, keyframes and
	 * distance limits, and appends one animator or a null entry. It reads meshX, meshY, meshWidth
	 * and meshHeight, which loadFromXml sets before it parses child tags.
	 */
	public static void parseTranslation(MeshImageView view, XmlPullParser pullParser) {
		view.sensorEnabled = true;
		String durationStr = pullParser.getAttributeValue(null, "duration");
		String repeatStr = pullParser.getAttributeValue(null, "repeat");
		String delayStr = pullParser.getAttributeValue(null, "delay");
		String factorStr = pullParser.getAttributeValue(null, "factor");
		String valuesStr = pullParser.getAttributeValue(null, "values");
		String maxDistanceStrX = pullParser.getAttributeValue(null, "max_distance_x");
		String maxDistanceStrY = pullParser.getAttributeValue(null, "max_distance_y");
		String noMoveDistanceStrX = pullParser.getAttributeValue(null, "no_move_distance_x");
		String noMoveDistanceStrY = pullParser.getAttributeValue(null, "no_move_distance_y");

		ExpressionEvaluator durationExp = new ExpressionEvaluator(view.engine, "duration", durationStr, 2000f, view, false);
		ExpressionEvaluator repeatExp = new ExpressionEvaluator(view.engine, "repeat", repeatStr, 0f, view, false);
		view.delay = new ExpressionEvaluator(view.engine, "delay", delayStr, 0f, view, false);
		view.factor = new ExpressionEvaluator(view.engine, "factor", factorStr, 0.2f, view, false);

		// Values are comma-separated floats, such as "0,30,0"; Float.parseFloat throws on an entry
		// that is not a number.
		if(!TextUtils.isEmpty(valuesStr) ) {
			String[] segs = valuesStr.split(",");
			view.values = new float[segs.length];

			for(int i = 0; i < segs.length; i++) {
				view.values[i] = Float.parseFloat(segs[i]);
			}
		}

		view.maxDistanceX = new ExpressionEvaluator(view.engine, "max_distance_x", maxDistanceStrX, Float.MAX_VALUE, view, true);
		view.maxDistanceY = new ExpressionEvaluator(view.engine, "max_distance_y", maxDistanceStrY, Float.MAX_VALUE, view, true);
		view.noMoveDistancesX.add(0, new ExpressionEvaluator(view.engine, "no_move_distance_x", noMoveDistanceStrX, Float.MAX_VALUE, view, true));
		view.noMoveDistancesY.add(0, new ExpressionEvaluator(view.engine, "no_move_distance_y", noMoveDistanceStrY, Float.MAX_VALUE, view, true));

		// A zero limit means no limit; the clamp below then reduces it to one cell.
		if(view.maxDistanceX.value == 0.0f) {
			view.maxDistanceX.setValue(Float.MAX_VALUE);
		}

		//a point may move at most one mesh cell
		float cellWidth = view.meshWidth / view.meshX.value;
		// For example, meshWidth 300 with meshX 3 gives a 100-pixel cell, so a max_distance_x of
		// 150, or of 0, becomes 100.
		if(view.maxDistanceX.value > cellWidth) {
			view.maxDistanceX.setValue(cellWidth);
		}

		if(view.maxDistanceY.value == 0.0f) {
			view.maxDistanceY.setValue(Float.MAX_VALUE);
		}

		float cellHeight = view.meshHeight / view.meshY.value;
		if(view.maxDistanceY.value > cellHeight) {
			view.maxDistanceY.setValue(cellHeight);
		}

		// A zero no-move distance makes the box unbounded on that axis, so every vertex moves.
		if(view.noMoveDistancesX.get(0).value == 0.0f) {
			view.noMoveDistancesX.get(0).setValue(Float.MAX_VALUE);
		}

		if(view.noMoveDistancesY.get(0).value == 0.0f) {
			view.noMoveDistancesY.get(0).setValue(Float.MAX_VALUE);
		}

		// The animator gets at most the first five keyframes; a list of seven animates through the
		// first five only.
		float[] values = view.values;
		float[] ary = null;
		if (values.length == 2) {
			ary = new float[]{values[0], values[1]};
		} else if (values.length == 3) {
			ary = new float[]{values[0], values[1], values[2]};
		} else if (values.length == 4) {
			ary = new float[]{values[0], values[1], values[2], values[3]};
		} else if (values.length >= 5) {
			ary = new float[]{values[0], values[1], values[2], values[3], values[4]};
		} else {
			// With fewer than two keyframes a null entry is added in place of an animator, and
			// endAnimators skips it.
			view.animators.add(null);
			return ;
		}

		ValueAnimator animator = ValueAnimator.ofFloat(ary);
		// Duration and repeat come from the duration and repeatCount fields, which onValueChanged
		// fills when it receives the names duration and repeat.
		animator.setDuration((int)view.duration);
		ElasticInterpolator interpolator = new ElasticInterpolator(view.factor.value);
		animator.setRepeatCount((int)view.repeatCount);
		animator.setStartDelay((int)view.delay.value);
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(new ScaleUpdateListener(view));

		view.animators.add(animator);
	}

	// Accessors of the animator listeners (ScaleUpdateListener, AlphaAnimatorListener, ...).
	public static float[] getTranslateValues(MeshImageView view) {
		return view.translateValues;
	}

	public static Paint getPaint(MeshImageView view) {
		return view.paint;
	}

	public static float getSensorX(MeshImageView view) {
		return view.sensorX;
	}

	public static float getSensorY(MeshImageView view) {
		return view.sensorY;
	}

	public static void setOffsetX(MeshImageView view, float offset) {
		view.offsetX = offset;
	}

	public static void setOffsetY(MeshImageView view, float offset) {
		view.offsetY = offset;
	}

	/**
	 * Rotates each vertex inside the index-0 no-move box around the centre vertex's rest position
	 * by the given degrees. Each call starts from originalPoints, so repeated calls do not add up.
	 * Vertices outside the box return to rest.
	 */
	public static void rotatePoints(MeshImageView view, float degrees) {
		for (int i = 0; i < view.pointCount * 2; i += 2) {
			// dy is measured upward, centre y minus vertex y, because screen y grows downward.
			float dx = view.originalPoints[i] - view.originalPoints[view.centerPoint * 2 - 2];
			float dy = view.originalPoints[view.centerPoint * 2 - 1] - view.originalPoints[i + 1];
			double radians = Math.toRadians(degrees);

			if (Math.abs(dx) > view.noMoveDistancesX.get(0).value) {
				view.meshPoints[i] = view.originalPoints[i];
				view.meshPoints[i + 1] = view.originalPoints[i + 1];
			} else if (Math.abs(dy) > view.noMoveDistancesY.get(0).value) {
				view.meshPoints[i] = view.originalPoints[i];
				view.meshPoints[i + 1] = view.originalPoints[i + 1];
			} else {
				//rotate the point around the center point
				view.meshPoints[i] = (float) Math.sin(radians) * dy + (float) Math.cos(radians) * dx
						+ view.originalPoints[view.centerPoint * 2 - 2];
				// With 90 degrees, a vertex 10 pixels right of the centre (dx 10, dy 0) lands at
				// the centre's x and 10 pixels below it, so positive degrees turn clockwise on
				// screen.
				view.meshPoints[i + 1] = view.originalPoints[view.centerPoint * 2 - 1]
						- ((float) Math.cos(radians) * dy - (float) Math.sin(radians) * dx);
			}
		}

		view.invalidate();
	}

	/**
	 * Reads child elements until the closing tag named endTag and hands each start tag to its
	 * entry in tagParsers. Returns true at that closing tag, and false when the document ends
	 * first or anything is thrown; errors are logged, not rethrown.
	 */
	public final boolean parseUntilEndTag(XmlPullParser xml, String endTag) {
		// Clearing first drops animators from any earlier parse, so the list holds only what this
		// element's children build.
		animators.clear();
		int type;

		try {
			while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					String tagName = xml.getName();
					Function<XmlPullParser, Void> tagParser = tagParsers.get(tagName);
					if(tagParser != null) {
						tagParser.apply(xml);
					}
					break;
				case XmlPullParser.END_TAG:
					// Closing tags with other names, such as those of the child tags, are passed
					// over.
					if (xml.getName().equals(endTag)) {
						return true;
					}
				}
			}
		} catch (Throwable e) {
			Log.w("HWRender", Logger.getInstance().buildMessage("MeshImage", e.getMessage()));
		}

		return false;
	}

	/**
	 * On each frame with waves, wave j adds amplitude·sin(π·percent + phase) to each vertex inside
	 * its no-move box: to x for even j, to y for odd j. Waves 0 and 1 start from the rest position
	 * and later waves add on top. The phases then advance and the view asks to be drawn again.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if(sinEnabled) {
			int i = 0;
			while (i < pointCount * 2) {

				// Distances are taken from the rest grid, so the box test does not shift as
				// vertices move.
				float offsetx = (float) (originalPoints[centerPoint * 2 - 2] - originalPoints[i]);
				float offsety = (float) (originalPoints[centerPoint * 2 - 1] - originalPoints[i + 1]);
				offsetx = Math.abs(offsetx);
				offsety = Math.abs(offsety);
				for (int j = 0; j < sinCount; j++) {
					// A vertex outside wave j's no-move box goes back to rest on both axes, which
					// also drops what earlier waves added to it in this frame. The waves' entries
					// are the last sinCount ones, after those the other tags insert at index 0.
					if (offsetx > noMoveDistancesX.get(noMoveDistancesX.size() - sinCount + j).value) {
						meshPoints[i] = originalPoints[i];
						meshPoints[i + 1] = originalPoints[i + 1];
						continue;
					} else if (offsety > noMoveDistancesY.get(noMoveDistancesY.size() - sinCount + j).value) {
						meshPoints[i] = originalPoints[i];
						meshPoints[i + 1] = originalPoints[i + 1];
						continue;
					}
					float amplitude = amplitudes.get(j).value;
					// percent is twice the flat vertex index over meshX, not the column. With
					// meshX 2, vertex index 1 gives 1.0 and vertex index 3, the first of row two,
					// gives 3.0, so the wave runs on across row ends.
					double percent = 2.0f * ((i / 2.0f) / meshX.value);
					float step = amplitude * (float) Math.sin(Math.PI * percent + phases.get(j));
					if( j % 2 == 0) {
						if(j == 0) {
							meshPoints[i] = originalPoints[i] + step;
						}
						else {
							meshPoints[i] += step;
						}
					} else {
						if(j == 1) {
							meshPoints[i + 1] = originalPoints[i + 1] + step;
						}
						else {
							meshPoints[(i + 1)] += step;
						}
					}

				}
				i += 2;
			}

			// Each wave's phase grows by its factor once per drawn frame, 0.2 radians by default,
			// so the wave's speed follows the frame rate.
			for (int i1 = 0; i1 < sinCount; i1++) {
				float phase = phases.get(i1) + factors.get(i1).value;
				phases.set(i1, phase);
			}

		}

		if(!hideBitmap) {
			if(image != null && image.getBitmap() != null) {
				// drawBitmapMesh takes counts of cells across and down, so meshPoints needs
				// (meshX+1)*(meshY+1) x,y pairs.
				canvas.drawBitmapMesh(image.getBitmap(), (int)(meshX.value), (int)(meshY.value), meshPoints, 0, null, 0, paint);
			}
		}

		// Invalidating from draw keeps frames coming for as long as sinEnabled is set, which any
		// SinMotion tag does.
		if(sinEnabled) {
			invalidate();
		}
	}

	/**
	 * Builds the Alpha tag's animator from translateValues and translateDelay, with durationAttr
	 * and repeatAttr. It appends the animator, or null when fewer than two keyframes are given. It
	 * leaves the no-move lists alone.
	 */
	public final void parseAlpha(XmlPullParser pullParser) {
		String durationStr = pullParser.getAttributeValue(null, "duration");
		String repeatStr = pullParser.getAttributeValue(null, "repeat");
		String delayStr = pullParser.getAttributeValue(null, "delay");
		String valuesStr = pullParser.getAttributeValue(null, "values");

		ExpressionEvaluator durationExp = new ExpressionEvaluator(this.engine, "duration", durationStr, 2000f, this, false);
		ExpressionEvaluator repeatExp = new ExpressionEvaluator(this.engine, "repeat", repeatStr, 0f, this, false);
		this.translateDelay = new ExpressionEvaluator(this.engine, "delay", delayStr, 0f, this, false);

		if(!TextUtils.isEmpty(valuesStr) ) {
			String[] segs = valuesStr.split(",");
			this.translateValues = new float[segs.length];

			for(int i = 0; i < segs.length; i++) {
				translateValues[i] = Float.parseFloat(segs[i]);
			}
		}

		float[] ary = null;
		// Without a values attribute, this reuses translateValues from an earlier Alpha tag.
		if (translateValues.length == 2) {
			ary = new float[]{translateValues[0], translateValues[1]};
		} else if (translateValues.length == 3) {
			ary = new float[]{translateValues[0], translateValues[1], translateValues[2]};
		} else if (translateValues.length == 4) {
			ary = new float[]{translateValues[0], translateValues[1], translateValues[2], translateValues[3]};
		} else if (translateValues.length >= 5) {
			ary = new float[]{translateValues[0], translateValues[1], translateValues[2], translateValues[3], translateValues[4]};
		} else {
			animators.add(null);
			return ;
		}

		ValueAnimator animator = ValueAnimator.ofFloat(ary);
		animator.setDuration((int)this.durationAttr);
		animator.setRepeatCount((int)this.repeatAttr);
		animator.setStartDelay((int)this.translateDelay.value);
		animator.addUpdateListener(new AlphaAnimationListener(this));
		animator.addListener(new AlphaAnimatorListener(this));

		animators.add(animator);
	}

	/**
	 * Parses a Scale tag: inserts its no-move distances at index 0, where applyOffset,
	 * rotatePoints and blendPoints read them. It then appends an animator over the shared values
	 * array with MeshRotateUpdateListener, or a null entry.
	 */
	public final void parseScale(XmlPullParser pullParser) {
		String durationStr = pullParser.getAttributeValue(null, "duration");
		String repeatStr = pullParser.getAttributeValue(null, "repeat");
		String delayStr = pullParser.getAttributeValue(null, "delay");
		String valuesStr = pullParser.getAttributeValue(null, "values");
		String maxDistancesStrX = pullParser.getAttributeValue(null, "no_move_distance_x");
		String maxDistancesStrY = pullParser.getAttributeValue(null, "no_move_distance_y");

		ExpressionEvaluator durationExp = new ExpressionEvaluator(this.engine, "duration", durationStr, 2000f, this, false);
		ExpressionEvaluator repeatExp = new ExpressionEvaluator(this.engine, "repeat", repeatStr, 0f, this, false);
		this.delay = new ExpressionEvaluator(this.engine, "delay", delayStr, 0f, this, false);

		if(!TextUtils.isEmpty(valuesStr) ) {
			String[] segs = valuesStr.split(",");
			this.values = new float[segs.length];

			for(int i = 0; i < segs.length; i++) {
				values[i] = Float.parseFloat(segs[i]);
			}
		}

		// Because of the insert at index 0, the last Translation, Scale or Rotate tag sets the box
		// for all three motions.
		noMoveDistancesX.add(0, new ExpressionEvaluator(this.engine, "no_move_distance_x", maxDistancesStrX, Float.MAX_VALUE, this, true));
		noMoveDistancesY.add(0, new ExpressionEvaluator(this.engine, "no_move_distance_y", maxDistancesStrY, Float.MAX_VALUE, this, true));

		if(noMoveDistancesX.get(0).value == 0.0f) {
			noMoveDistancesX.get(0).setValue(Float.MAX_VALUE);
		}

		if(noMoveDistancesY.get(0).value == 0.0f) {
			noMoveDistancesY.get(0).setValue(Float.MAX_VALUE);
		}

		float[] ary = null;
		if (values.length == 2) {
			ary = new float[]{values[0], values[1]};
		} else if (values.length == 3) {
			ary = new float[]{values[0], values[1], values[2]};
		} else if (values.length == 4) {
			ary = new float[]{values[0], values[1], values[2], values[3]};
		} else if (values.length >= 5) {
			ary = new float[]{values[0], values[1], values[2], values[3], values[4]};
		} else {
			animators.add(null);
			return ;
		}

		ValueAnimator animator = ValueAnimator.ofFloat(ary);
		animator.setDuration((int)this.duration);
		animator.setRepeatCount((int)this.repeatCount);
		animator.setStartDelay((int)this.delay.value);
		animator.addUpdateListener(new MeshRotateUpdateListener(this));

		animators.add(animator);
	}

	/**
	 * Parses a Rotate tag the same way as parseScale, but eases the animator with
	 * SmoothStepInterpolator and drives it with MeshBlendUpdateListener.
	 */
	public final void parseRotate(XmlPullParser pullParser) {
		String durationStr = pullParser.getAttributeValue(null, "duration");
		String repeatStr = pullParser.getAttributeValue(null, "repeat");
		String delayStr = pullParser.getAttributeValue(null, "delay");
		String valuesStr = pullParser.getAttributeValue(null, "values");
		String maxDistancesStrX = pullParser.getAttributeValue(null, "no_move_distance_x");
		String maxDistancesStrY = pullParser.getAttributeValue(null, "no_move_distance_y");

		ExpressionEvaluator durationExp = new ExpressionEvaluator(this.engine, "duration", durationStr, 2000f, this, false);
		ExpressionEvaluator repeatExp = new ExpressionEvaluator(this.engine, "repeat", repeatStr, 0f, this, false);
		this.delay = new ExpressionEvaluator(this.engine, "delay", delayStr, 0f, this, false);

		noMoveDistancesX.add(0, new ExpressionEvaluator(this.engine, "no_move_distance_x", maxDistancesStrX, Float.MAX_VALUE, this, true));
		noMoveDistancesY.add(0, new ExpressionEvaluator(this.engine, "no_move_distance_y", maxDistancesStrY, Float.MAX_VALUE, this, true));

		if(!TextUtils.isEmpty(valuesStr) ) {
			String[] segs = valuesStr.split(",");
			this.values = new float[segs.length];

			for(int i = 0; i < segs.length; i++) {
				values[i] = Float.parseFloat(segs[i]);
			}
		}

		if(noMoveDistancesX.get(0).value == 0.0f) {
			noMoveDistancesX.get(0).setValue(Float.MAX_VALUE);
		}

		if(noMoveDistancesY.get(0).value == 0.0f) {
			noMoveDistancesY.get(0).setValue(Float.MAX_VALUE);
		}

		float[] ary = null;
		if (values.length == 2) {
			ary = new float[]{values[0], values[1]};
		} else if (values.length == 3) {
			ary = new float[]{values[0], values[1], values[2]};
		} else if (values.length == 4) {
			ary = new float[]{values[0], values[1], values[2], values[3]};
		} else if (values.length >= 5) {
			ary = new float[]{values[0], values[1], values[2], values[3], values[4]};
		} else {
			animators.add(null);
			return ;
		}

		ValueAnimator animator = ValueAnimator.ofFloat(ary);
		animator.setDuration((int)this.duration);
		animator.setRepeatCount((int)this.repeatCount);
		animator.setStartDelay((int)this.delay.value);
		animator.setInterpolator(new SmoothStepInterpolator());
		animator.addUpdateListener(new MeshBlendUpdateListener(this));
		animators.add(animator);
	}

	/**
	 * Adds one sine wave: an amplitude a (default 20), a per-frame phase step factor_k (default
	 * 0.2), a no-move box appended to the end of the lists and a phase starting at 0. The wave's
	 * index decides its axis in draw, with even indices moving x and odd ones moving y.
	 */
	public final void parseSinMotion(XmlPullParser pullParser) {
		Logger.getInstance().info("MeshImage", "parseSinMotion");

		sinEnabled = true;
		String amplitudeStr = pullParser.getAttributeValue(null, "a");
		String factorkStr = pullParser.getAttributeValue(null, "factor_k");
		String maxDistancesStrX = pullParser.getAttributeValue(null, "no_move_distance_x");
		String maxDistancesStrY = pullParser.getAttributeValue(null, "no_move_distance_y");

		ExpressionEvaluator amplitudeExp = new ExpressionEvaluator(this.engine, "a",amplitudeStr,20f, this, false);
		ExpressionEvaluator factorExp = new ExpressionEvaluator(this.engine, "k",factorkStr,0.2f, this, false);

		amplitudes.add(amplitudeExp);
		factors.add(factorExp);

		noMoveDistancesX.add(new ExpressionEvaluator(this.engine, "no_move_distance_x", maxDistancesStrX, Float.MAX_VALUE, this, true));
		noMoveDistancesY.add(new ExpressionEvaluator(this.engine, "no_move_distance_y", maxDistancesStrY, Float.MAX_VALUE, this, true));

		// The wave's entries are the last ones, since the other tags insert theirs at index 0.
		if(noMoveDistancesX.get(noMoveDistancesX.size() - 1).value == 0.0f) {
			noMoveDistancesX.get(noMoveDistancesX.size() - 1).setValue(Float.MAX_VALUE);
		}

		if(noMoveDistancesY.get(noMoveDistancesY.size() - 1).value == 0.0f) {
			noMoveDistancesY.get(noMoveDistancesY.size() - 1).setValue(Float.MAX_VALUE);
		}

		// phases, amplitudes and factors must grow together, since draw reads all three by the
		// same index up to sinCount.
		phases.add(0.0f);
		sinCount++;
	}

	/**
	 * Places each vertex inside the index-0 no-move box at its rest position plus the total drag
	 * offset; vertices outside the box return to rest.
	 */
	public static void applyOffset(final MeshImageView meshImageView)
	{
		for (int i = 0; i < meshImageView.pointCount * 2; i += 2)
		{
			float offsetx = meshImageView.originalPoints[meshImageView.centerPoint * 2 - 2] - meshImageView.originalPoints[i];
			float offsety = meshImageView.originalPoints[meshImageView.centerPoint * 2 - 1] - meshImageView.originalPoints[i + 1];
			offsetx = Math.abs(offsetx);
			offsety = Math.abs(offsety);
			
			if(offsetx > meshImageView.noMoveDistancesX.get(0).value)
			{
				meshImageView.meshPoints[i] = meshImageView.originalPoints[i];
				meshImageView.meshPoints[i + 1] = meshImageView.originalPoints[i + 1];
				continue ;
			}
			else if (offsety > meshImageView.noMoveDistancesY.get(0).value) {
				meshImageView.meshPoints[i] = meshImageView.originalPoints[i];
				meshImageView.meshPoints[i + 1] = meshImageView.originalPoints[i + 1];
				continue ;
			}
			
			// An axis whose total offset is larger than its max distance is not written, so those
			// vertices keep their last position. With maxDistanceX 100, an offsetX of 80 moves x
			// by 80, while 120 leaves x where it was.
			if (Math.abs(meshImageView.offsetX) <= meshImageView.maxDistanceX.value)
			{
				meshImageView.meshPoints[i] = meshImageView.originalPoints[i] + meshImageView.offsetX;
			}

			if (Math.abs(meshImageView.offsetY) <= meshImageView.maxDistanceY.value)
			{
				meshImageView.meshPoints[i + 1] = meshImageView.originalPoints[i + 1] + meshImageView.offsetY;
			}
		}

		meshImageView.invalidate();
	}

	/**
	 * Ends every running animator, which jumps each to its final value; null entries and idle
	 * animators are skipped.
	 */
	public static void endAnimators(final MeshImageView meshImageView) {
		if(meshImageView.animators.size() > 0) {
			for(Animator animator : meshImageView.animators) {
				if(animator == null || !animator.isRunning()) {
					continue;
				}

				animator.end();
			}
		}
	}

	public static void startAnimators(MeshImageView meshImageView)
	{
		meshImageView.playAnimatorSet();
	}
	
	/**
	 * Pulls each vertex inside the index-0 box toward the centre vertex: blendAlpha 1 keeps the
	 * rest position and 0 puts the vertex on the centre.
	 */
	public static void blendPoints(MeshImageView meshImageView, float blendAlpha) {
        for (int i = 0; i < meshImageView.pointCount * 2; i += 2)
        {
            float temOffsetX = meshImageView.originalPoints[meshImageView.centerPoint * 2 - 2] - meshImageView.originalPoints[i];
            float temOffsetY = meshImageView.originalPoints[meshImageView.centerPoint * 2 - 1] - meshImageView.originalPoints[i + 1];
            
            if(Math.abs(temOffsetX) > meshImageView.noMoveDistancesX.get(0).value)
            {
                meshImageView.meshPoints[i] = meshImageView.originalPoints[i];
                meshImageView.meshPoints[i + 1] = meshImageView.originalPoints[i + 1];
                
                continue ;
            }
            else if (Math.abs(temOffsetY) > meshImageView.noMoveDistancesY.get(0).value) {
                meshImageView.meshPoints[i] = meshImageView.originalPoints[i];
                meshImageView.meshPoints[i + 1] = meshImageView.originalPoints[i + 1];
                continue ;
            }
            
            // For a vertex at x 0 with the centre at x 100, blendAlpha 0.5 stores 50, and the
            // second pass places the vertex at x 50.
            meshImageView.offsetPoints[i] = temOffsetX * (1 - blendAlpha);
            meshImageView.offsetPoints[i + 1] = temOffsetY * (1 - blendAlpha);
        }
        
        // This pass rebuilds every vertex from offsetPoints. A vertex skipped above therefore ends
        // at rest plus the offset stored for it earlier, which is zero unless it was once inside
        // the box.
        for (int i = 0; i < meshImageView.pointCount * 2; i += 2) {
            meshImageView.meshPoints[i] = meshImageView.originalPoints[i] + meshImageView.offsetPoints[i];
            meshImageView.meshPoints[i + 1] = meshImageView.originalPoints[i + 1] + meshImageView.offsetPoints[i + 1];
        }

		meshImageView.invalidate();
	}
	
	/**
	 * Builds a new AnimatorSet on each call. Because play is called with no ordering, every
	 * animator starts at once, each after its own start delay.
	 */
	public final void playAnimatorSet() {
		if(animators.size() > 0) {
	        AnimatorSet animatorSet = new AnimatorSet(); //组合动画
		        
	        for(Animator ap : animators) {
	        	animatorSet.play(ap);
	        }
	        
	        animatorSet.start(); //播放动画
		}
	}

	@Override
	public void checkLongTouch(float x, float y) {

	}

	@Override
	public void onClick()
	{

	}

	@Override
	public void onDoubleTouch()
	{

	}

	/**
	 * Handles raw touches on the engine view: a press inside the mesh ends the animators, moves
	 * inside drag the vertices, and a release starts the animators again.
	 */
	private class MeshTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				boolean inside = false;
				Log.i("HWRender", Logger.getInstance().buildMessage("MeshImage", "Touch down event."));
				touchDownX = event.getX();
				touchDownY = event.getY();
				// The bounds test is strict, so a touch exactly on an edge counts as outside.
				if (touchDownX > boundLeft && touchDownX < boundLeft + meshWidth && touchDownY > boundTop && touchDownY < boundTop + meshHeight) {
					MeshImageView.endAnimators(MeshImageView.this);
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				inside = false;
				// Each delta is measured from the last reference point: a press at x 10, then
				// moves to 15 and 18, add 5 and then 3, so offsetX grows by 8.
				float offsetx = event.getX() - touchDownX;
				float offsety = event.getY() - touchDownY;
				
				offsetX += offsetx;
				offsetY += offsety;
				
				float touchX = event.getX();
				float touchY = event.getY();
				if (touchX > boundLeft && touchX < boundLeft + meshWidth 
						&& touchY > boundTop && touchY < boundTop + meshHeight) {
					inside = true;
					if (sensorEnabled) {
						applyOffset(MeshImageView.this);
					}
					// The reference moves only inside the mesh, so after the finger leaves, each
					// move still adds its full distance from the last inside position.
					touchDownX = event.getX();
					touchDownY = event.getY();

				}
				
				// A move outside the mesh returns false, reporting the event as not handled.
				if(!inside) {
					return false;
				}

				break;
			case MotionEvent.ACTION_UP:
                float upX = event.getX();
				float upY = event.getY();
				// sensorX and sensorY take the centre vertex's displacement at release, for the
				// animator listeners to read.
				sensorX = meshPoints[centerPoint * 2 - 2] - originalPoints[centerPoint * 2 - 2];
				sensorY = meshPoints[centerPoint * 2 - 1] - originalPoints[centerPoint * 2 - 1];
				
				if (upX > boundLeft && upX < boundLeft + meshWidth 
						&& upY > boundTop && upY < boundTop + meshHeight) {
					MeshImageView.startAnimators(MeshImageView.this);
				}
				else {					
                    // A release outside the mesh starts the animators only when a Translation tag
                    // has set sensorEnabled.
                    if(!sensorEnabled)
                    {
                        break;
                    }
					MeshImageView.startAnimators(MeshImageView.this);
					
				}
				break;
			}
			return true;
		}

	}
	
	public void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Called from the constructor, so engine must already be set by super(env).
		engine.engineView.addTouchListener(new MeshTouchListener());
	}

	@Override
	public boolean containsPoint(float x, float y) {
		return true;
	}

	@Override
	public void onTouchDown(float x, float y) {

	}

	@Override
	public void onTouchUp(float x, float y) {

	}

	@Override
	public void onTouchMove(float x, float y) {

	}

	@Override
	public boolean needsRedraw() {
		return false;
	}

	/**
	 * Rebuilds the rest grid and the current positions from meshX, meshY, meshWidth and
	 * meshHeight, dropping any deformation. When sensor is 1 it also registers for accelerometer
	 * events.
	 */
	public void initMesh() {
		boundLeft = x.value;
		boundTop = y.value;
		
		if (sensorAttr.value == 1.0)
		{
			sensorManager = (SensorManager) engine.context.getSystemService(Context.SENSOR_SERVICE);
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}

		int meshX = (int)(this.meshX.value);
		int meshY = (int)(this.meshY.value);

		// Counts that truncate to 0, such as 0.5, become 2 cells.
		if(meshX == 0) {
			meshX = 2;
		}

		if(meshY == 0) {
			meshY = 2;
		}

		// For a 2x2 mesh over 200x100 pixels there are 9 vertices, with stepX 100 and stepY 50, so
		// the rows sit at y 0, 50 and 100, each with x at 0, 100 and 200.
		pointCount = (meshX + 1) * (meshY + 1);
		meshPoints = new float[pointCount * 2];
		originalPoints = new float[pointCount * 2];
		offsetPoints = new float[pointCount * 2];

		float stepY = meshHeight / meshY;
		float stepX = meshWidth / meshX;

		float top = 0;
		int index = 0;
		for(int y = 0; y < (meshY + 1); y++)
		{
			top = stepY * y;
			float left = 0;

			for(int x = 0; x < (meshX + 1); x++)
			{
				left = stepX * x;
				originalPoints[index * 2] = meshPoints[index * 2] = left;
				originalPoints[index * 2 + 1] = meshPoints[index * 2 + 1] = top;
				index++;
			}
		}

	}

	/**
	 * Reads the element's attributes, builds the mesh and then parses child tags. Returns false
	 * when mesh has fewer than two parts, when the bitmap cannot be loaded, or when an exception
	 * occurs; the result of parseUntilEndTag does not change it.
	 */
	@Override
	public boolean loadFromXml(XmlPullParser xml, String endTag)
	{
		try
		{
			parseBaseAttributes(xml);
			String meshAttr = xml.getAttributeValue(null, "mesh");
			// mesh holds cells across, then cells down, separated by a comma; a missing attribute
			// throws here and the catch below returns false.
			String[] segs = meshAttr.split(",");

			if(segs.length < 2 ) {
				return false;
			}

			String bitmapPath = xml.getAttributeValue(null, "src");
			Logger.getInstance().info("MeshImage", "src = " + bitmapPath);
			if (!TextUtils.isEmpty(bitmapPath)) {
				// A src starting with @ names an engine variable whose value is the path to load.
				if (bitmapPath.charAt(0) == '@') {
					bitmapPath = engine.variables.getValue(bitmapPath.substring(1));
				}

				image = engine.loadBitmap(bitmapPath, this, 0, "");
				if(image == null) {
					return false;
				}
			}

			meshX = new ExpressionEvaluator(this.engine, "meshX", segs[0], 2f, this, false);
			meshY = new ExpressionEvaluator(this.engine, "meshY", segs[1], 2f, this, false);

			//the middle vertex of the mesh
			int defaultCenterPoint = (int)((meshX.value + 1) * (meshY.value + 1) / 2.0f + 0.5);
			this.centerPoint = defaultCenterPoint;

			String centerPointStr = xml.getAttributeValue(null, "center_point");
			centerPointAttr = new ExpressionEvaluator(this.engine, "center_point", centerPointStr, this.centerPoint, this, false);
			// center_point is 1-based, matching the 2k-2 index arithmetic used throughout.
			this.centerPoint = (int)centerPointAttr.value;
			// Values above the vertex count or below one fall back to the middle vertex.
			if(this.centerPoint > ((int)(meshX.value + 1) * (int)(meshY.value + 1)) ||
					this.centerPoint < 1) {
				this.centerPoint = defaultCenterPoint;
			}

			String sensorStr = xml.getAttributeValue(null, "sensor");
			sensorAttr = new ExpressionEvaluator(this.engine, "sensor", sensorStr, 0f, this, false);
			
			// Width and height must be copied before initMesh, which divides them into cells.
			this.meshWidth = this.width.value;
			this.meshHeight = this.height.value;
			
			initMesh();

			// Child tags come after initMesh because parseTranslation sizes its limits from the
			// mesh fields.
			parseUntilEndTag(xml, endTag);

		}catch(Exception ex)
		{
			Log.w("HWRender", Logger.getInstance().buildMessage("MeshImage", ex.getMessage()));
			return false;
		}
		return true;
	}

	/**
	 * When acceleration on any axis is larger than 17 in magnitude, plays all animators. With
	 * sensorEnabled, it first stores the absolute x and y readings in sensorX and sensorY.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float deltaX = event.values[0];
            float deltaY = event.values[1];
            float deltaZ = event.values[2];
            
            deltaX = Math.abs(deltaX);
            deltaY = Math.abs(deltaY);
            deltaZ = Math.abs(deltaZ);
            
            if (deltaX > 17 || deltaY > 17 || deltaZ > 17)
            {
                if (sensorEnabled)
                {
                    sensorX = deltaX;
                    sensorY = deltaY;
                }
                
				// Each event over the threshold builds and starts a new set, so a run of such
				// readings starts the animators again each time.
				playAnimatorSet();
            }
        }
	}

	/**
	 * Receives value changes by name. duration and repeat are clamped and stored for the animator
	 * parsers, and any other name rebuilds the mesh once meshX, meshY and sensorAttr exist.
	 */
	@Override
	public void onValueChanged(String name, float value) {
		super.onValueChanged(name, value);

		if("duration".equals(name)) {
			float defDuration = 1000;

			// Durations are raised to at least 1000: 500 becomes 1000, while 2500 stays 2500.
			this.durationAttr = (value < defDuration ? defDuration : value);
			this.duration = this.durationAttr;
		}
		else if("repeat".equals(name)) {
			// Repeat is raised to at least -1, the value ValueAnimator uses for infinite
			// repetition.
			float defRepeat = -1;
			this.repeatAttr = (value < defRepeat ? defRepeat : value);
			this.repeatCount = this.repeatAttr;
		}
		else {
			// During loadFromXml these stay null until the mesh and sensor attributes are read, so
			// changes before that point are ignored.
			if(this.meshX == null
					|| this.meshY == null
					|| this.sensorAttr == null) {
				return ;
			}

			// Rebuilding reallocates meshPoints and originalPoints, so any drag, rotation or wave
			// offset on screen is reset.
			if(this.meshX.value > 0 && this.meshY.value > 0) {
				initMesh();

				invalidate();
			}
		}

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// sensorManager is set only when initMesh registered for the accelerometer.
		if(sensorManager != null) {
			sensorManager.unregisterListener(this);
		}

		this.animators = null;
	}


}
