/*
 * Draws a bitmap through a deformable mesh and simulates water drops. Touches raise height values
 * on a grid of mesh points, and updateMesh displaces each raised point by a scale derived from its
 * height before redrawing. Mesh size and drop strength come from the xmesh, ymesh and torsion
 * evaluators, which are clamped on load, and later value changes rebuild the mesh arrays. Drops
 * post message 0 to drawHandler, and resume posts to resumeHandler after a random delay; pause and
 * stop clear both. An optional color tints each cell with an alpha taken from its height.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Array;
import java.security.SecureRandom;

import org.xmlpull.v1.XmlPullParser;

/**
 * 水滴
 */
public class WaterImage extends ImageLayerView
implements TouchListener, LifecycleListener, ExpressionEvaluator.ValueListener {

    public Handler drawHandler;
    public Handler resumeHandler;
    public Paint tintPaint;
    public float[] vertices;
    public float[] baseVertices;
    /**
     * Indexed [x][y] with one entry per mesh point, (xmesh+1) by (ymesh+1). addDrop writes it, and
     * draw and updateMesh read it.
     */
    public int[][] heights;
    public int[][] grid;
    public float density;
    public float dampingScale;
    public SecureRandom random;
    public long lastTouchTime;
    public boolean hasTint;
    public int tintRed;
    public int tintGreen;
    public int tintBlue;

    public ExpressionEvaluator xMesh; //网格数量
    public ExpressionEvaluator yMesh;
    public ExpressionEvaluator torsion; //扭曲系数

    public float cellWidth;
    public float cellHeight;
    public float halfWidth;//缩放中心
    public float halfHeight;

    public WaterImage(ViewEngine engine) {
        super(engine);
        tintPaint = new Paint();
        drawHandler = new WaterAnimator(this, engine.mainLooper);
        resumeHandler = new ShakeHandler(this, engine.mainLooper);
        density = engine.context.getResources().getDisplayMetrics().density;
        // For a height h, updateMesh uses scale = dampingScale / (dampingScale - h).
        dampingScale = density * 2400;
        random = new SecureRandom();
    }

    @Override
    public boolean loadFromXml(XmlPullParser parser, final String endTag) {
        String mColor = ThemeUtils.getColorAttribute(parser, "color");

        String xMeshStr = parser.getAttributeValue(null, "xmesh");
        String yMeshStr = parser.getAttributeValue(null, "ymesh");
        String torsionStr = parser.getAttributeValue(null, "torsion");
        
        // Defaults are 27 by 48 cells. Values below 1 revert to these defaults and values of 100
        // or more are capped at 100.
        xMesh = new ExpressionEvaluator(engine, "xmesh", xMeshStr, 27f, this, false);
        yMesh = new ExpressionEvaluator(engine, "ymesh", yMeshStr, 48f, this, false);

        //边界处理
        if(xMesh.value < 1){
            xMesh.setValue(27);
        }
        if(xMesh.value >= 100){
            xMesh.setValue(100);
        }
        if(yMesh.value < 1){
            yMesh.setValue(48);
        }
        if(yMesh.value >= 100){
            yMesh.setValue(100);
        }

        torsion = new ExpressionEvaluator(engine, "torsion", torsionStr, 2f, this, false);

        try {
            // A missing or empty color leaves tinting off. A color that fails to parse makes
            // loading return false.
            if (!TextUtils.isEmpty(mColor)) {
                hasTint = true;
                int color = Color.parseColor(mColor);
                tintRed = Color.red(color);
                tintGreen = Color.green(color);
                tintBlue = Color.blue(color);
            }
        } catch (Exception e) {
            return false;
        }

        // These run only after all three evaluators exist, since onValueChanged skips rebuilding
        // until then.
        clampTorsion();
        initMesh();
        engine.lifecycleListeners.add(this);

        return super.loadFromXml(parser, endTag);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Claims every point, so every touch reaches this view.
        return true;
    }

    @Override
    public void onTouchDown(float x, float y) {
        lastTouchTime = System.currentTimeMillis();
        // Pending resumeHandler messages are cancelled when a touch starts.
        resumeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * addDrop also resets lastTouchTime, so moves add at most one drop per 200 ms after the
     * previous drop or touch-down.
     */
    @Override
    public void onTouchMove(float x, float y) {
        //在低速设备上会卡顿，200ms只添加一个水滴
        if (System.currentTimeMillis() - lastTouchTime > 200) {
            LayerHost wp = (LayerHost)getParent();
            float pressure = wp.event.getPressure();
            // Pressure is capped at 0.7 and then mapped into 1 to 1.35. With torsion 2 and density
            // 3, a full press gives 1.35 * 120 = 162.
            if (pressure > 0.70) {
                pressure = 0.70f;
            }
            pressure = pressure / 2 + 1;
            pressure *= (torsion.value*20 * density);
            addDrop(x, y, (int)pressure);
        }
    }

    @Override
    public void onTouchUp(float x, float y) {
        LayerHost wp = (LayerHost)getParent();
        float pressure = wp.event.getPressure();
        // On release pressure is not capped, so pressure 1 gives 1.5 times the factor.
        pressure = pressure / 2 + 1;
        pressure *= (torsion.value*20 * density);
        addDrop(x, y, (int)pressure);
    }

    @Override
    public void checkLongTouch(float x, float y) {
    }

    @Override
    public void draw(Canvas canvas) {
        int xMeshCount = (int)xMesh.value;
        int yMeshCount = (int)yMesh.value;
        if (bitmapSource != null && bitmapSource.getBitmap() != null) {
            // vertices holds (xmesh+1)*(ymesh+1) x,y pairs, matching the counts passed here.
            canvas.drawBitmapMesh(bitmapSource.getBitmap(), xMeshCount, yMeshCount, vertices, 0, null, 0, null);
            if (hasTint) {
                // The loops skip index 0 and the last point in each direction, the same interior
                // points updateMesh moves.
                for (int i = 1; i < yMeshCount; i++) {
                    for (int j = 1; j < xMeshCount; j++) {
                        if (heights[j][i] > 0) {
                            // Shifting right by 6 divides by 64, so height 162 gives alpha 2.
                            int alpha = heights[j][i] >> 6;
                            tintPaint.setColor(Color.argb(alpha, tintRed, tintGreen, tintBlue));
                            float left = cellWidth * j;
                            float top = cellHeight * i;
                            float right = left + cellWidth;
                            float bottom = top + cellHeight;
                            canvas.drawRect(left, top, right, bottom, tintPaint);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onPause() {
        drawHandler.removeCallbacksAndMessages(null);
        resumeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        // Message 0 reaches resumeHandler after a random delay of up to 2 seconds.
        resumeHandler.sendEmptyMessageDelayed(0, (long)(random.nextFloat() * 2000));
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean needsRedraw() {
        return false;
    }

    @Override
    public void onDoubleTouch() {
    }

    @Override
    public void onStop() {
        drawHandler.removeCallbacksAndMessages(null);
        resumeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onValueChanged(String attr, float value) {
        // The base class sees every change first.
        super.onValueChanged(attr, value);

        if (attr == null) {
            return;
        }

        if ("torsion".equals(attr) && torsion != null) {
            clampTorsion();
        }

        // Once all evaluators exist, any non-null change rebuilds the mesh, which also discards
        // current heights.
        if (xMesh != null && yMesh != null && torsion != null) {
            initMesh();
            invalidate();
        }
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // On KitKat and below it returns false. Otherwise the alpha is clamped to 0..255 and
        // applied only to the tint paint.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            return false;
        }
        if(alpha < 0){
            alpha = 0;
        }
        if(alpha > 255){
            alpha = 255;
        }
        Logger.getInstance().info("WaterImage", "WaterImageElementView Alpha" + alpha);
        tintPaint.setAlpha(alpha);
        return true;
    }

    public final void initMesh() {
        int xMeshCount = (int)xMesh.value;
        int yMeshCount = (int)yMesh.value;
        int xPointCount = xMeshCount + 1;
        int yPointCount = yMeshCount + 1;

        // Two floats per point, so 27 by 48 cells need 28 * 49 * 2 = 2744.
        vertices = new float[xPointCount * yPointCount * 2];
        baseVertices = new float[xPointCount * yPointCount * 2];
        heights = (int[][])Array.newInstance(int.class, xPointCount, yPointCount);
        grid = (int[][])Array.newInstance(int.class, xPointCount, yPointCount);

        // screenHeight serves as the mesh width and screenWidth as its height.
        float width = engine.screenHeight;
        float height = engine.screenWidth;
        halfWidth = width / 2;
        halfHeight = height / 2;
        // For example, width 1080 with 27 cells gives cellWidth 40.
        cellWidth = width / xMeshCount;
        cellHeight = height / yMeshCount;

        int k = 0;
        for (int i = 0; i <= yMeshCount; i++) {
            float y = i * cellHeight;
            for (int j = 0; j <= xMeshCount; j++) {
                float x = j * cellWidth;
                // baseVertices keeps the rest position that updateMesh scales from or restores.
                vertices[k] = baseVertices[k] = x;
                k++;
                vertices[k] = baseVertices[k] = y;
                k++;
            }
        }
    }

    public final void clampTorsion() {
        // Keeps torsion in (0, 10]: non-positive values become 1 and values above 10 become 10.
        if (torsion.value <= 0) {
            torsion.setValue(1);
        } else if (torsion.value > 10) {
            torsion.setValue(10);
        }
    }

    public final void addDrop(float x, float y, int amount) {
        // Maps the touch to the mesh point at or before it, so x 85 with cellWidth 40 gives index
        // 2.
        int xIndex = (int) (x / cellWidth);
        int yIndex = (int) (y / cellHeight);
        if (xIndex < 0 || yIndex < 0 || xIndex >= heights.length || yIndex >= heights[0].length) {
            return;
        }

        // Sets the point and its eight neighbours to the same amount.
        heights[xIndex][yIndex] = amount;

        // At an edge, a neighbour index falls outside the array and throws. The writes that come
        // after it are skipped and the exception is only logged. For example, with xIndex 0 the
        // first three neighbours are set, then the write at xIndex - 1 throws.
        try {
            heights[xIndex + 1][yIndex] = amount;
            heights[xIndex][yIndex + 1] = amount;
            heights[xIndex + 1][yIndex + 1] = amount;

            heights[xIndex - 1][yIndex - 1] = amount;
            heights[xIndex][yIndex - 1] = amount;
            heights[xIndex + 1][yIndex - 1] = amount;
            heights[xIndex - 1][yIndex] = amount;
            heights[xIndex - 1][yIndex + 1] = amount;
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("WaterImage", e.getMessage()));
        }

        // Removing first keeps at most one pending message 0.
        drawHandler.removeMessages(0);
        drawHandler.sendEmptyMessage(0);
        lastTouchTime = System.currentTimeMillis();
    }

    public static void updateMesh(WaterImage wp) {
        int xMeshCount = (int)wp.xMesh.value;
        int yMeshCount = (int)wp.yMesh.value;
        for (int y = 1; y < yMeshCount; y++) {
            for (int x = 1; x < xMeshCount; x++) {
                // Points are stored row by row, so point (x, y) starts at ((xmesh+1)*y + x)*2.
                // With xmesh 27, point (1, 1) starts at 58.
                int index = ((xMeshCount + 1) * y + x) * 2;
                if (wp.heights[x][y] != 0) {
                    // With density 3, dampingScale is 7200, so height 162 gives 7200 / 7038, about
                    // 1.023.
                    float scale = wp.dampingScale / (wp.dampingScale - wp.heights[x][y]);
                    wp.vertices[index] = Util.scaleOffset(wp.baseVertices[index], wp.halfWidth, scale, wp.halfWidth);
                    index++;
                    wp.vertices[index] = Util.scaleOffset(wp.baseVertices[index], wp.halfHeight, scale, wp.halfHeight);
                } else {
                    // Points with zero height return to their rest position.
                    wp.vertices[index] = wp.baseVertices[index];
                    index++;
                    wp.vertices[index] = wp.baseVertices[index];
                }
            }
        }

        wp.invalidate();
    }

    // 供水波动画和随机触摸处理器访问的方法
    public static void dropAt(WaterImage wp, float x, float y, int amount) {
        wp.addDrop(x, y, amount);
    }

    /**
     * Replacement arrays must keep the (xmesh+1) by (ymesh+1) shape, since draw, addDrop and
     * updateMesh index them by the mesh counts.
     */
    public static int[][] setGrid(WaterImage wp, int[][] grid) {
        wp.grid = grid;
        return grid;
    }

    public static ExpressionEvaluator getXMesh(WaterImage wp) {
        return wp.xMesh;
    }

    public static int[][] setHeights(WaterImage wp, int[][] heights) {
        wp.heights = heights;
        return heights;
    }

    public static ExpressionEvaluator getYMesh(WaterImage wp) {
        return wp.yMesh;
    }

    public static int[][] getGrid(WaterImage wp) {
        return wp.grid;
    }

    public static int[][] getHeights(WaterImage wp) {
        return wp.heights;
    }

    public static SecureRandom getRandom(WaterImage wp) {
        return wp.random;
    }

    public static Handler getResumeHandler(WaterImage wp) {
        return wp.resumeHandler;
    }

    public static float getDensity(WaterImage wp) {
        return wp.density;
    }

}
