/*
 * Shows a series of page images as a page-curl flip book on a TextureView, drawn with OpenGL ES 3
 * on its own render thread. parse reads the page list and back colour and decodes the first front
 * bitmap and the bitmap beneath it. Once the surface exists, RenderThread sets up EGL, calls
 * PageRenderer.initRender to build the mesh, shaders and textures, then redraws about every 16 ms
 * until the surface is destroyed. Touches in the bottom-right corner feed normalised finger
 * offsets to PageRenderer, whose vertex shader folds the page so its corner follows the finger; a
 * release either resets the page or queues a flip through a handler on the main looper. The UI and
 * render threads share the AtomicBoolean flags and plain fields such as the offsets and viewport
 * size, and page turns and texture uploads run on the render thread because they need its current
 * EGL context.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;

public class FlipBookView extends TextureView implements TextureView.SurfaceTextureListener, StringExpression.ResultListener, LifecycleListener, ExpressionEvaluator.ValueListener, TouchListener {

    //ViewEngine
    public ViewEngine config;

    //RenderThread
    public RenderThread mRenderThread = null;
    /**
     * Created once in the constructor and passed to every RenderThread, so the page index, bitmaps
     * and offsets survive when the surface is destroyed and recreated; initRender rebuilds the GL
     * objects in each new context.
     */
    public PageRenderer mRenderer;
    /**
     * Run flag for the render loop: the loop keeps drawing while it is true, and
     * onSurfaceTextureDestroyed sets it false to end the loop and release EGL.
     */
    public AtomicBoolean mPause;
    /**
     * Set on the UI thread when a touch lands while a flip is still pending; the render loop
     * checks it after each swap, calls flipToNext on its own GL thread and then clears it.
     */
    public AtomicBoolean mFlipRequested;
    /**
     * Set by setPageBitmap; tells the render loop to copy pageBitmaps into the existing textures
     * on the next frame.
     */
    public AtomicBoolean mBitmapUpdated;

    //事件
    public float mTouchX;
    /**
     * Last touch position, kept so ACTION_MOVE can tell whether the finger moved left or up since
     * the previous event.
     */
    public float mTouchY;
    /**
     * True when the latest drag step did not move right or down; on release it selects a page turn
     * instead of a reset.
     */
    public boolean mCornerTouch = false;
    /**
     * True only for a gesture that began in the bottom-right quarter while pages remain; it gates
     * offset updates and the reset on release.
     */
    public boolean mIsDragEnabled = false;

    /**
     * Front page shown first, relative to config.viewPath; flipToNext detaches its scene renderer
     * on the first turn.
     */
    public String defaultPage;
    /**
     * Colour string for the folded-over back of a page, already passed through resolveTemplate and
     * later parsed by parseColor.
     */
    public String backPage;
    /**
     * Pages turned to in order; empty when the pages attribute is missing or empty.
     */
    public String[] displayPages;

    /**
     * Holds the GL state of the curl: a grid mesh for the front page, a flat quad for the page
     * beneath, two shader programs, two textures and the finger offsets. initRender, createTexture
     * and flipToNext make GL calls and need the render thread's current context, while setOffset
     * and the request methods are called from the UI thread.
     */
    public class PageRenderer implements RenderCallback {
        /**
         * Same array as displayPages; currentPage indexes it.
         */
        public String[] pagePaths;
        /**
         * Message codes for handler; setOffset drops queued messages of both kinds while a finger
         * drags.
         */
        private final static int OFFSET = 0x00;
        private final static int PAGE_FLIP = 0x01;

        /**
         * Orthographic matrix built by setViewport and used as u_ModelMatrix by both programs.
         */
        public float[] projectionMatrix = new float[16];
        public int pageProgram;
        public int backProgram;

        //顶点和纹理变量
        public FloatBuffer positionBuffer;
        public FloatBuffer texCoordBuffer;
        public ShortBuffer indexBuffer;
        public float[] positions;
        public float[] texCoords;
        public short[] indices;

        public FloatBuffer backVertexBuffer;
        public FloatBuffer backTexBuffer;
        public ShortBuffer backIndexBuffer;

        /**
         * Uniform locations found once in initRender and reused by the render loop on every frame.
         */
        public int offsetXLocation;
        public int offsetYLocation;
        public int rightBottomYLocation;
        public int modelMatrixLocation;
        public int backModelMatrixLocation;

        /**
         * GL names of the front page texture and the texture of the page beneath; 0 when creation
         * failed.
         */
        public int frontTexture;
        public int backTexture;
        /**
         * Slot 0 is the front page, slot 1 the page beneath; filled by parse, flipToNext and
         * setPageBitmap, and read when textures are created or updated.
         */
        public Bitmap[] pageBitmaps;
        /**
         * Four floats from parseColor, sent as the backColor uniform; the page fragment shader
         * reads them in the order y, z, w, x.
         */
        public float[] backColor;
        public int backColorLocation;

        /**
         * Index into pagePaths of the next page to become the front; it rises up to
         * pagePaths.length, after which setOffset returns early and new drags are refused.
         */
        public int currentPage = 0;

        public int viewWidth;
        public int viewHeight;

        /**
         * True from requestFlipToNext until flipToNext finishes; a touch in that window turns the
         * queued flip into an immediate one.
         */
        public AtomicBoolean flipPending = new AtomicBoolean();
        /**
         * PageFlipHandler bound to config.mainLooper, receiving the OFFSET and PAGE_FLIP messages.
         */
        public Handler handler;
        /**
         * Finger position as fractions of the touch area, read each frame as x_offset and
         * y_offset; (1, 1) is the bottom-right corner, the resting position flipToNext restores.
         */
        public float offsetX = 1.0f;
        public float offsetY = 1.0f;

        /**
         * Quad for the page beneath at z -1.1, just behind the mesh plane at -1, so with the depth
         * test the front page covers it except where the page has folded away. Its y extent
         * matches the mesh, e.g. 1080 by 1920 gives ±0.5625.
         */
        public float[] backVertices = {
                1.0f, (float) config.screenWidth / config.screenHeight, -1.1f,
                -1.0f, (float) config.screenWidth / config.screenHeight, -1.1f,
                -1.0f, -(float) config.screenWidth / config.screenHeight, -1.1f,
                1.0f, -(float) config.screenWidth / config.screenHeight, -1.1f
        };
        /**
         * v is 0 at the top vertices and 1 at the bottom ones, matching bitmap row order as
         * uploaded by texImage2D.
         */
        public final float[] backTexCoords = {
                1.0f, 0.0f,
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };

        /**
         * Two triangles, 0-1-2 and 0-2-3, covering the quad.
         */
        public final short[] backIndices = {
                0, 1, 2,
                0, 2, 3
        };


        public FlipBookView flipBookView = FlipBookView.this;

        /**
         * config.mainLooper must be set; both bitmap slots stay empty until parse fills them.
         */
        public PageRenderer() {
            pageBitmaps = new Bitmap[2];
            flipPending.set(false);
            handler = new PageFlipHandler(this, config.mainLooper);
        }

        //开始渲染
        public void initRender() {
            Logger.getInstance().info("FlipBook", "GLRenderImpl initRender");
            Logger.getInstance().info("FlipBook", "GLRenderImpl setupProgram");
            Logger.getInstance().info("FlipBook", "GLRenderImpl setupBuffer");
            //初始化顶点和纹理坐标
            int gridWidth = 70;
            // Rows scale with the screen ratio using integer division, e.g. 1080 by 1920 gives 70
            // * 1080 / 1920 = 39 rows, 2730 vertices and 69 * 38 * 6 = 15732 indices. Vertex
            // numbers are cast to short, so gridWidth * gridHeight must stay below 32768.
            int gridHeight = 70 * config.screenWidth / config.screenHeight;

            // Vertex (i, j) is stored at i * gridHeight + j, column after column, with three
            // position floats and two texture floats each.
            positions = new float[3 * gridWidth * gridHeight];
            texCoords = new float[2 * gridWidth * gridHeight];
            indices = new short[(gridWidth - 1) * (gridHeight - 1) * 6];

            for (int i = 0; i < gridWidth; i++) {
                for (int j = 0; j < gridHeight; j++) {
                    // x spans -1 to 1 across columns; y spans -1 to 1 and is then scaled to
                    // ±screenWidth/screenHeight; z is fixed at -1 so the shader can lift curled
                    // vertices toward the viewer.
                    positions[3 * (i * gridHeight + j)] = (float) 2 * i / (gridWidth - 1) - 1.0f;
                    positions[3 * (i * gridHeight + j) + 1] = (float) 2 * j / (gridHeight - 1) - 1.0f;
                    positions[3 * (i * gridHeight + j) + 1] *= (float) (config.screenWidth) / config.screenHeight;
                    positions[3 * (i * gridHeight + j) + 2] = -1.0f;

                    // u follows the column; v is inverted so row 0, at the bottom of the mesh,
                    // samples the bottom of the bitmap.
                    texCoords[2 * (i * gridHeight + j)] = (float) i / (gridWidth - 1);
                    texCoords[2 * (i * gridHeight + j) + 1] = 1.0f - (float) j / (gridHeight - 1);
                }
            }

            // Cell i spans columns x and x + 1 and rows y and y + 1; with 39 rows, cell 40 is x =
            // 1, y = 2, whose corners are vertices 41, 42, 80 and 81.
            for (int i = 0; i < (gridWidth - 1) * (gridHeight - 1); i++) {
                int x = i / (gridHeight - 1);
                int y = i % (gridHeight - 1);

                short topLeft = (short) (x * gridHeight + y);
                short topRight = (short) (topLeft + 1);
                short bottomLeft = (short) ((x + 1) * gridHeight + y);
                short bottomRight = (short) (bottomLeft + 1);

                // Two triangles per cell; face culling is disabled in this method, so triangles
                // whose winding flips when the shader mirrors them are still drawn.
                indices[i * 6] = topRight;
                indices[i * 6 + 1] = topLeft;
                indices[i * 6 + 2] = bottomLeft;
                indices[i * 6 + 3] = topRight;
                indices[i * 6 + 4] = bottomLeft;
                indices[i * 6 + 5] = bottomRight;
            }

            // Direct buffers in native byte order, as the GLES bindings read client-side vertex
            // and index data from them; position is reset to 0 because drawing reads from the
            // buffer's current position.
            ByteBuffer bb = ByteBuffer.allocateDirect(positions.length * 4);
            bb.order(ByteOrder.nativeOrder());
            positionBuffer = bb.asFloatBuffer();
            positionBuffer.put(positions);
            positionBuffer.position(0);

            bb = ByteBuffer.allocateDirect(texCoords.length * 4);
            bb.order(ByteOrder.nativeOrder());
            texCoordBuffer = bb.asFloatBuffer();
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);

            ByteBuffer ib = ByteBuffer.allocateDirect(indices.length * 2);
            ib.order(ByteOrder.nativeOrder());
            indexBuffer = ib.asShortBuffer();
            indexBuffer.put(indices);
            indexBuffer.position(0);

            ByteBuffer bb1 = ByteBuffer.allocateDirect(backVertices.length * 4);
            bb1.order(ByteOrder.nativeOrder());
            backVertexBuffer = bb1.asFloatBuffer();
            backVertexBuffer.put(backVertices);
            backVertexBuffer.position(0);

            bb1 = ByteBuffer.allocateDirect(backTexCoords.length * 4);
            bb1.order(ByteOrder.nativeOrder());
            backTexBuffer = bb1.asFloatBuffer();
            backTexBuffer.put(backTexCoords);
            backTexBuffer.position(0);

            ByteBuffer ib1 = ByteBuffer.allocateDirect(backIndices.length * 2);
            ib1.order(ByteOrder.nativeOrder());
            backIndexBuffer = ib1.asShortBuffer();
            backIndexBuffer.put(backIndices);
            backIndexBuffer.position(0);

            //编译shader代码
            final String pageVertexShader =
                    "#version 300 es\n" +
                            "layout (location = 0) in vec4 vPosition;\n" +
                            "layout (location = 1) in vec2 aTextureCoord;\n" +
                            "\n" +
                            "uniform float x_offset;\n" +
                            "uniform float y_offset;\n" +
                            "uniform float right_bottom_point_y;" +
                            "out vec2 vTexCoord;\n" +
                            "\n" +
                            "uniform mat4 u_ModelMatrix;\n" +
                            "out float isShadow;\n" +
                            "out float isBack;\n" +
                            "const float PI = 3.1415926;\n" +
                            "\n" +
                            "void main() {\n" +
                            "    isShadow = 0.0;\n" +
                            "    isBack = 0.0;\n" +
                            "    float x;\n" +
                            "    float y;\n" +
                            "    float z;\n" +
                            "    float m = 1.0;\n" +
                            "    float n = right_bottom_point_y;\n" +
                            "    // 弯曲半径\n" +
                            "    float bending_r = 0.15;\n" +
                            "\n" +
                            "    // 手指移动坐标(顶点坐标系)\n" +
                            "    // 以下坐标统一顶点坐标系\n" +
                            "    float x_offset_vec = 2.0*x_offset -1.0;\n" +
                            "    float y_offset_vec = -right_bottom_point_y-2.0*y_offset*(-right_bottom_point_y);\n" +
                            "\n" +
                            "    // y=kx+b 折叠线\n" +
                            "    float k = (x_offset_vec - m)/(n-y_offset_vec);\n" +
                            "    float b = ((n+y_offset_vec)*(n-y_offset_vec) + (m+x_offset_vec)*(m-x_offset_vec))/(2.0 * (n-y_offset_vec));\n" +
                            "\n" +
                            "    float space = PI * bending_r / (cos(atan(k)) * 2.0);\n" +
                            "\n" +
                            "    if(vPosition.y <= k * vPosition.x + b){\n" +
                            "        isBack = 1.0;\n" +
                            "    }    // 当顶点处在需被翻折至上层区域\n" +
                            "    if (vPosition.y <= k * vPosition.x + b - space){\n" +
                            "        x = (2.0*vPosition.y-2.0*b-vPosition.x*k + vPosition.x/k)/(k+1.0/k);\n" +
                            "        y = (2.0*vPosition.x*k + vPosition.y*k*k +2.0*b - vPosition.y)/(1.0+k*k);\n" +
                            "        z = bending_r * 2.0 + vPosition.z;\n" +
                            "\n" +
                            "    } else\n" +
                            "    // 当顶点处在弯曲区域\n" +
                            "    if (vPosition.y > k * vPosition.x + b - space && vPosition.y < vPosition.x * k + b + space){\n" +
                            "        float bending_length = abs(k * vPosition.x - vPosition.y + b + space)/sqrt(k * k + 1.0);\n" +
                            "        float after_bending_length = sin(bending_length/bending_r) * bending_r;\n" +
                            "\n" +
                            "        x = vPosition.x - (cos(atan(-1.0/k)) * (bending_length - after_bending_length));\n" +
                            "        y = vPosition.y - (sin(atan(-1.0/k)) * (bending_length - after_bending_length));\n" +
                            "        z = (1.0-cos(bending_length/bending_r)) * bending_r + vPosition.z;\n" +
                            "\n" +
                            "    }\n" +
                            "    // 当顶点处在不动区域\n" +
                            "    else {\n" +
                            "        x = vPosition.x;\n" +
                            "        y = vPosition.y;\n" +
                            "        z = vPosition.z;\n" +
                            "    }\n" +
                            "    vec3 finalPosition = vec3(x, y, z);\n" +
                            "    gl_Position  = u_ModelMatrix * vec4(finalPosition, vPosition.w);\n" +
                            "    vTexCoord = aTextureCoord;\n" +
                            "}";

            // Fragments with isBack 0 show the page texture; the others take the solid back
            // colour, reordered to (y, z, w, x) so the {alpha, r, g, b} array parseColor builds
            // for #RRGGBB comes out as r, g, b, alpha.
            final String pageFragmentShader = "#version 300 es\n" +
                    "precision mediump float;\n" +
                    "uniform sampler2D uTextureUnit;\n" +
                    "\n" +
                    "//传入滤镜数据\n" +
                    "in vec2 vTexCoord;\n" +
                    "in vec3 ambient;\n" +
                    "in vec3 diffuse;\n" +
                    "in vec3 specular;\n" +
                    "in float isShadow;\n" +
                    "in float isBack;" +
                    "uniform vec4 backColor;\n" +
                    "//输出\n" +
                    "out vec4 vFragColor;\n" +
                    "void main() {\n" +
                    "    vec4 vTextureColor = texture(uTextureUnit, vTexCoord);\n" +
                    "    if (isBack == 0.0){\n" +
                    "        vFragColor = vTextureColor;\n" +
                    "    } else {\n" +
                    "        vFragColor = vec4(backColor.y,backColor.z,backColor.w,backColor.x);\n" +
                    "    }" +
                    "}";

            // Plain textured quad: the vertex is only multiplied by the projection, with no
            // folding.
            final String backVertexShader =
                    "#version 300 es\n" +
                            "layout (location = 0) in vec4 vPosition;\n" +
                            "layout (location = 1) in vec2 aTextureCoord;\n" +
                            "out vec2 vTexCoord;\n" +
                            "uniform mat4 u_ModelMatrix;\n" +
                            "void main() {\n" +
                            "    gl_Position  = u_ModelMatrix * vPosition;\n" +
                            "    vTexCoord = aTextureCoord;\n" +
                            "}";
            final String backFragmentShader = "#version 300 es\n" +
                    "precision mediump float;\n" +
                    "uniform sampler2D uTextureUnit;\n" +
                    "\n" +
                    "//传入滤镜数据\n" +
                    "in vec2 vTexCoord;\n" +
                    "\n" +
                    "//输出\n" +
                    "out vec4 vFragColor;\n" +
                    "void main() {\n" +
                    "     vec4 vTextureColor = texture(uTextureUnit,vTexCoord);\n" +
                    "     vFragColor = vTextureColor;\n" +
                    "}";

            // The page vertex shader folds the mesh along the perpendicular bisector of the corner
            // (m, n) = (1, right_bottom_point_y) and the finger point, so the corner lands under
            // the finger. Vertices on or below that line get isBack = 1; those lower than the line
            // by more than space are mirrored across it and raised 2 * 0.15 in z; those within
            // space of the line wrap around a cylinder of radius 0.15; the rest stay put.
            int vShader = loadShader(GLES30.GL_VERTEX_SHADER, pageVertexShader);
            int fShader = loadShader(GLES30.GL_FRAGMENT_SHADER, pageFragmentShader);
            // loadShader and linkProgram return 0 after logging a failure; initRender carries on
            // with whatever they return.
            pageProgram = linkProgram(vShader, fShader);
            int vShader1 = loadShader(GLES30.GL_VERTEX_SHADER, backVertexShader);
            int fShader1 = loadShader(GLES30.GL_FRAGMENT_SHADER, backFragmentShader);
            backProgram = linkProgram(vShader1, fShader1);

            //生成纹理
            frontTexture = createTexture(pageBitmaps[0]);
            // Both textures are built from the bitmaps parse or flipToNext left in pageBitmaps; a
            // null slot gives texture 0.
            backTexture = createTexture(pageBitmaps[1]);

            Logger.getInstance().info("FlipBook", "GLRenderImpl findLocation");
            // The shader maps x_offset 0..1 to x_offset_vec -1..1, e.g. 0.9 gives 0.8.
            offsetXLocation = GLES30.glGetUniformLocation(pageProgram, "x_offset");
            // With right_bottom_point_y = -r, the shader's y_offset_vec is r - 2 * r * y_offset,
            // so y_offset 0 maps to the top edge +r and 1 to the bottom edge -r.
            offsetYLocation = GLES30.glGetUniformLocation(pageProgram, "y_offset");
            // The render loop sets this to -screenWidth/screenHeight each frame, the mesh's bottom
            // edge, so (1, that value) is the corner being peeled.
            rightBottomYLocation = GLES30.glGetUniformLocation(pageProgram, "right_bottom_point_y");
            modelMatrixLocation = GLES30.glGetUniformLocation(pageProgram, "u_ModelMatrix");
            backModelMatrixLocation = GLES30.glGetUniformLocation(backProgram, "u_ModelMatrix");
            backColorLocation = GLES30.glGetUniformLocation(pageProgram,"backColor");
            GLES30.glDisable(GLES30.GL_CULL_FACE);//背面剔除
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);//深度测试

            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        }

        /**
         * Returns the linked program, or 0 when glCreateProgram gives 0 or linking fails; a failed
         * program is deleted after its info log is written.
         */
        public final int linkProgram(int vShader, int fShader) {
            int program = GLES30.glCreateProgram();
            if (program != 0) {
                GLES30.glAttachShader(program, vShader);
                GLES30.glAttachShader(program, fShader);
                GLES30.glLinkProgram(program);
                int[] status = new int[1];
                GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
                if (status[0] == 0) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "linkProgram failure info = " + GLES30.glGetProgramInfoLog(program)));
                    GLES30.glDeleteProgram(program);
                    program = 0;
                }
            }
            return program;
        }

        /**
         * Returns the compiled shader, or 0 when glCreateShader gives 0 or compilation fails; a
         * failed shader is deleted after its info log is written.
         */
        public final int loadShader(int type, String code) {
            int shader = GLES30.glCreateShader(type);
            if (shader != 0) {
                GLES30.glShaderSource(shader, code);
                GLES30.glCompileShader(shader);
                int[] status = new int[1];
                GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
                if (status[0] == 0) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "loadShader failure info = " + GLES30.glGetShaderInfoLog(shader)));
                    GLES30.glDeleteShader(shader);
                    shader = 0;
                }
            }
            return shader;
        }

        /**
         * Uploads the bitmap as level 0 of a new texture with nearest filtering and leaves no
         * texture bound. When the bitmap is null the generated name is deleted and 0 is returned.
         * The texture takes the bitmap's size, which later glTexSubImage2D uploads in the render
         * loop must fit into.
         */
        public final int createTexture(Bitmap bitmap) {
            int[] texture = new int[1];
            GLES30.glGenTextures(1, texture, 0);
            if (texture[0] == 0) {
                Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "create texture failure"));
                return 0;
            }
            if (bitmap == null) {
                Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "create texture failure bitmap is null"));
                GLES30.glDeleteTextures(1, texture, 0);
                return 0;
            }
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture[0]);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                    GLES30.GL_TEXTURE_MIN_FILTER,
                    GLES30.GL_NEAREST);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                    GLES30.GL_TEXTURE_MAG_FILTER,
                    GLES30.GL_NEAREST);
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            return texture[0];
        }

        /**
         * The longer side of the view spans ±aspectRatio and the shorter ±1, so a unit has the
         * same length on both axes; e.g. 1080 by 1920 gives aspectRatio 1.778 and y from -1.778 to
         * 1.778. Near 0 and far 2 keep the mesh's z range, -1.1 to about -0.7, inside the clip
         * volume.
         */
        public void setViewport(int width, int height) {
            Logger.getInstance().info("FlipBook", "GLRenderImpl setViewPort");
            GLES30.glViewport(0, 0, width, height);
            viewWidth = width;
            viewHeight = height;

            final float aspectRatio = width > height ? (float) width / height : (float) height / width;
            if (width > height) {
                android.opengl.Matrix.orthoM(projectionMatrix, 0, -aspectRatio, aspectRatio, -1f, 1f, 0f, 2f);
            } else {
                android.opengl.Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -aspectRatio, aspectRatio, 0f, 2f);
            }
        }

        /**
         * Called from the UI thread during a drag. Once every page has been turned it does
         * nothing; otherwise it drops queued OFFSET and PAGE_FLIP messages and stores the
         * position, which the render loop reads on its next pass.
         */
        public void setOffset(float x, float y) {
            if (currentPage >= pagePaths.length) {
                return;
            }
            if (handler.hasMessages(OFFSET)) {
                handler.removeMessages(OFFSET);
            }
            if (handler.hasMessages(PAGE_FLIP)) {
                handler.removeMessages(PAGE_FLIP);
            }
            offsetX = x;
            offsetY = y;
        }

        /**
         * Keeps at most one OFFSET message queued; a release while one is already waiting adds
         * nothing.
         */
        public void requestReset() {
            Logger.getInstance().info("FlipBook", "onTouchUp resetBook");
            if (handler.hasMessages(OFFSET)) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(OFFSET));
        }

        /**
         * flipPending is raised before the message is queued, so a touch that arrives first can
         * take the flip over; at most one PAGE_FLIP message waits at a time.
         */
        public void requestFlipToNext() {
            Logger.getInstance().info("FlipBook", "onTouchUp flipToNext");
            mRenderer.flipPending.set(true);
            if (handler.hasMessages(PAGE_FLIP)) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(PAGE_FLIP));
        }

        /**
         * Called by the render loop when mFlipRequested is set, since it deletes and creates
         * textures. The page at currentPage becomes the front, the page it replaces has its scene
         * renderer detached, currentPage advances, and the next page, if any, goes beneath. E.g.
         * with pages a, b, c and currentPage 0: the front becomes a, defaultPage is detached,
         * currentPage becomes 1 and b goes beneath.
         */
        public void flipToNext() {
            Log.i("HWRender", Logger.getInstance().buildMessage("FlipBook", "Change page to next"));
            // Returns the offsets to the resting corner position (1, 1).
            offsetX = 1.0f;
            offsetY = 1.0f;
            GLES30.glDeleteTextures(1, new int[]{frontTexture}, 0);
            pageBitmaps[0] = decodeBitmap(config.viewPath + pagePaths[currentPage],"cover");
            frontTexture = createTexture(pageBitmaps[0]);
            if (currentPage == 0) {
                clearPageBitmap(config.viewPath + defaultPage);
            } else {
                clearPageBitmap(config.viewPath + pagePaths[currentPage - 1]);
            }
            currentPage++;
            // When the last page has become the front, the texture beneath is left unchanged.
            if (currentPage < pagePaths.length) {
                GLES30.glDeleteTextures(1, new int[]{backTexture}, 0);
                pageBitmaps[1] = decodeBitmap(config.viewPath + pagePaths[currentPage],"background");
                backTexture = createTexture(pageBitmaps[1]);
            }
            // With flipPending cleared, the next touch takes the normal drag path instead of
            // forcing a flip.
            flipPending.set(false);
        }

        //清理引用
        public final void clearPageBitmap(String page) {
            // Pages come from scene renderers only when directLoad is set; this then undoes what
            // loadPageFromBook set on the renderer, found by the file name after the last '/'.
            if (!directLoad) {
                return;
            }
            //解析文件名
            if (page.contains("/")) {
                // e.g. pages/p1.png becomes p1.png, the key looked up in config.virtualScreens.
                page = page.substring(page.lastIndexOf("/") + 1);
            }
            SceneRenderer sceneRenderer = config.virtualScreens.get(page);
            if (sceneRenderer == null) {
                return;
            } else {
                sceneRenderer.callback = null;
                sceneRenderer.keepAlpha = null;
            }
        }

        /**
         * Replaces a bitmap slot and raises mBitmapUpdated so the render loop copies it into the
         * existing texture; the loop recycles the bitmap after the copy, so the caller must not
         * use it afterwards.
         */
        public void setPageBitmap(Boolean front, Bitmap bitmap) {
            if (front) {
                pageBitmaps[0] = bitmap;
            } else {
                pageBitmaps[1] = bitmap;
            }
            mBitmapUpdated.set(true);
        }

        /**
         * The array is sent as given to glUniform4fv each frame, which reads four floats from it.
         */
        public void setBackColor(float[] backColor) {
            this.backColor = backColor;
        }
    }

    /**
     * HandlerThread whose run is replaced by a draw loop; it owns the EGL display, context and
     * surface for one SurfaceTexture from setup to teardown.
     */
    private class RenderThread extends HandlerThread {
        //EGL
        public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
        public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

        //SurfaceTexture
        public SurfaceTexture surfaceTexture;

        //Render
        public RenderCallback renderer;
        public AtomicBoolean mPause;

        public RenderThread(SurfaceTexture surfaceTexture, RenderCallback renderer, AtomicBoolean mPause) {
            super("GLThread");
            this.surfaceTexture = surfaceTexture;
            this.renderer = renderer;
            // Each thread keeps its own flag, the view's mPause while this thread is current.
            this.mPause = mPause;
        }

        @Override
        public void run() {
            Log.i("HWRender", Logger.getInstance().buildMessage("FlipBook", "GLThread run"));
            Logger.getInstance().info("FlipBook", "Init GLThread");
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "EGL getDisplay failure"));
            }
            if (!EGL14.eglInitialize(eglDisplay, null, 0, null, 0)) {
                Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "EGL initialize failure"));
            }
            // 8-bit RGBA plus a 16-bit depth buffer, which the depth test enabled in initRender
            // needs.
            int[] attributes = {
                    EGL14.EGL_RED_SIZE, 8,                        //指定RGB中的R大小（bits）
                    EGL14.EGL_GREEN_SIZE, 8,                      //指定G大小
                    EGL14.EGL_BLUE_SIZE, 8,                       //指定B大小
                    EGL14.EGL_ALPHA_SIZE, 8,                      //指定Alpha大小，以上四项实际上指定了像素格式
                    EGL14.EGL_DEPTH_SIZE, 16,
                    EGL14.EGL_STENCIL_SIZE, 0,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,    //指定渲染api类别
                    EGL14.EGL_NONE
            };
            int[] numConfigs = new int[1];
            EGLConfig[] eglConfigs = new EGLConfig[1];
            // Only the first matching config is asked for; eglConfigs[0] is used for both the
            // context and the window surface.
            EGL14.eglChooseConfig(eglDisplay, attributes, 0, eglConfigs, 0, eglConfigs.length, numConfigs, 0);

            //创建EGL对象系统
            int[] contextAttribs = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                    EGL14.EGL_NONE
            };
            // Client version 3 is needed because every shader declares #version 300 es.
            eglContext = EGL14.eglCreateContext(eglDisplay, eglConfigs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            if (eglContext == EGL14.EGL_NO_CONTEXT) {
                Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "EGL getEGLContext failure"));
            }
            int[] surfaceAttribs = {EGL14.EGL_NONE};
            // The view's SurfaceTexture is the window, so swapped frames appear in the
            // TextureView.
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfigs[0], surfaceTexture, surfaceAttribs, 0);
            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "EGL getEGLSurface failure"));
            }
            // Every GL call after this, including initRender, needs this context current on this
            // thread.
            if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "EGL makeCurrent failure"));
            }
            if (renderer != null) {
                ((PageRenderer) renderer).initRender();
                // Repeats while the run flag is true and falls through to EGL teardown once
                // onSurfaceTextureDestroyed sets it false.
                while (mPause != null && mPause.get()) {
                    PageRenderer renderImpl = (PageRenderer) renderer;
                    // 设置视口
                    GLES30.glViewport(0, 0, renderImpl.viewWidth, renderImpl.viewHeight);
                    GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT
                    );
                    GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    // 使用正面渲染程序
                    GLES30.glUseProgram(renderImpl.pageProgram);
                    // 设置触摸点位置
                    GLES30.glUniform1f(renderImpl.offsetXLocation, renderImpl.offsetX);
                    GLES30.glUniform1f(renderImpl.offsetYLocation, renderImpl.offsetY);
                    GLES30.glUniform1f(renderImpl.rightBottomYLocation, -(float) config.screenWidth / config.screenHeight);

                    GLES30.glUniformMatrix4fv(renderImpl.modelMatrixLocation, 1, false, renderImpl.projectionMatrix, 0);

                    GLES30.glUniform4fv(renderImpl.backColorLocation,1,renderImpl.backColor,0);
                    // 设置顶点坐标和纹理坐标属性
                    GLES30.glEnableVertexAttribArray(0);
                    GLES30.glVertexAttribPointer(0, 3, GLES30.GL_FLOAT, false, 0, renderImpl.positionBuffer);
                    GLES30.glEnableVertexAttribArray(1);
                    GLES30.glVertexAttribPointer(1, 2, GLES30.GL_FLOAT, false, 0, renderImpl.texCoordBuffer);

                    // 绑定正面纹理
                    GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, renderImpl.frontTexture);

                    // 绘制正面图像
                    GLES30.glDrawElements(GLES30.GL_TRIANGLES, renderImpl.indices.length, GLES30.GL_UNSIGNED_SHORT, renderImpl.indexBuffer);

                    // 使用背面渲染程序
                    GLES30.glUseProgram(renderImpl.backProgram);
                    // Same projection for the quad beneath; the page mesh has already written
                    // depth, so the quad shows only where the page does not cover it.
                    GLES30.glUniformMatrix4fv(renderImpl.backModelMatrixLocation, 1, false, renderImpl.projectionMatrix, 0);

                    // 设置顶点坐标和纹理坐标属性
                    GLES30.glEnableVertexAttribArray(0);
                    GLES30.glVertexAttribPointer(0, 3, GLES30.GL_FLOAT, false, 0, renderImpl.backVertexBuffer);
                    GLES30.glEnableVertexAttribArray(1);
                    GLES30.glVertexAttribPointer(1, 2, GLES30.GL_FLOAT, false, 0, renderImpl.backTexBuffer);

                    // 绑定背面纹理
                    GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, renderImpl.backTexture);
                    // 绘制背面图像
                    GLES30.glDrawElements(GLES30.GL_TRIANGLES, renderImpl.backIndices.length, GLES30.GL_UNSIGNED_SHORT, renderImpl.backIndexBuffer);
                    // State changes below are applied after the swap, so they appear on the next
                    // frame.
                    EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                    // The turn happens here because flipToNext deletes and creates textures, which
                    // needs this thread's current context.
                    if (mFlipRequested != null && mFlipRequested.get()) {
                        ((PageRenderer) renderer).flipToNext();
                        mFlipRequested.set(false);
                    }
                    //纹理更新
                    if (mBitmapUpdated != null && mBitmapUpdated.get()) {
                        PageRenderer pageRenderer = (PageRenderer) renderer;
                        // Each live bitmap is copied into its existing texture; null or recycled
                        // slots are skipped. glTexSubImage2D needs the bitmap no larger than the
                        // texture made in initRender or flipToNext, and GL_RGBA with unsigned
                        // bytes matches the byte order of ARGB_8888 pixels.
                        if (pageRenderer.pageBitmaps[0] != null && !pageRenderer.pageBitmaps[0].isRecycled()) {
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, pageRenderer.frontTexture);
                            // getAllocationByteCount can exceed width * height * 4 for a reused
                            // bitmap; the upload reads only width * height pixels from the start.
                            ByteBuffer buffer = ByteBuffer.allocate(pageRenderer.pageBitmaps[0].getAllocationByteCount());
                            pageRenderer.pageBitmaps[0].copyPixelsToBuffer(buffer);
                            buffer.position(0);
                            GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, pageRenderer.pageBitmaps[0].getWidth(),
                                    pageRenderer.pageBitmaps[0].getHeight(), GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer);
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
                            // Nothing sets the flag false before the end of this block, so the
                            // bitmap is recycled after its upload; the slot keeps the recycled
                            // object, which the isRecycled check skips afterwards.
                            if (mBitmapUpdated != null && mBitmapUpdated.get()) {
                                pageRenderer.pageBitmaps[0].recycle();
                            }
                        }
                        if (pageRenderer.pageBitmaps[1] != null && !pageRenderer.pageBitmaps[1].isRecycled()) {
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, pageRenderer.backTexture);
                            ByteBuffer buffer1 = ByteBuffer.allocate(pageRenderer.pageBitmaps[1].getAllocationByteCount());
                            pageRenderer.pageBitmaps[1].copyPixelsToBuffer(buffer1);
                            buffer1.position(0);
                            GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, pageRenderer.pageBitmaps[1].getWidth(),
                                    pageRenderer.pageBitmaps[1].getHeight(), GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer1);
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
                            if (mBitmapUpdated != null && mBitmapUpdated.get()) {
                                pageRenderer.pageBitmaps[1].recycle();
                            }
                        }
                        mBitmapUpdated.set(false);
                    }
                    try {
                        // About 60 passes a second; each pass redraws whether or not anything
                        // changed.
                        sleep(16);
                    } catch (InterruptedException e) {
                        Log.e("HWRender", Logger.getInstance().buildMessage("FlipBook", e.getMessage()));
                    }
                }
                // Reached once the run flag is false; the context and surface are destroyed and
                // the handles reset.
                EGL14.eglDestroyContext(eglDisplay, eglContext);
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                eglContext = EGL14.EGL_NO_CONTEXT;
                eglSurface = EGL14.EGL_NO_SURFACE;
                eglDisplay = EGL14.EGL_NO_DISPLAY;
            } else {
                Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "GLRender is null"));
            }
        }
    }

    /**
     * Marker type with no methods; RenderThread casts its renderer to PageRenderer, and
     * loadPageFromBook gives mRenderer to scene renderers as their callback.
     */
    private interface RenderCallback {
    }

    /**
     * One bitmap per slot name, "cover" or "background", kept so decodeBitmap can decode a later
     * page into it through inBitmap.
     */
    private static class BitmapCache {
        public HashMap<String, Bitmap> bitmaps = new HashMap<>();
    }

    public BitmapCache bitmapCache = new BitmapCache();

    /**
     * When set, pages come from scene renderers in config.virtualScreens instead of image files.
     */
    public boolean directLoad;
    //Constructor
    public FlipBookView(ViewEngine config) {
        super(config.context);
        this.config = config;
        Log.i("HWRender", Logger.getInstance().buildMessage("FlipBook", "FlipBookViewContent init"));
        // config is assigned above because PageRenderer's field initialisers read
        // config.screenWidth and screenHeight and its constructor reads config.mainLooper.
        mRenderer = new PageRenderer();
        mPause = new AtomicBoolean(true);
        mFlipRequested = new AtomicBoolean(false);
        mBitmapUpdated = new AtomicBoolean(false);
        // Touches reach this view through the engine view's listener list, handled by
        // MyTouchListener.
        config.engineView.addTouchListener(new MyTouchListener());
    }

    /**
     * Static accessor for the flip request flag the render loop polls.
     */
    public static AtomicBoolean getFlipRequested(FlipBookView view) {
        return view.mFlipRequested;
    }

    /**
     * Reads the FlipBook tag: the first front page (defaultPage), the pages to turn to (pages,
     * comma separated) and the colour of a page's back (backPage). The first two pages are
     * decoded for the render thread, which starts once the surface is available.
     */
    public boolean parse(XmlPullParser parser) {
        // Paths are joined to config.viewPath by plain concatenation, so viewPath must end with a
        // separator.
        defaultPage = parser.getAttributeValue(null, "defaultPage");
        // backPage goes through resolveTemplate and may be an expression; defaultPage and pages
        // are used as written.
        backPage = resolveTemplate(parser.getAttributeValue(null, "backPage"));
        String pages = parser.getAttributeValue(null, "pages");
        // e.g. "p1.png,p2.png" gives two pages; split does not trim, so spaces around names stay.
        displayPages = TextUtils.isEmpty(pages) ? new String[0] : pages.split(",");
        mRenderer.pagePaths = displayPages;
        if (backPage != null) {
            mRenderer.setBackColor(parseColor(backPage));
        }
        // Both bitmaps are decoded now so initRender has something to build each texture from.
        mRenderer.pageBitmaps[0] = decodeBitmap(config.viewPath + defaultPage, "cover");
        if (displayPages.length > 0) {
            mRenderer.pageBitmaps[1] = decodeBitmap(config.viewPath + displayPages[0], "background");
        }
        // Registering here means no render thread starts before parse has run.
        setSurfaceTextureListener(this);
        // Success depends only on the front page decoding; a missing first display page still
        // returns true.
        return mRenderer.pageBitmaps[0] != null;
    }

    /**
     * Drives the curl from the touch stream: DOWN decides whether a drag may start, MOVE feeds
     * offsets and records direction, UP chooses between reset and page turn.
     */
    private class MyTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.getInstance().info("FlipBook", "mCurrentPage = " + mRenderer.currentPage + " | length = " + mRenderer.pagePaths.length);
                    // A touch while a flip is waiting makes it happen now: mFlipRequested is set
                    // for the render loop and the queued PAGE_FLIP is dropped. Once currentPage
                    // has reached the last index, the touch is only consumed and the queued flip
                    // left in place.
                    if (mRenderer.flipPending != null && mRenderer.flipPending.get()) {
                        if (mRenderer.currentPage >= mRenderer.pagePaths.length - 1) {
                            mIsDragEnabled = false;
                            return true;
                        }
                        mFlipRequested.set(true);
                        if (mRenderer.handler.hasMessages(PageRenderer.PAGE_FLIP)) {
                            mRenderer.handler.removeMessages(PageRenderer.PAGE_FLIP);
                        }

                    } else if (mRenderer.currentPage >= mRenderer.pagePaths.length) {
                        // With no flip pending, nothing is left to turn once every page has been
                        // shown.
                        mIsDragEnabled = false;
                        return true;
                    }
                    // Drags begin only in the bottom-right quarter, with x tested against
                    // screenHeight and y against screenWidth; e.g. screenHeight 1920 and
                    // screenWidth 1080 need x at least 1440 and y at least 810.
                    mIsDragEnabled = event.getX() >= 3.0 / 4 * config.screenHeight && event.getY() >= 3.0 / 4 * config.screenWidth;
                    if (mRenderer != null && mIsDragEnabled && !mFlipRequested.get()) {
                        // Offsets are normalised by the same sides, so a touch at (1920, 1080)
                        // gives (1, 1); no offset is set while a forced flip waits.
                        mRenderer.setOffset(event.getX() / config.screenHeight, event.getY() / config.screenWidth);
                    }
                    mTouchX = event.getX();
                    mTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mRenderer != null && mIsDragEnabled) {
                        mRenderer.setOffset(event.getX() / config.screenHeight, event.getY() / config.screenWidth);
                        // e.g. a step from (1800, 1000) to (1700, 1000) sets mCornerTouch; a step
                        // to (1850, 1010) clears it.
                        mCornerTouch = event.getX() <= mTouchX || event.getY() <= mTouchY;
                    }
                    mTouchX = event.getX();
                    mTouchY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    if (mRenderer != null) {
                        // Reset when the last drag step moved right or down, or when the finger
                        // lifts still inside the bottom-right quarter; a drag ending with a move
                        // up or left outside that quarter turns the page. mCornerTouch is set only
                        // during an enabled drag, so a plain tap never reaches the page turn.
                        if (!mCornerTouch || event.getX() > (double) 3 / 4 * config.screenHeight && event.getY() > (double) 3 / 4 * config.screenWidth) {
                            //重置
                            if (mIsDragEnabled) {
                                mRenderer.requestReset();
                            }
                        } else {
                            //翻页
                            mRenderer.requestFlipToNext();
                        }
                    }
                    mCornerTouch = false;
                    mIsDragEnabled = false;
                    break;

            }
            return true;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i("HWRender", Logger.getInstance().buildMessage("FlipBook", "onSurfaceTextureAvailable"));
        // The render loop reads viewWidth and viewHeight each pass, so values set after start are
        // picked up on the next frame.
        // A new flag, since a destroyed surface left the last one false.
        mPause = new AtomicBoolean(true);
        // The thread gets the new flag and the same mRenderer; initRender on that thread rebuilds
        // buffers, programs and textures in the new context.
        this.mRenderThread = new RenderThread(surface, mRenderer, mPause);
        mRenderThread.start();
        mRenderer.setViewport(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Rebuilds the projection for the new aspect ratio.
        mRenderer.setViewport(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Ends the render loop, after which the thread destroys its context and surface itself.
        // Returning true leaves release of the SurfaceTexture to TextureView.
        mPause.set(false);
        this.mRenderThread = null;
        return true;
    }


    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onResult(String source) {
        // Only logs; a changed expression result does not reload any page.
        Logger.getInstance().info("FlipBook", "CHANGE SRC");
    }

    @Override
    public void onValueChanged(String expression, float newValue) {
    }

    /**
     * The second argument is the cache slot, "cover" or "background". With directLoad the page
     * comes from loadPageFromBook and any throwable gives null; otherwise the file is decoded,
     * downsampled to the budget of calculateInSampleSize, scaled by config.scale if it is not 1,
     * and kept in bitmapCache under that slot.
     */
    public final Bitmap decodeBitmap(String page, String bitmap) {
        try {
            //直接加载配置中的对应页面画布
            if (directLoad) {
                return loadPageFromBook(page,bitmap);
            }
        } catch (Throwable e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "Throwable " + e.getMessage()));
            return null;
        }
        Bitmap bitmapBuf = null;
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bitmap must be mutable to be reused as inBitmap by a later decode.
            options.inMutable = true;
            // This pass fills outWidth, outHeight and, on O and later, outConfig without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(page, options);
            int height = options.outHeight;
            int width = options.outWidth;
            if (height == 0 || width == 0) {
                Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "bitmap width is zero or height is zero"));
                return null;
            }
            int inSampleSize = calculateInSampleSize(options, width, height);
            // Expected decoded size after sampling, used to judge whether the cached bitmap is
            // large enough; e.g. 8000 by 6000 with sample size 2 gives 4000 by 3000.
            height /= inSampleSize;
            width /= inSampleSize;
            options.inSampleSize = inSampleSize;
            // The slot's cached bitmap becomes inBitmap when it has at least as many pixels as the
            // sampled image; otherwise a smaller cached one is removed and recycled and the decode
            // allocates anew. E.g. a cached 1080 by 1920 (2,073,600 pixels) takes a 1000 by 1800
            // page (1,800,000).
            if (bitmapCache.bitmaps.get(bitmap) == null || bitmapCache.bitmaps.get(bitmap).getWidth() * bitmapCache.bitmaps.get(bitmap).getHeight() < height * width) {
                Bitmap b = bitmapCache.bitmaps.get(bitmap);
                if (b != null) {
                    bitmapCache.bitmaps.remove(bitmap);
                    b.recycle();
                }
            } else {
                options.inBitmap = bitmapCache.bitmaps.get(bitmap);
            }
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(page, options);
            // The scaled copy is filtered and the unscaled decode recycled.
            if (config.scale != 1) {
                Matrix matrix = new Matrix();
                matrix.postScale(config.scale, config.scale);
                bitmapBuf = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                bmp.recycle();
                bmp = bitmapBuf;
            }
            // a failure while caching still returns the decoded bitmap
            bitmapBuf = bmp;
            if (bitmapCache.bitmaps.get(bitmap) != null) {
                bitmapCache.bitmaps.remove(bitmap);
            }
            // The returned bitmap stays in the cache too, and a later call for the same slot may
            // decode into it or recycle it.
            bitmapCache.bitmaps.put(bitmap, bmp);
            return bmp;
        } catch (Exception e) {
            try {
                Logger.getInstance().info("FlipBook", "decodeBitmap Exception:" + e.getMessage());
                return bitmapBuf;
            } catch (Exception e1) {
                Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "Throwable " + e1.getMessage()));
                return null;
            }
        } catch (Throwable e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", "Throwable " + e.getMessage()));
        }
        return null;
    }

    /**
     * Looks up the scene renderer named by the file part of page, attaches mRenderer as its
     * callback, keeps alpha for a "cover" and not for a "background" page, lays it out and draws
     * it, then returns a mutable ARGB_8888 copy of its surface bitmap. No renderer under that name
     * gives null; another type string leaves keepAlpha as it was.
     */
    public final Bitmap loadPageFromBook(String page,String type) {
        //解析文件名
        if (page.contains("/")) {
            page = page.substring(page.lastIndexOf("/") + 1);
        }
        SceneRenderer sceneRenderer = config.virtualScreens.get(page);
        if (sceneRenderer == null) {
            return null;
        } else {
            sceneRenderer.callback = mRenderer;
            if ("cover".equals(type)) {
                sceneRenderer.keepAlpha = true;
            } else if ("background".equals(type)) {
                sceneRenderer.keepAlpha = false;
            }
            sceneRenderer.layoutAndRedraw();
            return sceneRenderer.surface.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }


    @Override
    public void onResume() {
        // Visibility only; the render thread keeps looping while the view is hidden.
        this.setVisibility(VISIBLE);
    }

    @Override
    public void onPause() {
        this.setVisibility(INVISIBLE);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Values starting with '#' are kept as they are; others are evaluated by StringExpression, and
     * an empty result becomes null. A value that began with '@' gets a leading '#' after
     * evaluation when it lacks one. Null input returns null; an empty string fails at charAt(0)
     * and, like any exception here, returns null.
     */
    public String resolveTemplate(String expression) {
        char indicator = 0;
        try {
            if (!TextUtils.isEmpty(expression) && expression.charAt(0) == '@') {
                indicator = '@';
            }
            if (expression != null && expression.charAt(0) != '#') {
                expression = new StringExpression(config, expression, null).getValue();
                if ("".equals(expression)) {
                    expression = null;
                }
            }
            if (indicator == '@') {
                // e.g. "@c" evaluated by StringExpression to "ff8000" is returned as "#ff8000".
                if (expression == null || expression.charAt(0) != '#') {
                    expression = '#' + expression;
                }
            }
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("FlipBook", e.getMessage()));
            return null;
        }
        return expression;
    }

    /**
     * Touch input is handled by MyTouchListener; these TouchListener callbacks do nothing.
     */
    @Override
    public void onTouchDown(float x, float y) {
    }

    @Override
    public void onTouchMove(float x, float y) {
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    @Override
    public boolean needsRedraw() {
        return false;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return true;
    }

    @Override
    public void checkLongTouch(float x, float y) {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDoubleTouch() {
    }

    /**
     * Expects "#RRGGBB" or "#RRGGBBAA" and returns values in 0..1. Seven characters give {1, r, g,
     * b}; nine give {r, g, b, a}; other lengths that still parse leave all four at 0; a parse
     * failure gives {1, 0, 0, 0}, which the fragment shader shows as opaque black.
     */
    public final float[] parseColor(String colorStr) {
        float[] colors = new float[4];
        try {
            float alpha = 1.0f;
            // e.g. "#ff8000": red 255/255 = 1.0, green 128/255 ≈ 0.502, blue 0, so the result is
            // {1, 1, 0.502, 0}.
            float red = (float) Integer.valueOf(colorStr.substring(1, 3), 16) / 255;
            float green = (float) Integer.valueOf(colorStr.substring(3, 5), 16) / 255;
            float blue = (float) Integer.valueOf(colorStr.substring(5, 7), 16) / 255;
            if (colorStr.length() == 9) {
                alpha = (float) Integer.valueOf(colorStr.substring(7, 9), 16) / 255;
                colors[0] = red;
                colors[1] = green;
                colors[2] = blue;
                colors[3] = alpha;
            } else if (colorStr.length() == 7) {
                colors[0] = alpha;
                colors[1] = red;
                colors[2] = green;
                colors[3] = blue;
            }
        } catch (Exception e) {
            Log.e("HWRender", Logger.getInstance().buildMessage("FlipBook", e.getMessage()));
            colors[0] = 1.0f;
            colors[1] = 0.0f;
            colors[2] = 0.0f;
            colors[3] = 0.0f;
        }
        return colors;
    }

    /**
     * Chooses a sample size that keeps the decoded bitmap near or below 50 MiB. Bytes per pixel
     * come from outConfig on O and later and default to 8 when it is unknown. Over budget, the
     * divisor is the ceiling of the square root of the ratio, since sampling shrinks both sides.
     */
    public final int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        // 获取目标图像的尺寸
        int width = targetWidth;
        int height = targetHeight;

        // 获取位图的像素格式
        int bytesPerPixel = 8;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap.Config config = options.outConfig;
            if (config != null) {
                switch (config) {
                    case ARGB_8888:
                        bytesPerPixel = 4;
                        break;
                    case RGB_565:
                    case ARGB_4444:
                        bytesPerPixel = 2;
                        break;
                    case ALPHA_8:
                        bytesPerPixel = 1;
                        break;
                    default:
                        break;
                }
            }
        }

        // e.g. 8000 by 6000 at 4 bytes is 192,000,000 bytes, a ratio of 192,000,000 / 52,428,800 ≈
        // 3.662, square root ≈ 1.914, so sample size 2; 4000 by 3000 gives 0.916 and stays at 1.
        BigDecimal result = new BigDecimal(width * height * bytesPerPixel).divide(new BigDecimal(50 * 1024 * 1024), 10, BigDecimal.ROUND_HALF_UP);
        int inSampleSize = 1;
        if (result.compareTo(new BigDecimal(1)) > 0) {
            inSampleSize = (int) Math.ceil(Math.sqrt(result.doubleValue()));
        }

        return inSampleSize;
    }

}
