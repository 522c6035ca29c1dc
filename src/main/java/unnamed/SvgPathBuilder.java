/*
 * Builds an Android Path from SVG-style path data and from short shape commands, and hands out
 * transformed copies of it. applyPathData walks command letters with their number strings. Each
 * string goes through parseNumbers, which turns relative coordinates into absolute ones using the
 * shared lastX/lastY and coordinateMode, and then to an add helper that appends segments to the
 * shared path field. applyPathData also tracks the current point and last control point for the
 * smooth-curve and arc helpers. parseShapeData replaces the path with a rectangle, circle, arc or
 * fixed curve. applyPathOp sets it to a combination of two paths looked up through context, and
 * getTransformedPath returns a transformed copy.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class SvgPathBuilder {
    /**
     * The one path every builder method writes into; applyPathData and each shape case of
     * parseShapeData reset it before drawing.
     */
    public Path path;
    /**
     * Source of the two operand paths for applyPathOp, looked up by name through its paths member.
     */
    public ViewEngine context;

    /**
     * The current point, the base for relative numbers. Each path data parse starts it at (0,0).
     */
    public Float lastX = 0.0f;
    public Float lastY = 0.0f;
    /**
     * 1 means absolute and 2 relative; applyPathData sets it per command from the letter's case,
     * and parseNumbers adds lastX/lastY only in mode 2.
     */
    public int coordinateMode = 1;
    /**
     * When both viewport sizes are positive, getTransformedPath pivots at (0,0) instead of at the
     * top-left of the path bounds.
     */
    public float viewportWidth = 0.0f;
    public float viewportHeight = 0.0f;

    // Converts SVG endpoint arc parameters into a center/angle arc and appends it to the path.
    public final void addSvgArc(ArrayList<Float> values, float startX, float startY) {
        float cx, cy;
        Matrix matrix = new Matrix();
        // Each arc takes seven numbers: rx, ry, x-axis rotation in degrees, large-arc flag, sweep
        // flag, end x, end y. A remainder of fewer than seven numbers is ignored.
        for (int i = 0; i < values.size() / 7; i++) {
            // Reduced modulo 360 and turned into radians, so 450 becomes 90 degrees, or π/2.
            // Java's % keeps the sign, so -90 stays -90.
            float rotationDegree = values.get(i * 7 + 2) % 360 / 360 * (float) (2.0 * Math.PI);
            float radiusX = values.get(i * 7);
            float radiusY = values.get(i * 7 + 1);
            float endX = values.get(i * 7 + 5);
            float endY = values.get(i * 7 + 6);

            float flagDraw = values.get(i * 7 + 3);
            float flagDir = values.get(i * 7 + 4);

            // The sign of a radius is dropped, so -5 acts as 5.
            if (radiusX < 0) radiusX = -radiusX;
            if (radiusY < 0) radiusY = -radiusY;

            float[] parameters;
            // An almost-zero radius cannot form an ellipse, so the empty parameter array selects
            // the straight-line case below.
            if (Math.abs(radiusX - 0) < 0.001 || Math.abs(radiusY - 0) < 0.001) {
                parameters = new float[]{};
            } else {
                float cosFi = (float) Math.cos(rotationDegree);
                float sinFi = (float) Math.sin(rotationDegree);

                float m0 = cosFi;
                float m1 = -sinFi;
                float m2 = sinFi;
                float m3 = cosFi;

                // Half the chord from end to start, and the chord midpoint, which later shifts the
                // computed center back into place.
                float hdx = (float) ((startX - endX) / 2);
                float hdy = (float) ((startY - endY) / 2);
                float mx = (float) ((startX + endX) / 2);
                float my = (float) ((startY + endY) / 2);

                // Rotates the half chord by minus the rotation angle, into the ellipse's own axes.
                float x1p = m0 * hdx + m2 * hdy;
                float y1p = m1 * hdx + m3 * hdy;

                // A value above 1 means the radii are too small to reach the end point. Scaling
                // both radii by its square root makes it 1; the loop repeats only to absorb float
                // rounding. Example: rx=ry=5 with x1p=10, y1p=0 gives 4, the radii become 10, and
                // the check becomes 1.
                float radiiCheck = x1p * x1p / (radiusX * radiusX) + y1p * y1p / (radiusY * radiusY);

                while (radiiCheck - 1 > 0.0001) {
                    radiusX *= (float) Math.sqrt(radiiCheck);
                    radiusY *= (float) Math.sqrt(radiiCheck);
                    radiiCheck = x1p * x1p / (radiusX * radiusX) + y1p * y1p / (radiusY * radiusY);
                }

                float rxry = radiusX * radiusY;
                float rxy1 = radiusX * y1p;
                float ryx1 = radiusY * x1p;

                // Zero only when x1p and y1p are both zero, that is, when the arc ends where it
                // starts; the empty result then draws nothing.
                float sumOfSquares = rxy1 * rxy1 + ryx1 * ryx1;

                if (Math.abs(sumOfSquares - 0) < 0.001) {
                    parameters = new float[]{};
                } else {
                    // Scale factor from the ellipse's own axes to the center offset. The absolute
                    // value keeps a tiny negative from rounding, after radii scaling, out of the
                    // square root.
                    float m = (float) Math.sqrt(Math.abs((rxry * rxry - sumOfSquares) / sumOfSquares));

                    // The center lies on the other side of the chord when the large-arc and sweep
                    // flags are equal.
                    if (Math.abs(flagDraw - flagDir) < 0.0001) m = -m;

                    float cxp = m * (radiusX * y1p) / radiusY;
                    float cyp = m * (-radiusY * x1p) / radiusX;

                    cx = m0 * cxp + m1 * cyp + mx;
                    cy = m2 * cxp + m3 * cyp + my;

                    // Start angle, measured from the x axis to the unit vector from the center
                    // toward the start point.
                    float theta1 = vectorAngle(1, 0, (x1p - cxp) / radiusX, (y1p - cyp) / radiusY);

                    float xe = -(x1p + cxp) / radiusX;
                    float ye = -(y1p + cyp) / radiusY;

                    // Sweep from the start vector to the end vector, brought into 0..2π. A zero
                    // sweep flag then subtracts a full turn, giving a negative sweep in the other
                    // direction.
                    float dTheta = vectorAngle((x1p - cxp) / radiusX, (y1p - cyp) / radiusY, xe, ye);
                    while (dTheta > (float) (2.0 * Math.PI)) dTheta -= (float) (2.0 * Math.PI);
                    while (dTheta < 0) dTheta += (float) (2.0 * Math.PI);

                    if (Math.abs(flagDir - 0) < 0.0001) dTheta -= (float) (2.0 * Math.PI);

                    // Angles are turned into degrees, which Path.arcTo expects.
                    theta1 = theta1 / (float) (2.0 * Math.PI) * 360.0f % 360.0f;
                    dTheta = dTheta / (float) (2.0 * Math.PI) * 360.0f % 360.0f;
                    parameters = new float[]{cx, cy, theta1, dTheta};
                }

            }
            if (parameters.length == 0) {
                // A zero radius gives a straight line. An arc that ends where it starts is dropped.
                if (startX != endX || startY != endY) this.path.lineTo(endX, endY);
            } else {
                // The rotation is applied around the arc center, in the original degree value. The
                // path is turned back first, so that arcTo joins the arc to the current point.
                matrix.setRotate(-values.get(i * 7 + 2), parameters[0], parameters[1]);
                this.path.transform(matrix);
                // The oval is the axis-aligned bounding box of the ellipse around the computed
                // center; false means no moveTo, so the arc joins the current point.
                this.path.arcTo(parameters[0] - radiusX, parameters[1] - radiusY, parameters[0] + radiusX, parameters[1] + radiusY, parameters[2], parameters[3], false);
                matrix.setRotate(values.get(i * 7 + 2), parameters[0], parameters[1]);
                // Rotating forward by the same angle around the same center restores the earlier
                // segments and puts the new arc at its rotation.
                this.path.transform(matrix);
            }

            // Each following arc in the same command starts at this arc's end point.
            startX = values.get(i * 7 + 5);
            startY = values.get(i * 7 + 6);

        }
    }

    /**
     * Signed angle in radians from u to v: the acos of the normalized dot product, negated when
     * the 2D cross product is negative, so the result lies in -π..π. Example: u=(1,0), v=(0,-1)
     * gives a dot of 0, so π/2; the cross is -1, so -π/2.
     */
    public final float vectorAngle(float ux, float uy, float vx, float vy) {
        float cos = (ux * vx + uy * vy) / (float) Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));

        float angle = (float) Math.acos(cos);

        if (ux * vy - uy * vx < 0)
            angle = -angle;
        return angle;
    }

    public final boolean applyPathOp(String cmd) {
        try {
            // Space-separated: part 1 is an operation name matched case-insensitively to a Path.Op
            // constant, and parts 2 and 3 are names of the two operand paths; the result replaces
            // this path.
            String[] parts = cmd.split(" ");
            String pathOp = parts[1];
            Path p1 = context.paths.get(parts[2]).path;
            Path p2 = context.paths.get(parts[3]).path;
            boolean res = true;
            try {
                // An unknown operation name makes valueOf throw, which is caught here and gives
                // false.
                path.op(p1, p2, Path.Op.valueOf(pathOp.toUpperCase(Locale.ENGLISH)));
            } catch (Exception e) {
                res = false;
                Log.w("HWRender", Logger.getInstance().buildMessage("PathUtil", e.getMessage()));
            }
            return res;
        } catch (Exception e) {
            // Too few parts, or a failed operand lookup, ends up here and also gives false.
            Log.w("HWRender", Logger.getInstance().buildMessage("PathUtil", e.getMessage()));
        }
        return false;
    }

    /**
     * Splits on commas and spaces. A '-' that is not an exponent's sign also starts a new number,
     * and so does a second '.', so "10-5" gives [10, -5], "1e-5" one number and ".5.5" [0.5, 0.5].
     * On a parse error the numbers read so far are kept. layout marks each number of one segment
     * of the command: 'x' or 'y' for a coordinate, any other character for a number that is never
     * offset (for example "xy" for L, "-----xy" for A, "x" for H).
     */
    public final ArrayList<Float> parseNumbers(String numStr, String layout) {
        float v;
        ArrayList<Float> numbers = new ArrayList<>();
        try {
            StringBuffer n = new StringBuffer();
            for (int i = 0; i < numStr.length(); i++) {
                char op = numStr.charAt(i);
                if (op == ',' || op == ' ') {
                    if (n.length() > 0) {
                        numbers.add(Float.parseFloat(n.toString()));
                        n.delete(0, n.length());
                    }
                } else {
                    // An empty buffer counts as following 'e', so a leading '-' does not flush an
                    // empty buffer into parseFloat.
                    char prev = n.length() > 0 ? n.charAt(n.length() - 1) : 'e';
                    if ((op == '-' && prev != 'e' && prev != 'E') || (op == '.' && n.indexOf(".") >= 0)) {
                        numbers.add(Float.parseFloat(n.toString()));
                        n.delete(0, n.length());
                    }
                    n.append(op);
                }
            }
            // The last number has no separator after it and is flushed here.
            if (n.length() > 0) {
                numbers.add(Float.parseFloat(n.toString()));
            }

        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("PathUtil", e.getMessage()));
        }
        // In relative mode, each segment's x and y are offset by lastX/lastY. The end point of each
        // whole segment becomes lastX/lastY, the base for the next segment and command.
        float x = lastX;
        float y = lastY;
        // x and y start at the old base, so a layout with only "x" (H) or only "y" (V) keeps the
        // other coordinate. Example: lastX=10, lastY=20, layout "xy", relative "5 5" gives 15 and
        // 25, and (15,25) becomes the new base.
        for (int i = 0; i < numbers.size(); i++) {
            v = numbers.get(i);
            if (layout.charAt(i % layout.length()) == 'x') {
                if (coordinateMode == 2) v += lastX;
                x = v;
            } else if (layout.charAt(i % layout.length()) == 'y') {
                if (coordinateMode == 2) v += lastY;
                y = v;
            }
            numbers.set(i, v);
            // The base moves only at the end of a full segment, so every coordinate of one segment
            // is offset from the same point, and a trailing partial segment leaves the base
            // unchanged.
            if (i % layout.length() == layout.length() - 1) {
                lastX = x;
                lastY = y;
            }
        }
        return numbers;
    }

    /**
     * values has one entry per instruction except Z, so shift counts the Z commands seen so far
     * and i - shift picks the matching string.
     */
    public final boolean applyPathData(ArrayList<Character> instructions, ArrayList<String> values) {

        try {
            path.reset();
            lastX = 0.0f;
            lastY = 0.0f;

            int shift = 0;

            // Absolute current point and last control point, which feed the smooth curves, H, V
            // and A.
            float oldX = 0.0f;
            float oldY = 0.0f;
            float oldHandlerX = 0.0f;
            float oldHandlerY = 0.0f;
            // The start of the current subpath, where Z takes the current point.
            float startX = 0.0f;
            float startY = 0.0f;

            for (int i = 0; i < instructions.size(); i++) {

                // A character outside both letter ranges keeps the previous mode.
                if ('a' <= instructions.get(i) && instructions.get(i) <= 'z')
                    coordinateMode = 2;
                else if ('A' <= instructions.get(i) && instructions.get(i) <= 'Z')
                    coordinateMode = 1;
                ArrayList<Float> numbers;
                // A letter without a case here still takes up its values entry, so it is skipped
                // along with its numbers.
                switch (instructions.get(i)) {
                    case 'M':
                    case 'm':
                        // The first pair starts the subpath that Z returns to; the last pair
                        // becomes the current point.
                        numbers = parseNumbers(values.get(i - shift), "xy");
                        addMoveTo(numbers);
                        startX = numbers.get(0);
                        startY = numbers.get(1);
                        oldX = numbers.get(numbers.size() - 2);
                        oldY = numbers.get(numbers.size() - 1);
                        break;
                    case 'C':
                    case 'c':
                        numbers = parseNumbers(values.get(i - shift), "xyxyxy");
                        addCubicTo(numbers);
                        oldX = numbers.get(numbers.size() - 2);
                        oldY = numbers.get(numbers.size() - 1);
                        // For C, the stored handle is the second control point of the last
                        // segment, which a following S reflects.
                        oldHandlerX = numbers.get(numbers.size() - 4);
                        oldHandlerY = numbers.get(numbers.size() - 3);
                        break;

                    case 'S':
                    case 's':
                        numbers = parseNumbers(values.get(i - shift), "xyxy");
                        // S and T read the previous letter at i - 1, so they expect not to be the
                        // first instruction.
                        addSmoothCubicTo(numbers, oldX, oldY, instructions.get(i - 1), oldHandlerX, oldHandlerY);
                        oldX = numbers.get(numbers.size() - 2);
                        oldY = numbers.get(numbers.size() - 1);
                        oldHandlerX = numbers.get(numbers.size() - 4);
                        oldHandlerY = numbers.get(numbers.size() - 3);
                        break;

                    case 'Q':
                    case 'q':
                        numbers = parseNumbers(values.get(i - shift), "xyxy");
                        addQuadTo(numbers);
                        oldX = numbers.get(numbers.size() - 2);
                        oldY = numbers.get(numbers.size() - 1);
                        oldHandlerX = numbers.get(numbers.size() - 4);
                        oldHandlerY = numbers.get(numbers.size() - 3);
                        break;

                    case 'T':
                    case 't':
                        numbers = parseNumbers(values.get(i - shift), "xy");
                        // The helper returns the current point and the reflected control point it
                        // used last, so a following T keeps the chain going.
                        float[] old = addSmoothQuadTo(numbers, oldX, oldY, instructions.get(i - 1), oldHandlerX, oldHandlerY);
                        oldX = old[0];
                        oldY = old[1];
                        oldHandlerX = old[2];
                        oldHandlerY = old[3];
                        break;

                    case 'H':
                    case 'h':
                        numbers = parseNumbers(values.get(i - shift), "x");
                        // Each x draws a horizontal line at the current y; V below does the same
                        // with y at the current x.
                        for (int j = 0; j < numbers.size(); j++) {
                            path.lineTo(numbers.get(j), oldY);
                        }
                        oldX = numbers.get(numbers.size() - 1);
                        break;

                    case 'V':
                    case 'v':
                        numbers = parseNumbers(values.get(i - shift), "y");

                        for (int j = 0; j < numbers.size(); j++) {
                            path.lineTo(oldX, numbers.get(j));
                        }
                        oldY = numbers.get(numbers.size() - 1);
                        break;

                    case 'A':
                    case 'a':
                        numbers = parseNumbers(values.get(i - shift), "-----xy");
                        // The arc starts at the current point; its numbers are already absolute,
                        // so no mode is passed on.
                        addSvgArc(numbers, oldX, oldY);
                        oldX = numbers.get(numbers.size() - 2);
                        oldY = numbers.get(numbers.size() - 1);
                        break;

                    case 'Z':
                    case 'z':
                        path.close();
                        // Setting lastX/lastY too makes relative commands after Z start from the
                        // subpath start.
                        lastX = oldX = startX;
                        lastY = oldY = startY;
                        shift++;
                        break;
                    case 'L':
                    case 'l':
                        numbers = parseNumbers(values.get(i - shift), "xy");
                        addLineTo(numbers);
                        oldX = numbers.get(numbers.size() - 2);
                        oldY = numbers.get(numbers.size() - 1);
                        break;
                }

            }
            return true;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("PathUtil", e.getMessage()));
        }

        return false;
    }

    /**
     * Returns a transformed copy and leaves this path unchanged. Scale, then rotation, both about
     * the pivot, then translation. Example: pivot (10,10), scale 2 maps (15,10) to (20,10), and
     * offsetX 5 then gives (25,10).
     */
    public Path getTransformedPath(float scaleX, float scaleY, float offsetX, float offsetY, float rotate) {

        Logger.getInstance().info("PathUtil", "GetPath: scaleX:" + scaleX + " scaleY:" + scaleY + " translateX:" + offsetX + " translateY:" + offsetY + "rotate:" + rotate);

        Path pathh = new Path();

        Matrix worldToTarget = new Matrix();

        RectF displayRectF = new RectF();
        if (viewportWidth > 0.0f && viewportHeight > 0) {
            displayRectF.set(0.0f, 0.0f, viewportWidth, viewportHeight);
        } else {
            // Without a viewport, only the top-left of the exact path bounds is used, as the
            // pivot.
            this.path.computeBounds(displayRectF, true);
        }

        pathh.set(this.path);

        worldToTarget.postScale(scaleX, scaleY, displayRectF.left, displayRectF.top);
        worldToTarget.postRotate(rotate, displayRectF.left, displayRectF.top);
        worldToTarget.postTranslate(offsetX, offsetY);

        pathh.transform(worldToTarget);

        return pathh;
    }

    public final void addCubicTo(ArrayList<Float> values) {
        // Six numbers per segment: first control point, second control point, end point; a
        // remainder of fewer than six is ignored.
        for (int i = 0; i < values.size() / 6; i++) {
            path.cubicTo(values.get(i * 6), values.get(i * 6 + 1), values.get(i * 6 + 2), values.get(i * 6 + 3), values.get(i * 6 + 4), values.get(i * 6 + 5));
        }
    }

    /**
     * After C or S (either case), the first control point is the previous second control point
     * reflected through the current point. For example, a point at (10,10) with a handle at (6,8)
     * gives (14,12). Otherwise it is the current point.
     */
    public final void addSmoothCubicTo(ArrayList<Float> values, float oldX, float oldY, char prevInstruction, float oldHandlerX, float oldHandlerY) {
        if (Character.toUpperCase(prevInstruction) != 'C' && Character.toUpperCase(prevInstruction) != 'S') {
            oldHandlerX = oldX;
            oldHandlerY = oldY;
        }
        for (int i = 0; i < values.size() / 4; i++) {
            path.cubicTo(2 * oldX - oldHandlerX, 2 * oldY - oldHandlerY, values.get(i * 4), values.get(i * 4 + 1), values.get(i * 4 + 2), values.get(i * 4 + 3));
            // The state advances per segment, so the next segment in the same command reflects
            // this segment's second control point.
            oldX = values.get(i * 4 + 2);
            oldY = values.get(i * 4 + 3);
            oldHandlerX = values.get(i * 4);
            oldHandlerY = values.get(i * 4 + 1);
        }
    }

    public final void addLineTo(ArrayList<Float> values) {
        // One line per x,y pair; an odd trailing number is ignored.
        for (int i = 0; i < values.size() / 2; i++) {
            path.lineTo(values.get(i * 2), values.get(i * 2 + 1));
        }
    }

    /**
     * Returns {x, y, handlerX, handlerY} so that the caller can continue the smooth chain. After Q
     * or T (either case), the control point is the previous one reflected through the current
     * point, and otherwise the current point, which makes the first segment straight.
     */
    public final float[] addSmoothQuadTo(ArrayList<Float> values, float oldX, float oldY, char prevCalled, float oldHandlerX, float oldHandlerY) {
        if (Character.toUpperCase(prevCalled) != 'Q' && Character.toUpperCase(prevCalled) != 'T') {
            oldHandlerX = oldX;
            oldHandlerY = oldY;
        }
        // Each segment reflects the last control point through the current point. Example: current
        // point (4,0) with control (2,2) gives (6,-2). When the handle equals the current point,
        // the reflection is the current point itself.
        for (int i = 0; i < values.size() / 2; i++) {
            oldHandlerX = 2 * oldX - oldHandlerX;
            oldHandlerY = 2 * oldY - oldHandlerY;
            path.quadTo(oldHandlerX, oldHandlerY, values.get(i * 2), values.get(i * 2 + 1));
            oldX = values.get(i * 2);
            oldY = values.get(i * 2 + 1);
        }
        return new float[]{oldX, oldY, oldHandlerX, oldHandlerY};
    }

    /**
     * The first pair starts a subpath and each further pair draws a line to it, as in SVG.
     */
    public final void addMoveTo(ArrayList<Float> values) {
        for (int i = 0; i < values.size() / 2; i++) {
            if (i == 0) path.moveTo(values.get(i * 2), values.get(i * 2 + 1));
            else path.lineTo(values.get(i * 2), values.get(i * 2 + 1));
        }
    }

    public final void addQuadTo(ArrayList<Float> values) {
        // Four numbers per segment: control point, then end point.
        for (int i = 0; i < values.size() / 4; i++) {
            path.quadTo(values.get(i * 4), values.get(i * 4 + 1), values.get(i * 4 + 2), values.get(i * 4 + 3));
        }
    }

    public final boolean parseShapeData(String cmd) {

        Integer shape = -1;

        // cmd needs at least three characters; a shorter one makes substring throw, and nothing in
        // this method catches it.
        String type = cmd.substring(0, 3);
        switch (type) {
            case "CIR":
                shape = 1;
                break;
            case "ARC":
                shape = 2;
                break;
            case "LOV":
                shape = 3;
                break;
            case "REC":
                shape = 0;
                break;
        }
        boolean res = true;
        switch (shape) {
            case 0:

                // Seven numbers from index 4: left, top, right, bottom, corner rx, corner ry, and
                // a direction flag where 0 means clockwise and any other value counter-clockwise.
                String rectArgs = cmd.substring(4);
                try {
                    // Layout "-" marks no number as a coordinate, so values are not offset and
                    // lastX/lastY stay as they were.
                    ArrayList<Float> rectVals = parseNumbers(rectArgs, "-");
                    // Reset comes before the numbers are read, so too few numbers leave an empty
                    // path and give false through the catch.
                    path.reset();
                    if (rectVals.get(6) == 0.0f) {
                        path.addRoundRect(rectVals.get(0), rectVals.get(1), rectVals.get(2), rectVals.get(3), rectVals.get(4), rectVals.get(5), Path.Direction.CW);
                    } else {
                        path.addRoundRect(rectVals.get(0), rectVals.get(1), rectVals.get(2), rectVals.get(3), rectVals.get(4), rectVals.get(5), Path.Direction.CCW);
                    }
                } catch (Exception e) {
                    res = false;
                    Log.w("HWRender", Logger.getInstance().buildMessage("PathUtil", e.getMessage()));
                }
                break;


            case 1:
                // Numbers from index 6: center x, center y, radius, and a direction flag read like
                // the rectangle's.
                String circleArgs = cmd.substring(6);
                try {
                    ArrayList<Float> cirVals = parseNumbers(circleArgs, "-");
                    path.reset();
                    if (cirVals.get(3) == 0.0f)
                        path.addCircle(cirVals.get(0), cirVals.get(1), cirVals.get(2), Path.Direction.CW);
                    else
                        path.addCircle(cirVals.get(0), cirVals.get(1), cirVals.get(2), Path.Direction.CCW);

                } catch (Exception e) {
                    res = false;
                    Log.w("HWRender", Logger.getInstance().buildMessage("PathUtil", e.getMessage()));
                }
                break;
            case 2:
                String arcArgs = cmd.substring(3);
                try {
                    ArrayList<Float> arcVals = parseNumbers(arcArgs, "-");
                    path.reset();
                    // Oval left, top, right, bottom, then start angle and sweep, both in degrees
                    // as Path.addArc takes them.
                    path.addArc(arcVals.get(0), arcVals.get(1), arcVals.get(2), arcVals.get(3), arcVals.get(4), arcVals.get(5));

                } catch (Exception e) {
                    res = false;
                    Log.w("HWRender", Logger.getInstance().buildMessage("PathUtil", e.getMessage()));
                }
                break;
            case 3:
                try {
                    // A fixed open shape of two cubic curves from (300,300) to (298,300); the rest
                    // of cmd is not read.
                    path.reset();
                    path.moveTo(300, 300);
                    path.cubicTo(105.34261f, 175.45715f, 260.41635f, 78.590485f, 300f, 175.45715f);
                    path.cubicTo(339.58032f, 78.590485f, 490.65738f, 175.45715f, 298f, 300f);
                } catch (Exception e) {
                    res = false;
                    Log.w("HWRender", Logger.getInstance().buildMessage("PathUtil", e.getMessage()));
                }
                break;
            default:
                // An unknown three-letter prefix leaves the path untouched.
                res = false;
                break;

        }
        return res;
    }

    public SvgPathBuilder(ViewEngine context) {
        this.context = context;
        // The path starts empty until one of the apply or parse methods fills it.
        this.path = new Path();
    }
}
