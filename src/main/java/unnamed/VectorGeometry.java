/*
 * Draws one of five shapes, chosen by shapeType (0 rectangle, 1 ellipse, 2 circle, 3 arc, 4 line),
 * with a stroke paint and a fill paint. loadFromXml reads the base attributes, then colours, cap,
 * dash and blend mode, then the shape kind, and sizes the view with room for the stroke. It then
 * turns gradient children into a shader on either paint. Numeric attributes are registered with
 * ExpressionEvaluator using this object as listener, and the keys each registers name the geometry
 * fields that drawShape later reads. The gradient fields hold the last parsed gradient's
 * parameters and are shared by parseGradientStops, applyGradient and onResult.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * Draws a rectangle, ellipse, circle, arc or line with separate stroke and fill paints. Evaluated
 * attribute values arrive through onValueChanged and onResult.
 */
public class VectorGeometry extends ImageLayerView implements StringExpression.ResultListener, TouchListener {

    /**
     * Both paints are created in the constructor; onSetAlpha recreates either one with
     * anti-aliasing if it has become null.
     */
    public Paint strokePaint = null;
    public Paint fillPaint = null;

    /**
     * Set by parseShapeType to a value from 0 to 4; any other value makes drawShape draw nothing.
     */
    public int shapeType;
    /**
     * One map serves two lookups: gradient tile-mode words (STRETCH, LOOP, MIRROR) and stroke cap
     * words (SQUARE, SEMICIRCLE, BUTT), each mapped to the name of a platform enum constant; a
     * word not in the map yields null.
     */
    public static final HashMap<String, String> CAP_NAME_MAP = new HashMap<>();

    /**
     * Set from the "weight" attribute; drawShape offsets every shape by it so the stroke, half of
     * which lies outside the fill, stays inside a view enlarged by twice this value.
     */
    public float strokeWidth = 0;
    public float cornerRadiusX = 0, cornerRadiusY = 0;
    public float radius = 0, startAngle = 0, sweepAngle = 0;
    public boolean closure = false;
    /**
     * x1 and y1 are the far end of a line; width and height start as copies of the base size and
     * are overwritten when r, x1 or y1 arrive.
     */
    public float x1 = 0, y1 = 0, width = 0, height = 0;
    /**
     * gradientType is written only for fill gradients, and onResult uses it to pick which fill
     * shader to rebuild.
     */
    public String gradientType, tileMode;
    public float gradientX, gradientY, gradientEndX, gradientEndY, gradientRadius;
    public int[] gradientColors;
    public float[] gradientStops;
    /**
     * The built shaders are kept so onResult can replace the fill shader with new colours.
     */
    public LinearGradient strokeLinearGradient, fillLinearGradient;
    public RadialGradient strokeRadialGradient, fillRadialGradient;
    public SweepGradient strokeSweepGradient, fillSweepGradient;


    /**
     * The paints get their styles here, but anti-aliasing is enabled only on paints that
     * onSetAlpha has to recreate.
     */
    public VectorGeometry(ViewEngine engine) {
        super(engine);
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
    }

    static {
        // Tile-mode words; parseGradientStops looks up the upper-cased tileMode attribute here.
        CAP_NAME_MAP.put("STRETCH", "CLAMP");
        CAP_NAME_MAP.put("LOOP", "REPEAT");
        CAP_NAME_MAP.put("MIRROR", "MIRROR");

        // Cap words; readStyleAttributes looks up the upper-cased cap attribute here.
        CAP_NAME_MAP.put("SQUARE", "SQUARE");
        CAP_NAME_MAP.put("SEMICIRCLE", "ROUND");
        CAP_NAME_MAP.put("BUTT", "BUTT");
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // At API 19 or lower the paints are left untouched and false is returned.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return false;
        }

        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
        }

        // Clamps into the 0..255 range Paint accepts, e.g. 300 becomes 255 and -5 becomes 0. A
        // later setColor replaces this alpha, because a colour carries its own alpha channel.
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;

        strokePaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
        return true;
    }

    /**
     * Builds a shader for the key kind + " " + type, e.g. "FillGradient Linear", from the shared
     * gradient fields; an unknown combination does nothing. Radial and linear need tileMode to
     * name a Shader.TileMode constant, and sweep ignores tileMode, the end point and the radius.
     */
    public final void applyGradient(String kind, String type) {
        switch (kind + " " + type) {
            case "FillGradient Radial":
                fillRadialGradient = new RadialGradient(gradientX, gradientY, gradientRadius, gradientColors, gradientStops, Shader.TileMode.valueOf(tileMode));
                fillPaint.setShader(fillRadialGradient);
                // Only fill branches record the type, because onResult rebuilds only the fill
                // shader.
                gradientType = "Radial";
                return;

            case "StrokeGradient Radial":
                strokeRadialGradient = new RadialGradient(gradientX, gradientY, gradientRadius, gradientColors, gradientStops, Shader.TileMode.valueOf(tileMode));
                strokePaint.setShader(strokeRadialGradient);
                return;

            case "FillGradient Linear":
                fillLinearGradient = new LinearGradient(gradientX, gradientY, gradientEndX, gradientEndY, gradientColors, gradientStops, Shader.TileMode.valueOf(tileMode));
                fillPaint.setShader(fillLinearGradient);
                gradientType = "Linear";
                return;

            case "StrokeGradient Linear":
                strokeLinearGradient = new LinearGradient(gradientX, gradientY, gradientEndX, gradientEndY, gradientColors, gradientStops, Shader.TileMode.valueOf(tileMode));
                strokePaint.setShader(strokeLinearGradient);
                return;

            case "FillGradient Sweep":
                fillSweepGradient = new SweepGradient(gradientX, gradientY, gradientColors, gradientStops);
                fillPaint.setShader(fillSweepGradient);
                gradientType = "Sweep";
                return;

            case "StrokeGradient Sweep":
                strokeSweepGradient = new SweepGradient(gradientX, gradientY, gradientColors, gradientStops);
                strokePaint.setShader(strokeSweepGradient);
                return;

            default:
                return;
        }
    }

    // Receives an evaluated fill value: either a list of gradient colours or a single colour.
    @Override
    public void onResult(String str) {
        // A single colour such as "#AARRGGBB" has at most 9 characters, so anything longer is read
        // as a '#'-separated colour list.
        if (str.length() > 9) {
            try {
                // For "#FF0000#00FF00" the split gives an empty first element and then "FF0000"
                // and "00FF00", so the loop from 1 fills gradientColors[0] and [1]. The array must
                // already exist from gradient parsing, and extra colours overflow it; that
                // RuntimeException is logged.
                String[] split = str.split("#");
                for (int i = 1; i < split.length; i++) {
                    gradientColors[i - 1] = Color.parseColor("#" + split[i]);
                }
                // Rebuilds whichever fill shader applyGradient last built, keeping the existing
                // geometry and stops. If gradientType is still null, the switch throws and the
                // exception is logged.
                switch (gradientType) {
                    case "Sweep":
                        fillSweepGradient = new SweepGradient(gradientX, gradientY, gradientColors, gradientStops);
                        fillPaint.setShader(fillSweepGradient);
                        break;

                    case "Linear":
                        fillLinearGradient = new LinearGradient(gradientX, gradientY, gradientEndX, gradientEndY, gradientColors, gradientStops, Shader.TileMode.valueOf(tileMode));
                        fillPaint.setShader(fillLinearGradient);
                        break;

                    case "Radial":
                        fillRadialGradient = new RadialGradient(gradientX, gradientY, gradientRadius, gradientColors, gradientStops, Shader.TileMode.valueOf(tileMode));
                        fillPaint.setShader(fillRadialGradient);
                        break;
                }
            } catch (RuntimeException e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e.getMessage()));
            } catch (Exception e2) {
                Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e2.getMessage()));
            }
        } else fillPaint.setColor(Color.parseColor(resolveColor(str)));
        // postInvalidate may be called from any thread, so the redraw is scheduled however the
        // result was delivered.
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // Exceptions are logged rather than propagated, so one bad shape does not abort the
            // caller's drawing.
            if (isHybridActive()) {
                drawWithLayer(canvas);
            } else {
                drawShape(canvas);
            }
        } catch (RuntimeException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e.getMessage()));
        } catch (Exception e2) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e2.getMessage()));
        }
    }

    /**
     * Composites the shape against the group's images in an offscreen layer the size of the
     * screen. The images are drawn first so that the blend mode set on both paints combines the
     * shape with them. The modes are cleared afterwards so direct draws are unaffected, and
     * restoreToCount merges the layer back.
     */
    public final void drawWithLayer(Canvas canvas) {
        int save = canvas.saveLayer(0, 0, engine.screenWidth, engine.screenHeight, paint, Canvas.ALL_SAVE_FLAG);
        if (this.group != null && this.group.images.size() > 0) {
            for (ImageLayerView paintView : this.group.images) {
                // Each image is drawn at its own position and the translation is undone, so every
                // image and the shape start from the layer's origin.
                canvas.translate(paintView.x.value, paintView.y.value);
                paintView.draw(canvas);
                canvas.translate(-paintView.x.value, -paintView.y.value);
            }
        }
        if (!TextUtils.isEmpty(this.hybridMode)) {
            this.fillPaint.setXfermode(XferModeParser.parse(this.hybridMode));
            this.strokePaint.setXfermode(XferModeParser.parse(this.hybridMode));
        }
        canvas.translate(x.value, y.value);
        drawShape(canvas);
        canvas.translate(-x.value, -y.value);
        this.fillPaint.setXfermode(null);
        this.strokePaint.setXfermode(null);
        canvas.restoreToCount(save);
    }

    /**
     * Each case offsets the shape by strokeWidth so that the outer half of the stroke starts at
     * the view's edge.
     */
    public final void drawShape(Canvas canvas) {
        switch (shapeType) {
            case 0:
                // Width is reread from the base size on every draw, while height keeps its loaded
                // value.
                width = super.width.value;
                canvas.translate(strokeWidth, strokeWidth);
                canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadiusX, cornerRadiusY, this.fillPaint);
                if (strokeWidth != 0) {
                    // The stroke rectangle grows by half the stroke on each side, and so do the
                    // corner radii so the curves stay concentric. With width 100 and stroke 4, the
                    // fill spans 0..100 after the shift of 4, and the stroke path spans -2..102,
                    // so its outer edge reaches -4, the view's edge.
                    canvas.drawRoundRect(new RectF(0 - strokeWidth / 2, 0 - strokeWidth / 2, width + strokeWidth / 2, height + strokeWidth / 2), cornerRadiusX + strokeWidth / 2, cornerRadiusY + strokeWidth / 2, this.strokePaint);
                }
                return;

            case 1:
                // The stroke oval runs from sw/2 to size + 1.5·sw, half a stroke outside the fill:
                // with sw 4 and width 50, the fill spans 4..54 and the stroke path 2..56.
                canvas.drawOval(new RectF(strokeWidth, strokeWidth, width + strokeWidth, height + strokeWidth), this.fillPaint);
                if (strokeWidth != 0) {
                    canvas.drawOval(new RectF(strokeWidth / 2, strokeWidth / 2, width + strokeWidth / 2 * 3, height + strokeWidth / 2 * 3), this.strokePaint);
                }
                return;

            case 2:
                // The centre sits at radius + strokeWidth. The stroke radius radius + sw/2 puts
                // the stroke's outer edge at distance radius + sw, which touches the view's edge.
                canvas.drawCircle(radius + strokeWidth, radius + strokeWidth, radius, this.fillPaint);
                if (strokeWidth != 0) {
                    canvas.drawCircle(radius + strokeWidth, radius + strokeWidth, radius + strokeWidth / 2, this.strokePaint);
                }
                return;

            case 3:
                // Only a closed arc is filled; closure is also passed as useCenter, making it a
                // wedge. An open arc with zero stroke width draws nothing.
                if (this.closure) {
                    canvas.drawArc(new RectF(strokeWidth, strokeWidth, width + strokeWidth, height + strokeWidth), startAngle, sweepAngle, this.closure, this.fillPaint);
                }
                if (strokeWidth != 0) {
                    canvas.drawArc(new RectF(strokeWidth / 2, strokeWidth / 2, width + strokeWidth / 2 * 3, height + strokeWidth / 2 * 3), startAngle, sweepAngle, this.closure, this.strokePaint);
                }
                return;

            case 4:
                // The view's origin is moved to the upper-left end of the line, so the
                // line is drawn across its bounds in the matching direction.
                canvas.translate(strokeWidth / 2, strokeWidth / 2);
                // If x1 or y1 lies left of or above the view's position, the position is moved
                // onto it. The endpoints are then swapped so the line still joins the same two
                // points. An end on the position takes the moved branch, so later draws keep the
                // slope.
                if (x1 > x.value && y1 > y.value) {
                    // Both ends lie right of and below the position, so the line runs from the
                    // origin to the far corner; width and height are the absolute distances set in
                    // onValueChanged.
                    canvas.drawLine(0, 0, width, height, this.strokePaint);
                    return;
                } else if (x1 > x.value && y1 <= y.value) {
                    y.setValue(y1);
                    // The end lies above, so the line rises from the lower-left corner to the
                    // upper-right one.
                    canvas.drawLine(0, height, width, 0, this.strokePaint);
                    return;
                } else if (x1 <= x.value && y1 > y.value) {
                    x.setValue(x1);
                    // The end lies to the left, so the line runs from the upper-right corner down
                    // to the lower-left one.
                    canvas.drawLine(width, 0, 0, height, this.strokePaint);
                    return;
                } else {
                    x.setValue(x1);
                    y.setValue(y1);
                    canvas.drawLine(0, 0, width, height, this.strokePaint);
                    return;
                }

            default:
                return;
        }
    }

    public final void readStyleAttributes(XmlPullParser xmlPullParser) {
        // A stroke colour is applied at once, with no expression support.
        String strokeColor = xmlPullParser.getAttributeValue(null, "strokeColor");
        if (strokeColor != null) {
            this.strokePaint.setColor(Color.parseColor(resolveColor(strokeColor)));
        }
        String fillColor = xmlPullParser.getAttributeValue(null, "fillColor");
        if (fillColor != null) {
            // A fill containing '+' or '@' is an expression; StringExpression reports its value to
            // onResult with this object as listener.
            if (fillColor.contains("+") || fillColor.contains("@")) {
                new StringExpression(this.engine, fillColor, this);
            } else {
                this.fillPaint.setColor(Color.parseColor(resolveColor(fillColor)));
            }
        }
        // Weight is always registered, with a default of 0 when the attribute is absent, so
        // strokeWidth is always set through onValueChanged.
        new ExpressionEvaluator(this.engine, "weight", xmlPullParser.getAttributeValue(null, "weight"), 0.0f, this, true);
        String cap = xmlPullParser.getAttributeValue(null, "cap");
        if (cap != null) {
            String upperCase = cap.toUpperCase(Locale.US);
            try {
                // An unknown cap maps to null, valueOf then throws, and the exception is logged
                // with both caps left unchanged.
                this.strokePaint.setStrokeCap(Paint.Cap.valueOf(CAP_NAME_MAP.get(upperCase)));
                this.fillPaint.setStrokeCap(Paint.Cap.valueOf(CAP_NAME_MAP.get(upperCase)));
            } catch (Exception e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e.getMessage()));
            }
        }
        String dottedLine = xmlPullParser.getAttributeValue(null, "dottedLine");
        if (dottedLine != null) {
            try {
                // A value such as "10,5" gives 10 units drawn and 5 skipped. A non-number, or
                // fewer than two numbers, which DashPathEffect rejects, is logged and leaves the
                // stroke solid. Only the stroke is dashed.
                String[] split = dottedLine.split(",");
                float[] fArr = new float[split.length];
                for (int i = 0; i < split.length; i++) {
                    fArr[i] = Float.parseFloat(split[i]);
                }
                this.strokePaint.setPathEffect(new DashPathEffect(fArr, 0.0f));
            } catch (Exception e2) {
                Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e2.getMessage()));
            }
        }
        // "xfermode" takes precedence; "hybridMode" is read only when it is missing or empty.
        // drawWithLayer applies the result.
        this.hybridMode = xmlPullParser.getAttributeValue(null, "xfermode");
        if (this.hybridMode == null || this.hybridMode.isEmpty()) {
            this.hybridMode = xmlPullParser.getAttributeValue(null, "hybridMode");
        }
    }

    @Override
    public boolean loadFromXml(XmlPullParser xmlpParser, String str) {
        try {
            // Base attributes come first because width and height are copied from the base size
            // next.
            parseBaseAttributes(xmlpParser);
            width = super.width.value;
            height = super.height.value;
            readStyleAttributes(xmlpParser);
            parseShapeType(xmlpParser, str);
            Log.i("HWRender", Logger.getInstance().buildMessage("Geometry", "Type = " + shapeType));
            // Shapes other than rectangles and lines are centred on x, y: with x 100, width 40 and
            // stroke 2, the left edge is 100 - 20 - 2 = 78.
            if (!"Rectangle".equals(xmlpParser.getName()) && !"Line".equals(xmlpParser.getName())) {
                setTranslationX(x.value - width / 2 - strokeWidth);
                setTranslationY(y.value - height / 2 - strokeWidth);
            }
            // The view is made 2·strokeWidth larger than the shape, e.g. 40 wide with stroke 2
            // gives 44, matching the offsets in drawShape.
            setSize((int) (width + strokeWidth * 2), (int) (height + strokeWidth * 2));

            // After the base children are parsed, the tag the parser is on is checked; a gradient
            // element there is read until the end tag named by str.
            if (!parseChildren(xmlpParser, str)) {
                return false;
            }
            if ("FillGradient".equals(xmlpParser.getName())) {
                if (!parseGradient(xmlpParser, "FillGradient", str)) {
                    return false;
                }
            } else if ("StrokeGradient".equals(xmlpParser.getName()) && !parseGradient(xmlpParser, "StrokeGradient", str)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e.getMessage()));
            return false;
        }
    }

    public final void parseShapeType(XmlPullParser xmlPullParser, String str) {
        // Every kind except Ellipse is matched on str; Ellipse is matched on the parser's current
        // tag name.
        if ("Rectangle".equals(str)) {
            shapeType = 0;
            String attributeValue = xmlPullParser.getAttributeValue(null, "cornerRadius");
            if (attributeValue != null) {
                // Expects "rx,ry". A value without a comma makes split[1] throw, and loadFromXml
                // catches that and returns false.
                String[] split = attributeValue.split(",");
                new ExpressionEvaluator(this.engine, "cornerRadiusX", split[0], 0.0f, this, true);
                new ExpressionEvaluator(this.engine, "cornerRadiusY", split[1], 0.0f, this, true);
            }
        } else if ("Ellipse".equals(xmlPullParser.getName())) {
            shapeType = 1;
        } else if ("Circle".equals(str)) {
            shapeType = 2;
            // The radius arrives as key "r", which makes width and height 2·r.
            new ExpressionEvaluator(this.engine, "r", xmlPullParser.getAttributeValue(null, "r"), 0.0f, this, true);
        } else if ("Arc".equals(str)) {
            shapeType = 3;
            new ExpressionEvaluator(this.engine, "startAngle", xmlPullParser.getAttributeValue(null, "startAngle"), 0.0f, this, false);
            new ExpressionEvaluator(this.engine, "sweepAngle", xmlPullParser.getAttributeValue(null, "sweepAngle"), 0.0f, this, false);
            // parseBoolean yields false for a missing or non-"true" value, so an arc is unfilled
            // unless closure is set.
            this.closure = Boolean.parseBoolean(xmlPullParser.getAttributeValue(null, "closure"));
        } else if ("Line".equals(str)) {
            shapeType = 4;
            // The line's far end arrives as keys x1 and y1, which set width and height as
            // distances from the view's position.
            new ExpressionEvaluator(this.engine, "x1", xmlPullParser.getAttributeValue(null, "x1"), 0.0f, this, true);
            new ExpressionEvaluator(this.engine, "y1", xmlPullParser.getAttributeValue(null, "y1"), 0.0f, this, true);
        }
    }

    /**
     * Reads gradient children until the end tag named endTag. A nested gradient of the other kind
     * switches to that kind. Every other start tag is handed to parseGradientStops. Reaching the
     * end of the document returns false.
     */
    public final boolean parseGradient(XmlPullParser xmlPullParser, String kind, String endTag) {
        try {
            // Each switch of kind recurses with the same endTag and returns its result, so the
            // rest of the element is parsed under the new kind.
            for (int next = xmlPullParser.next(); next != XmlPullParser.END_DOCUMENT; next = xmlPullParser.next()) {
                if (next != XmlPullParser.START_TAG) {
                    if (next == XmlPullParser.END_TAG && xmlPullParser.getName().equals(endTag)) {
                        return true;
                    }
                } else if ("FillGradient".equals(xmlPullParser.getName()) && !"FillGradient".equals(kind)) {
                    return parseGradient(xmlPullParser, "FillGradient", endTag);
                } else if ("StrokeGradient".equals(xmlPullParser.getName()) && !"StrokeGradient".equals(kind)) {
                    return parseGradient(xmlPullParser, "StrokeGradient", endTag);
                } else if (!parseGradientStops(xmlPullParser, xmlPullParser.getName(), kind)) {
                    return false;
                }
            }
            return false;
        } catch (RuntimeException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e.getMessage()));
            return false;
        } catch (Exception e2) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e2.getMessage()));
            return false;
        }
    }

    public final boolean parseGradientStops(XmlPullParser xmlPullParser, String type, String kind) {
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<Float> positions = new ArrayList<>();
        // These keys are null, and onValueChanged ignores a null key, so the gradient geometry is
        // read once from .value and never updated. The radius defaults to 10 and the others to 0.
        gradientX = new ExpressionEvaluator(this.engine, null, xmlPullParser.getAttributeValue(null, "x"), 0.0f, this, true).value;
        gradientY = new ExpressionEvaluator(this.engine, null, xmlPullParser.getAttributeValue(null, "y"), 0.0f, this, true).value;
        gradientEndX = new ExpressionEvaluator(this.engine, null, xmlPullParser.getAttributeValue(null, "x1"), 0.0f, this, true).value;
        gradientEndY = new ExpressionEvaluator(this.engine, null, xmlPullParser.getAttributeValue(null, "y1"), 0.0f, this, true).value;
        gradientRadius = new ExpressionEvaluator(this.engine, null, xmlPullParser.getAttributeValue(null, "r"), 10.0f, this, true).value;

        tileMode = xmlPullParser.getAttributeValue(null, "tileMode");
        // A missing tileMode means CLAMP. Otherwise the word is upper-cased and mapped, e.g.
        // "loop" becomes REPEAT; an unmapped word leaves null.
        if (tileMode == null) {
            tileMode = "CLAMP";
        } else {
            tileMode = tileMode.toUpperCase(Locale.US);
            tileMode = CAP_NAME_MAP.get(tileMode);
        }
        try {
            // Collects GradientPoint elements until the end tag named by type (such as Linear),
            // which is also the type passed to applyGradient.
            for (int next = xmlPullParser.next(); next != XmlPullParser.END_DOCUMENT; next = xmlPullParser.next()) {
                if (next != XmlPullParser.START_TAG) {
                    if (next == XmlPullParser.END_TAG && xmlPullParser.getName().equals(type)) {
                        gradientColors = new int[colors.size()];
                        gradientStops = new float[positions.size()];
                        // Colours and positions pair by index, but a position, possibly null, is
                        // added for every point while a colour is added only when given. The
                        // pairing holds only when every point has a colour. A point without a
                        // position takes its evenly spaced one, i / (count - 1).
                        for (int i = 0; i < colors.size(); i++) {
                            gradientColors[i] = colors.get(i);
                            Float stop = positions.get(i);
                            // With three colours and no positions, the stops are 0, 0.5 and 1.
                            gradientStops[i] = stop != null ? stop : i / (float) (colors.size() - 1);
                        }

                        applyGradient(kind, type);
                        return true;
                    }
                } else if ("GradientPoint".equals(xmlPullParser.getName())) {
                    String color = xmlPullParser.getAttributeValue(null, "color");
                    if (color != null) {
                        // A point without a colour still adds a position below.
                        colors.add(Color.parseColor(resolveColor(color)));
                    }
                    String position = xmlPullParser.getAttributeValue(null, "position");
                    if (position == null) {
                        positions.add(null);
                    } else {
                        // The position is evaluated once, with a null key, so it does not track
                        // later changes.
                        positions.add(new ExpressionEvaluator(this.engine, null, position, 0.0f, this, false).value);
                    }
                }
            }
            return false;
        } catch (RuntimeException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e.getMessage()));
            // Rethrown, so parseGradient catches it, logs it again and returns false; other
            // exceptions, such as parser I/O errors, return false here.
            throw e;
        } catch (Exception e2) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Geometry", e2.getMessage()));
            return false;
        }
    }

    @Override
    public void onValueChanged(String key, float value) {
        // Gradient evaluators register with a null key, so their updates stop here.
        if (key == null) {
            return;
        }
        if ("cornerRadiusX".equals(key)) {
            cornerRadiusX = value;
        } else if ("cornerRadiusY".equals(key)) {
            cornerRadiusY = value;
        } else if ("r".equals(key)) {
            radius = value;
            // A radius of 30 makes the shape 60 by 60.
            width = radius*2;
            height = radius*2;
        } else if ("startAngle".equals(key)) {
            startAngle = value;
        } else if ("sweepAngle".equals(key)) {
            sweepAngle = value;
        } else if ("x1".equals(key)) {
            x1 = value;
            // x1 is truncated before the distance is taken: x1 = 150.7 and x = 100 give width 50.
            width = Math.abs(((int) x1) - x.value);
        } else if ("y1".equals(key)) {
            y1 = value;
            height = Math.abs(((int) y1) - y.value);
        }else if ("weight".equals(key)) {
            // The paint width and the offset field are set together, so drawShape's offsets match
            // the stroke actually drawn.
            strokePaint.setStrokeWidth(value);
            strokeWidth = value;
        } else super.onValueChanged(key, value);
    }
}
