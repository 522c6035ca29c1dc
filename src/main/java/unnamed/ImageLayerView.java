/*
 * Shows one image element: it resolves an image from XML attributes, binds its bitmap, and draws
 * it with optional blur, alpha, blend-mode compositing, a mask, GIF playback or a scratch-off
 * brush layer. loadFromXml reads the attributes, binds the image through loadSource (directly, or
 * later through the srcid and srcExp callbacks), then hands child tags to parseChild. Each draw
 * call takes one route: a set source, the brush layer, a GIF, or drawOrDefer, which ends in
 * drawContent. Nested levels are ordered through the static ViewEngine.pendingViews, activeViews
 * and flagCache collections, where drawContent marks its depth as drawn so that views one level
 * deeper can then be invalidated. Touch callbacks build strokePath relative to the offset captured
 * in setBrushPaint, and draw flushes that path onto the brush canvas.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as an expression listener for srcExp results and srcid or weight values, as a lifecycle
 * listener registered in the constructor, and as a touch target for the brush layer.
 */
public class ImageLayerView extends ElementView implements StringExpression.ResultListener, ValueChangeListener, LifecycleListener, TouchListener {
    /**
     * File name that loadSource actually binds; it equals src for a plain image but is built from
     * src by the srcid callback or given by the srcExp result.
     */
    public String path;
    /**
     * When non-null, getBitmap returns this in preference to bitmapSource.
     */
    public Bitmap bitmap;
    public String src;
    /**
     * Created only when a blend mode is parsed or onSetAlpha runs; while null, bitmaps are drawn
     * at full opacity with no blend mode.
     */
    public Paint paint = null;
    /**
     * Blur radius expression; a value of 0 makes blurBitmap return its input unchanged.
     */
    public ExpressionEvaluator blur;

    public BitmapSource bitmapSource = null;
    /**
     * Bitmap last drawn by drawContent, redrawn on frames where getBitmap yields nothing.
     */
    public Bitmap cachedFrame = null;
    /**
     * Set only by setSource; once non-null, drawSourceIfReady can take over drawing from the
     * normal path.
     */
    public String source;
    public MaskImage mask;
    public String rule;
    public String hybridMode;
    public boolean useVirtualScreen;
    public BrushPaint brushPaint;
    /**
     * Last touch point in screen coordinates; onTouchUp resets it to 0,0.
     */
    public float touchX = 0;
    public float touchY = 0;
    /**
     * View position captured by setBrushPaint and subtracted from touch points, so strokePath is
     * in brush-bitmap coordinates.
     */
    public float offsetX;
    public float offsetY;
    public Path strokePath = null;
    public Movie movie;
    public boolean gifPlaying;
    public long gifStartTime;
    /**
     * Boxed, but loadFromXml always assigns it, and drawGif unboxes it.
     */
    public Boolean loop;
    /**
     * Most recent bitmap fetched by drawBitmapSource, used as a fallback when a later fetch
     * returns null.
     */
    public Bitmap lastBitmap;
    /**
     * Set once drawContent has drawn something; at deeper levels drawSourceIfReady waits for it.
     */
    public boolean drawn = false;
    public boolean loaded = false;
    public boolean skipSourceCheck = false;

    public String getHybridMode() {
        return hybridMode;
    }

    /**
     * Falls back to bitmapSource when no direct bitmap is set, so at least one of the two must be
     * assigned before this is called.
     */
    public Bitmap getBitmap() {
        if (this.bitmap != null) {
            return this.bitmap;
        } else {
            return this.bitmapSource.getBitmap();
        }
    }

    public String getRule() {
        return this.rule;
    }

    public String getSrc() {
        return this.src;
    }

    /**
     * Registration makes the engine deliver onStart, onStop, onPause and onResume to this view.
     */
    public ImageLayerView(ViewEngine engine) {
        super(engine);
        engine.lifecycleListeners.add(this);
    }

    @Override
    public void onClick() {

    }

    /**
     * Shifts the layout bounds by the current x and y values and truncates them to int; for
     * example, bounds (0,0,100,50) with x=10 and y=20 give (10,20,110,70).
     */
    private Rect getRect() {
        Rect rect = new Rect(bounds);
        float dx = this.x.value;
        float dy = this.y.value;
        rect.left = (int) (rect.left + dx);
        rect.top = (int) (rect.top + dy);
        rect.right = (int) (rect.right + dx);
        rect.bottom = (int) (rect.bottom + dy);
        return rect;
    }

    /**
     * Returns a blurred copy and leaves the input untouched: the bitmap is copied into a mutable
     * ARGB_8888 buffer, blurred by the RenderScript intrinsic into a second allocation, and copied
     * back. A new RenderScript context is created and destroyed on each call. The intrinsic
     * accepts radii only up to 25.
     */
    public Bitmap blurBitmap(Bitmap bitmap, ExpressionEvaluator blurEvaluator) {
        if (blurEvaluator != null && blurEvaluator.value != 0) {
            RenderScript rs = RenderScript.create(engine.context);
            Bitmap bmpout = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(rs, bmpout);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur scriptBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            scriptBlur.setInput(input);
            scriptBlur.setRadius(blurEvaluator.value);
            scriptBlur.forEach(output);
            output.copyTo(bmpout);
            rs.destroy();
            return bmpout;
        } else {
            return bitmap;
        }
    }

    @Override
    public boolean loadFromXml(XmlPullParser xpp, String prefix) {
        // Base attributes are parsed first, so width, height and depth are known before loadSource
        // or setSize use them.
        parseBaseAttributes(xpp);
        try {
            String value;
            String blurValue = xpp.getAttributeValue(null, "blur");
            // A missing blur attribute falls back to the default 0, which means no blur.
            blur = new ExpressionEvaluator(engine, null, blurValue, 0, this, false);
            src = xpp.getAttributeValue(null, "src");
            value = xpp.getAttributeValue(null, "loop");
            // Missing, empty or unrecognised values all mean looping; only true or false, in any
            // case, are honoured, so "yes" gives true and "FALSE" gives false.
            if (value == null || value.isEmpty())
                loop = true;
            else {
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
                    loop = Boolean.parseBoolean(value);
                else
                    loop = true;
            }
            rule = xpp.getAttributeValue(null, "rule");
            // The xfermode attribute takes precedence; hybridMode is read only when xfermode is
            // absent or empty.
            hybridMode = xpp.getAttributeValue(null, "xfermode");
            if (hybridMode == null || hybridMode.isEmpty())
                hybridMode = xpp.getAttributeValue(null, "hybridMode");
            String srcExp = xpp.getAttributeValue(null, "srcExp");
            // The paint is needed here because drawContent sets the blend mode on it; without a
            // blend mode the paint stays null.
            if (!TextUtils.isEmpty(hybridMode)) {

                paint = new Paint();
                paint.setAntiAlias(true);
            }
            // A single space stands in for a missing or empty src. It keeps charAt(0) below from
            // failing, and drawSourceIfReady treats it as no src. When only srcExp is given, src
            // stays null and the srcExp branch runs instead.
            if (src == null && srcExp == null) {
                src = " ";
            } else if (src != null && src.isEmpty()) {
                src = " ";
            }
            if (src != null) {
                // A leading @ names an engine variable whose value replaces the whole src.
                if (src.charAt(0) == '@') {
                    // replace
                    src = engine.variables.getValue(src.substring(1));
                }
                // Variation image from srcid
                String srcid = xpp.getAttributeValue(null, "srcid");
                // With srcid, nothing is bound now: the expression reports its value to
                // onValueChanged under the key "srcid", which builds the variant path and calls
                // loadSource.
                if (srcid != null) {
                    new ExpressionEvaluator(engine, "srcid", srcid, 0, this, false);
                } else {
                    value = xpp.getAttributeValue(null, "useVirtualScreen");
                    if (value != null && value.equals("true"))
                        useVirtualScreen = true;
                    // A plain image is bound immediately, and a failed bind makes the whole
                    // element fail to load.
                    path = src;
                    if (!loadSource()) {
                        return false;
                    }
                }
            } else if (srcExp != null) {
                // The string expression delivers its result to onResult, which binds that path.
                new StringExpression(engine, srcExp, this);
            }
            // parseChild runs only after loadSource, so a Paint child can size its brush layer
            // from the bound bitmapSource.
            return parseChild(xpp, prefix);
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Image", e.getMessage()));
            return false;
        }
    }

    /**
     * Called with a path relative to engine.viewPath. When width or height is still 0, only the
     * image header is decoded to size the view, scaled and rounded to the nearest pixel; for
     * example, 101 px at scale 1.5 gives 151.5 + 0.5 = 152.
     */
    @Override
    public void setSource(String source) {
        this.source = source;
        if (this.width.value == 0 || this.height.value == 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(engine.viewPath + source, options);
                setSize((int) (options.outWidth * engine.scale + 0.5f), (int) (options.outHeight * engine.scale + 0.5f));
                requestLayout();
            } catch (Exception e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("Image", e.toString()));
            }
        }
        // A SceneRenderer tag means this view belongs to a virtual screen, which redraws it;
        // otherwise the bitmap is requested from the engine and a redraw is scheduled.
        if (this.getTag() != null) {
            SceneRenderer vs = (SceneRenderer) this.getTag();
            vs.redraw();
        } else {
            engine.requestBitmap(this.source, this, engine.scale, 3, 0);
            invalidate();
        }
    }

    /**
     * Returns true when it drew the set source, so draw stops there. That happens when src is
     * blank, when the engine is at level 0, or at deeper levels once this view has been drawn.
     * Otherwise it returns false and draw goes on.
     */
    public final Boolean drawSourceIfReady(Canvas canvas) {
        if (this.source != null) {
            if (TextUtils.isEmpty(src) || src.equals(" ")) {
                drawBitmapSource(canvas);
                return true;
            }
            if (engine.levelDeep == 0) {
                drawBitmapSource(canvas);
                return true;
            } else if (engine.levelDeep > 0 && drawn) {
                drawBitmapSource(canvas);
                return true;
            }
        }
        return false;
    }

    /**
     * The movie is decoded lazily on the first call. A reported duration of 0 is treated as 700
     * ms. While looping, the frame time is the elapsed time modulo the duration; for example, 2500
     * ms into a 1000 ms GIF shows frame time 500.
     */
    public final void drawGif(Canvas canvas, String fullPath) {
        if (src != null && movie == null) {
            movie = Movie.decodeFile(fullPath);
        }
        if (movie != null && gifPlaying) {
            long currentTime = SystemClock.uptimeMillis();
            if (gifStartTime == 0) {
                gifStartTime = currentTime;
            }
            int duration = movie.duration() == 0 ? 700 : movie.duration();
            Log.i("HWRender", Logger.getInstance().buildMessage("Image", ".gif duration:" + duration));
            long t = currentTime - gifStartTime;
            // A non-looping GIF past its duration stops, resets its start time, and shows its
            // final frame.
            if (!loop && t >= duration) {
                Log.i("HWRender", Logger.getInstance().buildMessage("Image", ".gif loop:" + loop));
                gifPlaying = false;
                gifStartTime = 0;
                drawGifFrame(canvas, duration);
                return;
            }
            int relTime = (int) (t % duration);
            drawGifFrame(canvas, relTime);
        } else if (movie != null) {
            // A stopped GIF keeps showing its last frame.
            drawGifFrame(canvas, movie.duration() == 0 ? 700 : movie.duration());
            return;
        }
        // Invalidating after every playing frame keeps the animation running; the stopped branches
        // return before this, so they request no further frames.
        invalidate();
    }

    /**
     * Scales the canvas so the movie fills the bounds; for example, a 100x100 movie in 200x100
     * bounds gets scale factors 2 and 1.
     */
    public final void drawGifFrame(Canvas canvas, int relTime) {
        movie.setTime(relTime);
        canvas.scale((float) bounds.width() / (float) movie.width(),
                (float) bounds.height() / (float) movie.height());
        movie.draw(canvas, 0, 0);
    }

    /**
     * Always false, whatever the state of the view.
     */
    @Override
    public boolean needsRedraw()
    {
        return false;
    }
    /**
     * Requests the bitmap once to learn its size. Sources smaller than half the screen area are
     * then taken from the engine's bitmap request. Larger ones are decoded through
     * loadScaledBitmap and recycled after drawing. For example, on a 1080x1920 screen the
     * threshold is 1,036,800 pixels, so a 1000x1000 source takes the first route.
     */
    public final void drawBitmapSource(Canvas canvas) {
        if (this.source == null) {
            return;
        }

        BitmapSource bitmapSource = engine.requestBitmap(source, this, engine.scale, 1, 0);
        boolean recycle = false;
        Bitmap bitmap = null;

        if (bitmapSource.getWidth() * bitmapSource.getHeight() < engine.screenWidth * engine.screenHeight * 0.5) {
            bitmapSource = engine.requestBitmap(source, this, engine.scale, 3, 0);
            bitmap = bitmapSource.getBitmap();
        } else {
            bitmap = engine.loadScaledBitmap(engine.viewPath + source);
            recycle = true;
        }

        if (bitmap != null) {
            lastBitmap = bitmap;
            // Each bitmap is kept once, not once per frame.
            if (!bitmaps.contains(lastBitmap)) {
                bitmaps.add(lastBitmap);
            }
        }

        if (paint != null) {
            // The view's alpha is converted to the paint's 0 to 255 range; for example, 0.5
            // becomes 127.
            paint.setAlpha((int) (getAlpha() * 255));
        }

        // When no bitmap arrived, the last fetched bitmap is drawn, or else the cached frame; with
        // neither, nothing is drawn.
        if (bitmap == null) {
            Bitmap tempBitmap = null;
            if (lastBitmap != null)
                tempBitmap = lastBitmap;
            else if (null != cachedFrame)
                tempBitmap = cachedFrame;
            if (tempBitmap == null)
                return;
            else
                canvas.drawBitmap(blurBitmap(tempBitmap, blur), null, bounds,
                        paint);
        } else {
            canvas.drawBitmap(blurBitmap(bitmap, blur), null, bounds, paint);
            // Only a freshly fetched bitmap marks the view as loaded.
            loaded = true;
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /**
     * levelDeep is the level that must already be drawn before this view draws. At level 0 the
     * view draws at once. At other levels it draws only when flagCache holds that level; otherwise
     * it waits in pendingViews.
     */
    public final void drawDelayed(int levelDeep, Canvas canvas) {
        if (levelDeep == 0) {
            drawContent(canvas);

            // After drawing, the first pending view one level deeper is released. The loop stops
            // right after the removal, so the iteration never continues over the modified
            // collection.
            for (ImageLayerView view : ViewEngine.pendingViews) {
                if (view.getLevel() == depth + 1) {
                    view.invalidate();
                    ViewEngine.pendingViews.remove(view);
                    break;
                }
            }
        } else {
            if (!ViewEngine.flagCache.containsKey(levelDeep + "")) {
                if (!ViewEngine.pendingViews.contains(this)) {
                    ViewEngine.pendingViews.add(this);
                }
            } else {
                drawContent(canvas);

                for (ImageLayerView view : ViewEngine.pendingViews) {
                    if (view.getLevel() == depth + 1) {
                        view.invalidate();
                        ViewEngine.pendingViews.remove(view);
                        break;
                    }
                }
            }
        }

        // Each call also invalidates and empties every view parked in activeViews, so they retry
        // on their next draw.
        if (ViewEngine.activeViews.size() > 0) {
            for (ImageLayerView view : ViewEngine.activeViews) {
                view.invalidate();
            }
            ViewEngine.activeViews.clear();
        }
    }

    /**
     * Draws at once when the engine is not nested or the scene just changed. Otherwise the order
     * follows depth: a depth-2 view, for example, calls drawDelayed(1) and draws only after
     * flagCache holds "1".
     */
    public final void drawOrDefer(Canvas canvas) {
        if (engine.levelDeep <= 0 || engine.sceneChanged) {
            drawContent(canvas);
            return;
        }

        boolean fullyCached = false;
        int levelDeep = depth - 1;
        String currentScene = engine.frameDriver.getCurrentScene();

        // A depth-0 view draws once the engine's current level is in flagCache, then flushes the
        // parked views; until then it parks itself in activeViews.
        if (depth == 0) {
            if (ViewEngine.flagCache.containsKey(engine.levelDeep + "")) {
                fullyCached = true;
            }

            if (fullyCached) {
                drawContent(canvas);

                if (ViewEngine.activeViews.size() > 0) {
                    for (ImageLayerView view : ViewEngine.activeViews) {
                        view.invalidate();
                    }
                    ViewEngine.activeViews.clear();
                }

            } else {
                if (!ViewEngine.activeViews.contains(this)) {
                    ViewEngine.activeViews.add(this);
                }
            }
        } else {
            // A view tied to another scene is parked rather than drawn; a view with no scene name
            // draws in every scene.
            if (TextUtils.isEmpty(sceneName) || sceneName.equals(currentScene)) {
                drawDelayed(levelDeep, canvas);
            } else {
                if (!ViewEngine.activeViews.contains(this)) {
                    ViewEngine.activeViews.add(this);
                }
            }
        }
    }

    /**
     * Draws the masked image, the blended group, or the plain bitmap, and records this depth in
     * flagCache so that views one level deeper can proceed.
     */
    public final void drawContent(Canvas canvas) {
        if (mask != null) {
            mask.drawMask();
            canvas.drawBitmap(mask.getMaskedBitmap(), null, bounds, null);
            ViewEngine.flagCache.put(depth + "", true);
        } else {
            Bitmap bitmap = this.getBitmap();
            // Blending is done in an offscreen layer the size of the screen. The group's images
            // are drawn into it first, then this bitmap with the parsed transfer mode, so the mode
            // acts only on the group. The mode is cleared again before the layer is merged.
            // Positions come from getRect because setTranslationX and setTranslationY zero the
            // translation in this mode.
            if (isHybridActive()) {
                if (bitmap != null) {
                    int span = canvas.saveLayer(0, 0, engine.screenWidth, engine.screenHeight, paint, Canvas.ALL_SAVE_FLAG);
                    if (group != null && group.images.size() > 0) {
                        for (ImageLayerView imageView : this.group.images) {
                            Bitmap bitmaptemp = imageView.getBitmap();
                            Rect rect = imageView.getRect();
                            if (bitmaptemp != null)
                                canvas.drawBitmap(bitmaptemp, null, rect, null);
                        }
                    }
                    if (!TextUtils.isEmpty(hybridMode))
                        paint.setXfermode(XferModeParser.parse(hybridMode));
                    canvas.drawBitmap(bitmap, null, this.getRect(), paint);
                    paint.setXfermode(null);
                    canvas.restoreToCount(span);
                }
                // The blended path returns without setting drawn.
                return;
            }

            if (paint != null)
                paint.setAlpha((int) (getAlpha() * 255));

            // A successful draw refreshes cachedFrame. The bitmap is added to bitmaps only once,
            // however many frames draw it.
            if (bitmap != null) {
                canvas.drawBitmap(blurBitmap(bitmap, blur), null, bounds, paint);
                ViewEngine.flagCache.put(depth + "", true);
                cachedFrame = bitmap;
                if (!this.bitmaps.contains(cachedFrame)) {
                    this.bitmaps.add(cachedFrame);
                }
            } else {
                // With no current bitmap, the cached frame is redrawn unless it has been recycled;
                // with neither, the method returns before drawn is set.
                if (cachedFrame != null && !cachedFrame.isRecycled()) {
                    canvas.drawBitmap(blurBitmap(cachedFrame, blur), null, bounds, paint);
                    ViewEngine.flagCache.put(depth + "", true);
                } else {
                    return;
                }
            }
        }

        drawn = true;
    }

    @Override
    public boolean isHybridActive() {
        // Blending needs both a group and a non-empty mode.
        return this.group != null && !TextUtils.isEmpty(this.hybridMode);
    }

    /**
     * Tries each route in order: a set source, the brush layer, then a GIF or the normal image.
     * Exceptions from any route are logged and the frame is skipped.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            if (drawSourceIfReady(canvas))
                return;

            if (bitmapSource == null && bitmap == null) {
                return;
            }

            // The brush route returns before any image or GIF drawing, so the brush layer replaces
            // the image while it exists.
            if (bitmapSource != null && brushPaint != null) {
                if (!brushPaint.transparent) {
                    // Strokes gathered since the last frame are committed to the brush bitmap. The
                    // path then restarts at the current touch point, so the next segment continues
                    // from there without being drawn twice.
                    brushPaint.canvas.drawPath(strokePath, brushPaint.paint);
                    strokePath.reset();
                    strokePath.moveTo(touchX - offsetX, touchY - offsetY);
                    // Paint the image under the brush layer once it becomes available
                    if (brushPaint.color == 0 && !brushPaint.backgroundDrawn) {
                        BitmapSource imageSource = brushPaint.view.bitmapSource;
                        if (imageSource != null) {
                            Bitmap background = imageSource.getBitmap();
                            if (background != null) {
                                Canvas brushCanvas = brushPaint.canvas;
                                if (brushCanvas != null) {
                                    brushCanvas.drawBitmap(background, 0, 0, null);
                                    brushPaint.backgroundDrawn = true;
                                }
                            }
                        }
                    }
                    canvas.drawBitmap(brushPaint.bitmap, 0, 0, null);
                } else {
                    brushPaint.destroy();
                    brushPaint = null;
                    setVisibility(GONE);
                }
                return;
            }

            String fullPath = engine.viewPath + src;
            // GIF playback is used only when src contains ".gif" and the file is under 7 MB;
            // larger GIFs go through the normal image path.
            if (src != null && src.contains(".gif") && checkGifSize(fullPath)) {
                Log.i("HWRender", Logger.getInstance().buildMessage("Image", "deal with Gif..."));
                // Play starts once, when the movie is first decoded, so a non-looping GIF stays
                // stopped once it has ended.
                if (movie == null) {
                    setGifPlaying(true);
                }
                drawGif(canvas, fullPath);
            } else {
                drawOrDefer(canvas);
            }

        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Image", e.getMessage()));
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void recycleBitmaps() {
        // Both references are recycled and cleared. The isRecycled checks skip a second recycle
        // when both point to the same bitmap.
        if (cachedFrame != null && !cachedFrame.isRecycled()) {
            cachedFrame.recycle();
        }
        cachedFrame = null;
        if (lastBitmap != null && !lastBitmap.isRecycled()) {
            lastBitmap.recycle();
        }
        lastBitmap = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * On API 19 and lower it returns false, leaving alpha to the framework. Otherwise the value is
     * clamped to 0 to 255 and stored in the paint, and true tells the framework the view applies
     * alpha itself; for example, 300 becomes 255.
     */
    @Override
    public boolean onSetAlpha(int alpha) {

        if (Build.VERSION.SDK_INT <= 19)
            return false;

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        if (alpha < 0)
            alpha = 0;

        if (alpha > 255)
            alpha = 255;

        paint.setAlpha(alpha);
        return true;
    }

    @Override
    public void onDoubleTouch() {
    }

    @Override
    public void onStart() {
        Logger.getInstance().info("Image", "stateChange onStart");
    }

    @Override
    public void onStop() {
        Logger.getInstance().info("Image", "stateChange onStop");
    }

    /**
     * The srcid value selects a variant file by inserting "_" and its integer part before the
     * extension; for example, src "bg.png" with value 3.7 gives "bg_3.png". Other keys, and srcid
     * when src is null, go to the superclass.
     */
    @Override
    public void onValueChanged(String key, float value) {
        if (key == null) {
            return;
        }

        if ("srcid".equals(key)) { // variation src
            if (this.src != null) {
                int dot = this.src.lastIndexOf('.');
                this.path = new StringBuilder().append(this.src.substring(0, dot)).append("_")
                        .append((int) value).append(this.src.substring(dot)).toString();
                this.loadSource();
                return;
            }
        }
        super.onValueChanged(key, value);
    }

    public void setGifPlaying(boolean gifPlaying) {
        this.gifPlaying = gifPlaying;
    }

    /**
     * Receives the evaluated srcExp and binds it as the image path.
     */
    @Override
    public void onResult(String path) {
        this.path = path;
        this.loadSource();
    }

    @Override
    public void onChanged(String textVal, String id) {

    }

    /**
     * Accepts every point, so this view receives all touch events.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        return true;
    }

    /**
     * Only moves within the view's area, widened by the brush weight on each side, extend the
     * stroke; for example, x=100, width 200 and weight 20 accept x from 80 to 320. The last touch
     * point is updated on every move either way.
     */
    @Override
    public void onTouchMove(float x, float y) {
        if (brushPaint != null && x >= this.x.value - brushPaint.getWeight() &&
                x <= (this.x.value + width.value + brushPaint.getWeight())
                && y >= this.y.value - brushPaint.getWeight() &&
                y <= (this.y.value + height.value + brushPaint.getWeight())) {

            float dx = Math.abs(x - touchX);
            float dy = Math.abs(y - touchY);

            // If the previous point lay outside the area, a new subpath is started so no line is
            // drawn across the gap. Otherwise a segment is added only after more than 3 px of
            // movement on either axis.
            if (touchX < this.x.value - brushPaint.getWeight() ||
                    touchX > (this.x.value + width.value + brushPaint.getWeight()) ||
                    touchY < this.y.value - brushPaint.getWeight() ||
                    touchY > (this.y.value + height.value + brushPaint.getWeight())) {
                strokePath.moveTo(x - offsetX, y - offsetY);

            } else {
                if (dx > 3 || dy > 3) {
                    strokePath.lineTo(x - offsetX, y - offsetY);
                }
            }
            invalidate();
        }
        touchX = x;
        touchY = y;

    }

    @Override
    public void checkLongTouch(float x, float y) {

    }

    /**
     * Cancels pending brush callbacks and schedules the brush check 50 ms later. The touch point
     * is reset to 0,0, which lies outside the area unless the area reaches the origin, so the next
     * move starts a new subpath.
     */
    @Override
    public void onTouchUp(float x, float y) {
        if (brushPaint != null) {
            brushPaint.handler.removeCallbacksAndMessages(null);
            brushPaint.handler.postDelayed(brushPaint.checkTask, 50L);
        }
        touchX = 0;
        touchY = 0;
    }

    @Override
    public void onTouchDown(float x, float y) {
        if (brushPaint != null) {
            touchX = x;
            touchY = y;
            // Strokes start at the touch-down point, shifted into brush-bitmap coordinates.
            strokePath.moveTo(x - offsetX, y - offsetY);
        }
    }

    /**
     * Builds a path animation only when pathname names a path the engine knows. The time attribute
     * is required: a missing or non-numeric time throws out of this method.
     */
    @SuppressLint("RestrictedApi")
    public void parseAnimation(XmlPullParser xpp) {

        String delay;
        String repeatCount;
        String pathId = xpp.getAttributeValue(null, "pathname");
        if (!TextUtils.isEmpty(pathId)) {
            if (engine.paths.containsKey(pathId)) {
                PathAnimation pathAnimation = new PathAnimation(this, engine.paths.get(pathId).path);

                String name = xpp.getAttributeValue(null, "name");
                if (!TextUtils.isEmpty(name)) {
                    pathAnimation.animName = name;
                }

                String time = xpp.getAttributeValue(null, "time");
                long duration = Long.parseLong(time);
                pathAnimation.duration = duration;

                String scene = xpp.getAttributeValue(null, "scene");
                if (!TextUtils.isEmpty(scene)) {
                    pathAnimation.sceneName = scene;
                }

                String lastScene = xpp.getAttributeValue(null, "lastScene");
                if (!TextUtils.isEmpty(lastScene)) {
                    pathAnimation.lastSceneName = lastScene;
                }

                String nextScene = xpp.getAttributeValue(null, "nextScene");
                if (!TextUtils.isEmpty(nextScene)) {
                    pathAnimation.nextSceneName = nextScene;
                }

                delay = xpp.getAttributeValue(null, "delay");
                repeatCount = xpp.getAttributeValue(null, "repeat");
                // delay and repeat are applied only when they are positive; zero or negative
                // values keep the animation's defaults.
                if (delay != null && !delay.isEmpty() && Integer.parseInt(delay) > 0) {
                    pathAnimation.delay = Integer.parseInt(delay);
                }
                if (repeatCount != null && !repeatCount.isEmpty() && Integer.parseInt(repeatCount) > 0) {
                    pathAnimation.repeatCount = Integer.parseInt(repeatCount);
                }

                String rotate = xpp.getAttributeValue(null, "style");
                // Only the exact style value "false" turns rotation off.
                if (!TextUtils.isEmpty(rotate) && "false".equals(rotate))
                    pathAnimation.rotateEnabled = false;

                // Expects "x1,y1,x2,y2". Each missing leading part counts as 0, and the last part
                // takes the rest of the string; for example, "0.25,0.1,0.25,1" gives (0.25, 0.1,
                // 0.25, 1.0). A parse error is logged and leaves the interpolator unset.
                String tInterpolator = xpp.getAttributeValue(null, "timeInterpolator");
                if (!TextUtils.isEmpty(tInterpolator)) {
                    try {
                        float x1 = tInterpolator.indexOf(",") > 0 ? Float.parseFloat(tInterpolator.substring(0, tInterpolator.indexOf(","))) : 0;
                        tInterpolator = tInterpolator.substring(tInterpolator.indexOf(",") + 1);
                        float y1 = tInterpolator.indexOf(",") > 0 ? Float.parseFloat(tInterpolator.substring(0, tInterpolator.indexOf(","))) : 0;
                        tInterpolator = tInterpolator.substring(tInterpolator.indexOf(",") + 1);
                        float x2 = tInterpolator.indexOf(",") > 0 ? Float.parseFloat(tInterpolator.substring(0, tInterpolator.indexOf(","))) : 0;
                        tInterpolator = tInterpolator.substring(tInterpolator.indexOf(",") + 1);
                        float y2 = tInterpolator.indexOf(",") > 0 ? Float.parseFloat(tInterpolator.substring(0, tInterpolator.indexOf(","))) : Float.parseFloat(tInterpolator);
                        pathAnimation.interpolator = new CubicBezierEasing(x1, y1, x2, y2);
                    } catch (Exception e) {
                        Log.w("HWRender", Logger.getInstance().buildMessage("PathAnimation", e.getMessage()));
                    }
                }
                // The animation is added to both the engine's frame driver and this view under
                // this view's lock.
                synchronized (this) {
                    engine.frameDriver.animations.add(pathAnimation);
                    this.animations.add(pathAnimation);
                }
                this.invalidate();

            }
        }
    }

    /**
     * The stroke offset is taken from the view's position at this moment, so strokes stay aligned
     * only while the view keeps that position. Registering in engine.views makes the engine track
     * this view.
     */
    public void setBrushPaint(BrushPaint brushPaint) {
        this.brushPaint = brushPaint;
        strokePath = new Path();
        offsetX = x.value;
        offsetY = y.value;
        engine.views.add(this);
    }

    /**
     * Converts the file length to megabytes, rounded to two decimals, and accepts anything under
     * 7; for example, 7,340,032 bytes is 7.00 and is rejected. A missing file has length 0 and is
     * therefore accepted.
     */
    public final boolean checkGifSize(String path) {
        boolean goodSize = false;
        try {
            File file = new File(path);
            long filePosition = file.length();
            double fileSize = (double) filePosition / (1024 * 1024.0);
            String fileSizeString = String.format(Locale.ROOT, "%.2f", fileSize);
            Log.i("HWRender", Logger.getInstance().buildMessage("Image", "Gif file size:" + fileSizeString + "MB"));
            float fSize = Float.parseFloat(fileSizeString);
            if (fSize < 7) {
                goodSize = true;
            } else {
                goodSize = false;
            }
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Image", e.getMessage()));
        }
        return goodSize;
    }

    public boolean loadSource() {
        try {
            // A virtual-screen image registers with that screen so the screen can redraw it, and
            // draws the screen's surface. An explicit size is kept; otherwise the surface size is
            // used.
            if (useVirtualScreen) {
                SceneRenderer vs = engine.virtualScreens.get(this.path);
                if (vs == null) {
                    return false;
                }
                vs.views.add(this);
                this.bitmapSource = vs.surface;
                if (this.bitmapSource == null) {
                    return false;
                }
                this.bitmaps.add(this.bitmapSource.getBitmap());
                if (this.width.value != 0 && this.height.value != 0) {
                    setSize((int) this.width.value, (int) this.height.value);
                } else {
                    setSize(this.bitmapSource.getWidth(), this.bitmapSource.getHeight());
                }
                return true;
            }
            try {
                // Any other path is bound as a texture at this view's depth and scene. A null
                // result or exception means failure, with no log entry.
                this.bitmapSource = engine.bindTexture(path, this, this.depth, this.sceneName);
                if (this.bitmapSource == null) {
                    return false;
                }
                this.bitmaps.add(this.bitmapSource.getBitmap());
                // setSize here only fills in a missing size.
                if (this.width.value == 0 || this.height.value == 0) {
                    setSize(this.bitmapSource.getWidth(), this.bitmapSource.getHeight());
                }
                this.invalidate();
            } catch (Exception e) {
                return false;
            }
        } catch (Throwable t) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Image", t.getMessage()));
            return false;
        }
        return true;
    }


    /**
     * A RotateView tag is refused outright. Unless skipSourceCheck is set, nested children are
     * parsed before this tag's Mask or Paint handling.
     */
    public final boolean parseChild(XmlPullParser xpp, String prefix) {
        boolean done = true;
        if ("RotateView".equals(xpp.getName())) {
            return false;
        }
        if (!skipSourceCheck) {
            if (!parseChildren(xpp, prefix)) {
                return false;
            }
        }

        if (xpp.getName().equals("Mask")) {
            mask = new MaskImage(engine, this);
            done = mask.loadFromXml(xpp, "Mask");
        } else if (xpp.getName().equals("Paint")) {
            BrushPaint brushPaint = new BrushPaint(engine);
            try {
                brushPaint.weightText = xpp.getAttributeValue(null, "weight");
                brushPaint.weightExpr = new ExpressionEvaluator(brushPaint.engine, "weight", brushPaint.weightText, 0, brushPaint, true);
                brushPaint.weightValue = String.valueOf(brushPaint.weightExpr.value);
                String clearPercent = xpp.getAttributeValue(null, "clear_percent");
                // clear_percent defaults to 60. Values above 100 are capped at 100, and zero or
                // negative values fall back to 60.
                brushPaint.clearPercent = new ExpressionEvaluator(brushPaint.engine, "clear_percent", clearPercent, 60, brushPaint, false);
                String color = xpp.getAttributeValue(null, "color");
                if (!TextUtils.isEmpty(color)) {
                    brushPaint.color = Color.parseColor(color);
                }
                if (brushPaint.clearPercent.value > 100) {
                    brushPaint.clearPercent.setValue(100);
                } else if (brushPaint.clearPercent.value <= 0) {
                    brushPaint.clearPercent.setValue(60);
                }
                // The tested literal is never empty, so the brush mode is always "clear" and
                // strokes erase the brush layer where they pass.
                if (!TextUtils.isEmpty("clear")) {
                    brushPaint.xfermode = "clear";
                }
            } catch (Exception e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("Paint", e.getMessage()));
            }
            brushPaint.view = this;
            brushPaint.paint = new Paint();
            brushPaint.paint.setAntiAlias(true);
            // Under the clear mode, the stroke erases regardless of this alpha; round caps and
            // joins keep the erased trail smooth.
            brushPaint.paint.setAlpha(0);
            brushPaint.paint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.paint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.paint.setStyle(Paint.Style.STROKE);
            brushPaint.paint.setXfermode(XferModeParser.parse(brushPaint.xfermode));
            if (brushPaint.weightExpr != null) {
                brushPaint.paint.setStrokeWidth(brushPaint.weightExpr.value);
            }
            ImageLayerView target = brushPaint.view;
            // The brush layer is built only when the image is already bound, which loadFromXml
            // guarantees by calling loadSource first. It is filled with the cover color, or with
            // the image itself when no color is given. If the image is not ready yet, draw fills
            // it in later and sets backgroundDrawn.
            if (target != null && target.bitmapSource != null) {
                // Brush layer sized to the image, filled with the cover color or the image itself
                brushPaint.bitmap = Bitmap.createBitmap((int) target.width.value, (int) target.height.value, Bitmap.Config.ARGB_8888);
                brushPaint.canvas = new Canvas(brushPaint.bitmap);
                if (brushPaint.color != 0) {
                    brushPaint.canvas.drawColor(brushPaint.color);
                } else {
                    Bitmap background = brushPaint.view.bitmapSource.getBitmap();
                    if (background != null) {
                        brushPaint.canvas.drawBitmap(background, 0, 0, null);
                        brushPaint.backgroundDrawn = true;
                    }
                }
            }
            if (brushPaint.view != null) {
                brushPaint.view.invalidate();
            }
            setBrushPaint(brushPaint);
        }
        return done;
    }

    @Override
    public void setTranslationX(float translationX) {
        // While blending is active, translation is forced to 0, because drawContent positions the
        // blended bitmaps from x and y through getRect. A mask whose align value is 1 is redrawn
        // on every move.
        super.setTranslationX(isHybridActive() ? 0 : translationX);
        if (mask != null && mask.getMaskAlign() == 1) {
            invalidate();
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(isHybridActive() ? 0 : translationY);
        if (mask != null && mask.getMaskAlign() == 1) {
            invalidate();
        }
    }
}
