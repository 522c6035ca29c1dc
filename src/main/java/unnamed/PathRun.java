/*
 * Animates a stroke along a path that an engine looks up by name, optionally with a bitmap riding
 * on the path. loadFromXml measures the path, reads colour, weight, speed, highlight and loop
 * settings, then parseAttributes picks a mode: async mode sets up a ValueAnimator with listeners,
 * while the other mode advances a dash offset by speed on every draw. Each draw call either grows
 * the visible stroke or, after the last cycle, draws the whole path solid or fading into a fill.
 * Shared state such as dashOffset, measure, asyncPath and animator is also exposed through static
 * accessors.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class that will draw shapes along a defined path.
 */
public class PathRun extends ElementView {
    /**
     * Tolerance for treating a speed as zero in setSpeed.
     */
    private static final float DELTA = 0.0001f;
    final static float FULL_OPAQUE = 255.0f;
    /**
     * Alpha added per frame while a finished path fades into a fill; from 0 it takes 51 frames to
     * reach 255.
     */
    final static float ADVANCE_OPAQUE = 5.0f;

    /**
     * Total length of all contours; in the non-async mode it is replaced by the longest contour's
     * length.
     */
    public float pathLength;
    public float maxContourLength;
    public Paint strokePaint, highlightPaint;
    public Boolean async, fillFlag, loop;

    // indicate if path animation has started.
    public Boolean started = false;
    /**
     * Clamped by setSpeed against pathLength, so the path must be measured before a speed value
     * arrives.
     */
    public float speed; // number pixels/frame
    /**
     * Distance along the path reached so far; also where the image is placed.
     */
    public float dashOffset = 20;
    // number of cylces
    public float cycle = 1;
    // stop cycle when cycle > loopCount
    public float loopCount;
    public float highlightLength;
    /**
     * Only FULL_OPAQUE marks a finished, non-filling path in draw; the fade raises it in steps of
     * ADVANCE_OPAQUE.
     */
    public int alpha = 0;
    public String src;
    public float imageWidth, imageHeight;
    public Bitmap image;
    public Path asyncPath;
    public PathMeasure measure;
    public ValueAnimator animator;
    public String imageSource;
    public float imageTransX, imageTransY;

    public boolean shake;
    public int scaleSign = 0;
    public Matrix imageMatrix;

    /**
     * Read and written only through the static accessors.
     */
    public float savedLength;

    // whether the image should rotate to tangent of curve.
    // 0: rotate; 1: not rotate
    public int transformStyle;

  /**
   * Updates attribute value. For path run, the parameter is same as class
   * fields.
   *
   * @param name  Name of the attribute to update.
   * @param value Parsed value of the attribute
   */
    @Override
    public void onValueChanged(String name, float value) {
        // A null name is ignored rather than passed to the base class.
        if (name == null) {
            return;
        }
        if ("weight".equals(name)) {
            // A zero or negative weight falls back to 5 and is applied to both paints.
            if (value <= 0) {
                value = 5;
            }
            strokePaint.setStrokeWidth(value);
            highlightPaint.setStrokeWidth(value);
        } else if ("speed".equals(name)) {
            setSpeed(value);
        } else if ("highlightlen".equals(name)) {
            highlightLength = value;
        } else if ("loopcount".equals(name)) {
            // Stored one lower so draw can compare cycle against it: a loopcount of 3 gives 2, and
            // with cycle starting at 1 the non-async path runs three passes before stopping.
            loopCount = value - 1;
        } else if ("imageWidth".equals(name)) {
            imageWidth = value;
        } else if ("imageHeight".equals(name)) {
            imageHeight = value;
        } else if ("imageTransformStyle".equals(name)) {
            // Only a value within 0.0001 of 1 turns rotation off (1); any other value, such as 0
            // or 2, gives 0.
            transformStyle = Math.abs(value - 1) < 0.0001 ? 1 : 0;
        } else {
            super.onValueChanged(name, value);
        }
    }

    /** The image at the given size; a missing size keeps the image's own. */
    public static Bitmap scaleBitmap(Bitmap image, int width, int height) {
        // A null image or a non-positive size returns the same bitmap object, unscaled.
        if (image == null || width <= 0 || height <= 0) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public PathRun(ViewEngine engine) {
        // Both paints start as round-capped strokes; colour and width come later from the XML
        // attributes.
        super(engine);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean loadFromXml(XmlPullParser parser, String name) {
        Logger.getInstance().info("PathRun", "parseElement");
        try {
            parseBaseAttributes(parser);

            // Returns false when pathName is absent or unknown to the engine, so nothing is parsed
            // further.
            if (pathName != null && engine.paths.containsKey(pathName)) {
                // get path measure
                measure = new PathMeasure(path, false);
                // Sums every contour and tracks the longest: contours of 100 and 60 give
                // pathLength 160 and maxContourLength 100.
                pathLength = measure.getLength();
                maxContourLength = pathLength;
                while (measure.nextContour()) {
                    float l = measure.getLength();
                    if (l > maxContourLength) {
                        maxContourLength = l;
                    }
                    pathLength += l;
                }
                // A fresh measure is needed because nextContour left the first one on its last
                // contour, while image placement must start from the first.
                measure = new PathMeasure(path, false);

                String sColor = resolveColor(parser.getAttributeValue(null, "color"));
                if (sColor != null) {
                    int val = Color.parseColor(sColor);
                    strokePaint.setColor(val);
                    highlightPaint.setColor(val);
                    // The highlight paint shares the colour but at alpha 100 of 255, so the base
                    // copy of the path looks dim under the moving stroke.
                    highlightPaint.setAlpha(100);
                }

                // get length of highlight
                String sHighlightLength = parser.getAttributeValue(null,  "highlightlen");
                new ExpressionEvaluator(engine, "highlightlen", sHighlightLength,  0, this, true);

                String sWeight = parser.getAttributeValue(null, "weight");
                new ExpressionEvaluator(engine, "weight", sWeight,  5, this, true);

                String sSpeed = parser.getAttributeValue(null, "speed");
                new ExpressionEvaluator(engine, "speed", sSpeed,  20, this, true);

                String sLoop = parser.getAttributeValue(null, "loop");
                // A missing attribute parses as false.
                loop = Boolean.parseBoolean(sLoop);

                String sFillFlag = parser.getAttributeValue(null, "fillflag");
                fillFlag = Boolean.parseBoolean(sFillFlag);

                // get loopCount
                String sLoopCount = parser.getAttributeValue(null, "loopcount");
                new ExpressionEvaluator(engine, "loopcount", sLoopCount,  0, this, false);

                // Must follow the speed expression, since the async animation duration divides
                // pathLength by speed.
                parseAttributes(parser);

                parseChildren(parser, name);
                return true;
            } else {
                return false;
            }
        } catch (RuntimeException e) {
            // Any exception while parsing is logged and reported as a failed load.
            Log.e("HWRender", Logger.getInstance().buildMessage("PathRun", "parserElement: RuntimeException:" + e.getMessage()));
            return false;
        } catch (Exception e) {
            Log.e("HWRender", Logger.getInstance().buildMessage("PathRun", "parserElement: Exception:" + e.getMessage()));
            return false;
        }
    }

    /**
     * Parse other attributes and create animation objects if has animation.
     *
     * @param parser
     */
    public final void parseAttributes(XmlPullParser parser) {
        String sAsync = parser.getAttributeValue(null, "async");
        async = Boolean.parseBoolean(sAsync);
        // Boolean.parseBoolean turns a missing value into false, so the default is the dash-offset
        // mode.
        if (async) {
            asyncPath = new Path();
            animator = new ValueAnimator();
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);//设置order对象数值变化
            // Duration in milliseconds is pathLength / speed, truncated: a 300 px path at speed 15
            // gives 20.
            String sDuration = "" + (int) (pathLength / speed);
            animator.setDuration(Long.parseLong(sDuration)); //设置间隔时间
            animator.setInterpolator(new LinearInterpolator()); //设置插值器
            animator.setRepeatCount(ValueAnimator.INFINITE); //设置无限循环
            animator.addUpdateListener(new PathAnimatorUpdateListener(this));

            animator.addListener(new PathAnimatorListener(this));
        } else {
            // The non-async mode animates against the longest single contour instead of the summed
            // length.
            pathLength = maxContourLength;
        }
        src = parser.getAttributeValue(null, "src");

        if (src != null) {
            String imageWidthValue = parser.getAttributeValue(null, "imageWidth");
            new ExpressionEvaluator(engine, "imageWidth", imageWidthValue,  40, this, true);
            String imageHeightValue = parser.getAttributeValue(null, "imageHeight");
            new ExpressionEvaluator(engine, "imageHeight", imageHeightValue,  40, this, true);
            // The image width and height expressions must run first, as their values set the
            // scaled size.
            image = scaleBitmap(engine.loadBitmap(engine.viewPath + src), (int) (imageWidth), (int) (imageHeight));
            bitmaps.add(image);

            String sShake = parser.getAttributeValue(null, "shake");
            shake = Boolean.parseBoolean(sShake);

            String sx = parser.getAttributeValue(null, "imageTransX");
            imageTransX = new ExpressionEvaluator(engine, "imageTransX", sx, 0f, this, true).value;
            String sy = parser.getAttributeValue(null, "imageTransY");
            imageTransY = new ExpressionEvaluator(engine, "imageTransY", sy, 0f, this, true).value;
            String transformStyle = parser.getAttributeValue(null, "imageTransformStyle");
            new ExpressionEvaluator(engine, "imageTransformStyle", transformStyle, 0, this, false);
            imageMatrix = new Matrix();
        }
        setSize(engine.screenHeight, engine.screenWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        if (async) {
            // 异步路径的第一次启动
            if (!animator.isStarted() && (!started || (loop || cycle <= loopCount + 1))) {
                animator.start();
                started = true;
                cycle++;
            }

            if (animator.isStarted()) {
                canvas.drawPath(asyncPath, strokePaint);
                drawImageAlongPath(canvas);
            } else {
                // With the animator stopped, the full path is drawn only when not looping or all
                // cycles are used, filled if fillFlag is set.
                if (!loop || (cycle > loopCount)) {
                    if (fillFlag) {
                        strokePaint.setStyle(Paint.Style.FILL);
                    }
                    canvas.drawPath(path, strokePaint);
                }
            }
        } else {
            // 同步路径绘制
            // 每次绘制需要更新dashoffset，从0到pathLength，然后再循环一遍
            if (Math.abs(dashOffset) < pathLength) {
                // Grows the visible part by speed each frame until it covers pathLength.
                dashOffset += this.speed;
            } else {
                if (!loop) {
                    // Once the cycles are used up, a fill run fades in by raising alpha; otherwise
                    // strokePaint becomes the highlight paint at full alpha, which carries no dash
                    // effect, so later frames draw the path solid.
                    if (cycle > loopCount) {
                        if (fillFlag) {
                            // 逐渐增加alpha值
                            alpha += ADVANCE_OPAQUE;
                            strokePaint.setAlpha(alpha);
                            strokePaint.setStyle(Paint.Style.FILL);

                        } else {
                            strokePaint = highlightPaint;
                            alpha = (int) FULL_OPAQUE;
                            strokePaint.setAlpha(alpha);

                        } // end of if
                    } else {
                        // A new pass restarts at speed rather than 0, and counts one more cycle.
                        dashOffset = this.speed;
                        cycle++;
                    }
                } else {
                    dashOffset = this.speed;
                }
            }
            float[] alphas;
            DashPathEffect pe;
            if (highlightLength != 0f) {
                Logger.getInstance().info("PathRun", "drawHighlignt:");
                // Keeps animating while looping, cycles remain, or the alpha is not yet fully
                // opaque.
                if (loop || cycle <= loopCount || alpha != (int) FULL_OPAQUE) {
                    // 在画亮部的效果时，首先以使用highlightColor重新对路径进行画，
                    // 然后按正常的绘制方式进行绘制
                    canvas.drawPath(path, highlightPaint);
                    alphas = new float[2];
                    alphas[0] = highlightLength;
                    alphas[1] = pathLength - highlightLength;
                    // With dash length h, gap pathLength - h and phase pathLength - dashOffset,
                    // the single dash covers distances dashOffset to dashOffset + h: for
                    // pathLength 200, h 30 and dashOffset 50, it spans 50 to 80.
                    float offset = pathLength - dashOffset;
                    pe = new DashPathEffect(alphas, offset);
                    strokePaint.setPathEffect(pe);
                    canvas.drawPath(path, strokePaint);
                    postInvalidateDelayed(10);
                } else {
                    canvas.drawPath(path, strokePaint);
                }
            } else {
                // 不进行高亮绘制的路径
                if (loop || cycle <= loopCount || alpha != (int) FULL_OPAQUE) {
                    alphas = new float[2];
                    // A dash of length dashOffset followed by a gap of pathLength, with phase 0,
                    // shows only the start of the path up to dashOffset.
                    alphas[0] = dashOffset;
                    alphas[1] = pathLength;
                    pe = new DashPathEffect(alphas, 0);
                    strokePaint.setPathEffect(pe);
                    canvas.drawPath(path, strokePaint);
                    // The image is shown only while the stroke is still growing.
                    if (image != null && dashOffset < pathLength) {
                        drawImageAlongPath(canvas);
                    }
                    postInvalidateDelayed(10);
                } else {
                    // 在路径停止绘制的情况下，要将路径用实曲线进行绘制
                    canvas.drawPath(path, strokePaint);
                }
            }
        }
    }

    public static float getDashOffset(PathRun pathRun) {
        return pathRun.dashOffset;
    }

    /**
     * These static accessors take the PathRun explicitly; each setter returns the value it stored.
     */
    public static float setDashOffset(PathRun pathRun, float dashOffset) {
        pathRun.dashOffset = dashOffset;
        return dashOffset;
    }

    public static PathMeasure setMeasure(PathRun pathRun, PathMeasure measure) {
        pathRun.measure = measure;
        return measure;
    }

    public static float setSavedLength(PathRun pathRun, float savedLength) {
        pathRun.savedLength = savedLength;
        return savedLength;
    }

    public static PathMeasure getMeasure(PathRun pathRun) {
        return pathRun.measure;
    }

    public static float getSavedLength(PathRun pathRun) {
        return pathRun.savedLength;
    }

    public static Path getAsyncPath(PathRun pathRun) {
        return pathRun.asyncPath;
    }

    public static ValueAnimator getAnimator(PathRun pathRun) {
        return pathRun.animator;
    }

    /**
     * Draw an image along the defined path of the PathRun object.
     *
     * @param canvas Canvas to draw the image.
     */
    public final void drawImageAlongPath(Canvas canvas) {
        // A source set by setImageSource is loaded on the next call only, then cleared.
        if (!TextUtils.isEmpty(imageSource)) {
            image = scaleBitmap(engine.loadBitmap(engine.viewPath + imageSource), (int) (imageWidth), (int) (imageHeight));
            bitmaps.add(image);
            imageSource = null;
        }
        if (image != null) {
            // Style 0 takes both position and tangent from the path, so the image turns with the
            // curve; style 1 only moves it.
            if (transformStyle == 0) {
                measure.getMatrix(dashOffset, imageMatrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            } else {
                measure.getMatrix(dashOffset, imageMatrix, PathMeasure.POSITION_MATRIX_FLAG);
            }
            // Pre-translation shifts the image in its own frame before placement, so with rotation
            // the offset follows the tangent; an imageTransX of -20 on a 40 px wide image centres
            // it horizontally on the point.
            imageMatrix.preTranslate(imageTransX, imageTransY);
            if (shake) {
                // scaleSign alternates between 0 and 1, so with shake the image is scaled to
                // nothing on every other call and drawn at full size on the rest.
                imageMatrix.preScale(scaleSign, scaleSign);
                scaleSign =  1 - scaleSign;
            }
            canvas.drawBitmap(image, imageMatrix, null);
        }
    }

    public void setImageSource(String source) {
        this.imageSource = source;
    }

    /*
     * Set the speed of this object. If speed greater than 1/10 of the path,
     * speed will be set at 1/10 of the path length.
     *
     * @param speed Speed value in px to be animated
     */
    private void setSpeed(float speed) {

        // Caps the magnitude at a tenth of the path: for a 150 px path, 20 becomes 15, and -40
        // becomes +15.
        if (Math.abs(speed) > (this.pathLength / 10)) {
            speed = this.pathLength / 10;
        }
        // If speed is zero (default), set it to 20.
        if (Math.abs(speed - 0) < DELTA) {
            speed = 20f;
        }
        this.speed = speed;
    }

}
