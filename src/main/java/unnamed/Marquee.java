/*
 * Draws a stroked rounded rectangle whose sweep-gradient stroke rotates about the path center,
 * giving a running-light border. Attributes from XML are bound through expression evaluators that
 * report to onValueChanged, which stores the run state, rotation step, gradient split and redraw
 * interval, and rebuilds the path when the stroke weight changes. While state is 1, each draw
 * rotates the gradient matrix and schedules the next draw after showTime milliseconds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class Marquee extends ElementView implements ExpressionEvaluator.ValueListener {

    public float deltaAngle ; //纹理旋转流动速度
    public float state ; // 1:跑动, otherwise:熄灭
    public float marqueePos ; //渐变变化左右区域比例
    public int showTime ;   //流动光效刷新间隔
    public Matrix matrix ;
    public SweepGradient sweepGradient ; //扫描渐变
    public float centerX, centerY;
    public String color;
    public String marqueeColor;
    public Paint paint = new Paint();
    public RectF bounds = new RectF();

    public Marquee(ViewEngine engine) {
        super(engine);
    }

    @Override
    public boolean loadFromXml(XmlPullParser parser, final String endTag) {
        try {
            parseBaseAttributes(parser);

            Log.i("HWRender", Logger.getInstance().buildMessage("Marquee", "Pathname:" + pathName));

            String stateStr = parser.getAttributeValue(null, "state");
            // Each evaluator gets an attribute key, the XML text, a default (here 1) and this view
            // as listener. The key "showtime" is lowercase, matching the branch in onValueChanged.
            new ExpressionEvaluator(engine, "state", stateStr, 1f, this, false);
            String showTimeStr = parser.getAttributeValue(null, "showTime");
            new ExpressionEvaluator(engine, "showtime", showTimeStr, 20f, this, false);
            String deltaAngle = parser.getAttributeValue(null, "deltaAngle");
            new ExpressionEvaluator(engine, "deltaAngle", deltaAngle, 10f, this, false);
            color = parser.getAttributeValue(null, "color");
            color = resolveColor(color);
            marqueeColor = parser.getAttributeValue(null, "marqueeColor");
            marqueeColor = resolveColor(marqueeColor);
            String marqueePos = parser.getAttributeValue(null, "marqueePos");
            new ExpressionEvaluator(engine, "marqueePos", marqueePos, 0.3f, this, false);

            //初始化Path和线宽
            path = new Path();
            String weightStr = parser.getAttributeValue(null, "weight");
            // The path is created just before this because the weight branch of onValueChanged
            // resets and refills it.
            new ExpressionEvaluator(engine, "weight", weightStr, 15f, this, true);
            // Bounds and center are taken from the path as it stands now and are not recomputed
            // when the weight changes later.
            path.computeBounds(bounds,true);
            centerX = (bounds.left+bounds.right)/2;
            centerY = (bounds.top+bounds.bottom)/2;

            // initShader reads color, marqueeColor, marqueePos and the center, so it runs after
            // they are set.
            initShader();
            // screenHeight is passed first and screenWidth second, the same order the weight
            // branch uses for the rectangle's right and bottom.
            setSize(engine.screenHeight, engine.screenWidth);

            int type;
            // Skips the rest of the element up to its matching end tag. Reaching the end of the
            // document first returns false.
            while ((type = parser.next()) != XmlPullParser.END_TAG || !endTag.equals(parser.getName())) {
                if (type == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
            }

            return true;
        } catch (RuntimeException e) {
            // Any exception during loading is logged, and the method then returns false.
            Log.w("HWRender", Logger.getInstance().buildMessage("Marquee", e.getMessage()));
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Marquee", e.getMessage()));
        }
        return false;
    }

    @Override
    public void onValueChanged(String attr, float value) {
        if (attr == null) {
            return;
        }

        if ("state".equals(attr)) {
            // The value is truncated, so 1.7 becomes 1 and keeps the marquee running, while 0.9
            // becomes 0 and stops it.
            state = (int)value;
            invalidate();
        }
        else if("weight".equals(attr)){
            paint.setStrokeWidth(value);
            path.reset();
            // The rectangle is inset by half the stroke. For example, value 15 with scale 2 gives
            // left and top 15, and right becomes screenHeight minus 7.5, truncated.
            RectF temp = new RectF((int)(engine.scale*value/2), (int)(engine.scale*value/2), (int)(engine.screenHeight-value/2) , (int)(engine.screenWidth-value/2));
            // Corners use a fixed radius of 20.
            path.addRoundRect(temp, 20, 20, Path.Direction.CW);
            path.close();
        }
        else if("deltaAngle".equals(attr)){
            deltaAngle = value;
        }else if("marqueePos".equals(attr)){
            marqueePos = value;
        }else if("showtime".equals(attr)){
            showTime = (int)value;
        }else{
            // Any other attribute is handled by the base class.
            super.onValueChanged(attr, value);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        //绘制流动光效
        canvas.drawPath(path, paint);
        // The path is already drawn above this check, so with state not 1 the border stays visible
        // with a frozen gradient. Only the rotation and the rescheduling stop.
        if (state != 1) {
            //非1，停止绘制
            return ;
        }
        if(matrix!=null&&sweepGradient!=null) {
            // postRotate accumulates on the same matrix, so the angle grows by deltaAngle each
            // frame. With the defaults of 10 degrees and 20 ms, one full turn takes 36 frames,
            // about 720 ms.
            matrix.postRotate(deltaAngle, centerX, centerY); // 旋转, delta为每次刷新旋转的角度
            sweepGradient.setLocalMatrix(matrix);
        }
        // Scheduling the next draw from inside draw keeps the animation loop running.
        postInvalidateDelayed(showTime);
    }

    public void initShader() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 扫描渐变
        int colors[] = {
                Color.parseColor(color), Color.parseColor(marqueeColor),Color.parseColor(color)
        };
        // The highlight color sits at marqueePos around the sweep, so the default 0.3 places it
        // 108 degrees in. The base color at both ends makes the seam blend.
        float pos[] = new float[]{
                0, marqueePos, 1
        };
        sweepGradient = new SweepGradient(centerX, centerY, colors, pos);
        paint.setShader(sweepGradient);
        // The matrix starts as identity. draw skips the rotation until this has run.
        matrix = new Matrix();
    }
}
