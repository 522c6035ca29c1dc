/*
 * Builds a scene's view tree from XML and draws it. factories maps tag names to parser objects
 * built with this renderer. The parse methods create the matching element, load it from the
 * parser, attach it under root and register it in the engine's namedViews when it has a name.
 * redraw renders root into the surface bitmap through the shared canvas and invalidates each
 * ImageLayerView in views. layoutAndRedraw first lays out root's children and can pass a copy of
 * the bitmap to the page callback.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * 场景渲染器。
 * 包含界面的元素和属性。
 */
public class SceneRenderer {

    public ArrayList<ImageLayerView> views;
    /**
     * When null, drawing skips the bitmap and only invalidates views.
     */
    public BitmapTarget surface;
    public LayerHost root;
    /**
     * redraw checks only surface, so canvas must be set whenever surface is.
     */
    public Canvas canvas = null;
    public FlipBookView.PageRenderer callback;
    /**
     * Passed to the callback together with each bitmap copy.
     */
    public Boolean keepAlpha = false;
    public String name;

    public HashMap<String, Function<XmlPullParser, Void>> factories;
    public ViewEngine context;

    public SceneRenderer(ViewEngine context) {
        this.context = context;
        root = new LayerHost(context);
        views = new ArrayList<>();
        factories = new HashMap();
        factories.put("Text", new SceneTextTagParser(this));
        factories.put("Frame", new SceneFrameTagParser(this));
        factories.put("Image", new ImageParseFunction(this));
        factories.put("DateTime", new DateTimeParseFunction(this));
        factories.put("ImageSeries", new ImageSeriesParseFunction(this));
        factories.put("Time", new SceneTimeTagParser(this));
        factories.put("ImageNumber", new SceneImageNumberTagParser(this));
        factories.put("Wallpaper", new SceneWallpaperTagParser(this));
        factories.put("Group", new SceneGroupTagParser(this));
        // Rectangle, Circle, Ellipse, Line and Arc each get their own SceneElementTagParser
        // instance.
        factories.put("Rectangle", new SceneElementTagParser(this));
        factories.put("Circle", new SceneElementTagParser(this));
        factories.put("Ellipse", new SceneElementTagParser(this));
        factories.put("Line", new SceneElementTagParser(this));
        factories.put("Arc", new SceneElementTagParser(this));
        factories.put("DropPhysicalView", new DropPhysicalViewParseFunction(this));
    }

    /**
     * 刷新
     */
    public void redraw() {
        if (surface != null) {
            // Clearing to transparent first keeps the previous frame from showing through.
            surface.bitmap.eraseColor(Color.TRANSPARENT);
            // The canvas is bound to the bitmap only while drawing and is detached afterwards.
            canvas.setBitmap(surface.bitmap);
            root.draw(canvas);
            canvas.setBitmap(null);
        }
        for (ImageLayerView view : views) {
            // postInvalidate can be called from a thread other than the UI thread.
            view.postInvalidate();
        }
    }

    /**
     * 刷新和布局
     */
    public void layoutAndRedraw() {
        // Each child's size is refreshed, then it is laid out at the origin with its measured
        // size.
        for (int i = 0; i < this.root.getChildCount(); i++) {
            ElementView child = (ElementView) this.root.getChildAt(i);
            child.refreshSize();
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // Unlike redraw, this also requires the canvas.
        if (surface != null && canvas != null) {
            surface.bitmap.eraseColor(Color.TRANSPARENT);
            canvas.setBitmap(surface.bitmap);
            root.draw(canvas);
            canvas.setBitmap(null);
            if (callback != null) {
                // A mutable copy, so the callback holds a bitmap that the next draw does not
                // overwrite.
                Bitmap bmp = surface.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                callback.setPageBitmap(keepAlpha, bmp);
            }
        }
        for (ImageLayerView view : views) {
            view.postInvalidate();
        }
    }

    /**
     * 解析Frame
     */
    public final void parseFrame(XmlPullParser parser) {
        AdElementView img = new AdElementView(context);
        // If loading fails, the element is dropped and never registered.
        if (img.loadFromXml(parser, "Frame")) {
            img.setTag(this);
            root.addChild(img);

            if (img.getName() != null) {
                context.namedViews.put(img.getName(), img);
            }

        }

    }

    /**
     * 解析Image
     */
    public final void parseImage(XmlPullParser parser) {
        ImageLayerView image = new ImageLayerView(context);
        if (image.loadFromXml(parser, "Image")) {
            image.setTag(this);
            root.addChild(image);

            if (image.getName() != null) {
                context.namedViews.put(image.getName(), image);
            }

        }

    }

    /**
     * 解析DateTime
     */
    public final void parseDateTime(XmlPullParser parser) {
        DateTimeView dateTime = new DateTimeView(context);
        if (dateTime.loadFromXml(parser, "DateTime")) {
            dateTime.setTag(this);
            root.addChild(dateTime);

            if (dateTime.getName() != null) {
                context.namedViews.put(dateTime.getName(), dateTime);
            }

        }

    }

    /**
     * 解析ImageSeries
     */
    public final void parseImageSeries(XmlPullParser parser) {
        ImageSeries img = new ImageSeries(context);
        if (img.loadFromXml(parser, "ImageSeries")) {
            img.setTag(this);
            root.addChild(img);

            if (img.getName() != null) {
                context.namedViews.put(img.getName(), img);
            }
        }
    }

    /**
     * 解析Time
     */
    public final void parseTime(XmlPullParser parser) {
        TimeView time = new TimeView(context);
        if (time.loadFromXml(parser, "Time")) {
            time.setTag(this);
            root.addChild(time);

            if (time.getName() != null) {
                context.namedViews.put(time.getName(), time);
            }

        }

    }

    /**
     * 解析ImageNumber
     */
    public final void parseImageNumber(XmlPullParser parser) {
        NumberImage imageNumber = new NumberImage(context);
        if (imageNumber.loadFromXml(parser, "ImageNumber")) {
            imageNumber.setTag(this);
            root.addChild(imageNumber);

            if (imageNumber.getName() != null) {
                context.namedViews.put(imageNumber.getName(), imageNumber);
            }

        }

    }

    public final void parseWallpaper(XmlPullParser parser) {
        LockWallpaper lockWallpaper = new LockWallpaper(context);

        if (lockWallpaper.loadFromXml(parser, "Wallpaper")) {
            lockWallpaper.setTag(this);
            root.addChild(lockWallpaper);

            if (lockWallpaper.getName() != null) {
                context.namedViews.put(lockWallpaper.getName(), lockWallpaper);
            }

        }
    }

    public final void parseDropPhysicalView(XmlPullParser parser) {
        PhysicalDropView dropView = new PhysicalDropView(context);
        // The tag is set before loading, and the view is never added to namedViews.
        dropView.setTag(this);
        if (dropView.loadFromXml(parser, "DropPhysicalView")) {
            root.addChild(dropView);
        }
    }

    /**
     * 解析元素
     */
    public final void parseElement(XmlPullParser parser) {
        VectorGeometry gl = new VectorGeometry(context);
        gl.setTag(this);

        // Passes the parser's current tag name, so one method builds all five shape types.
        if (gl.loadFromXml(parser, parser.getName())) {
            root.addChild(gl);

            if (gl.getName() != null) {
                context.namedViews.put(gl.getName(), gl);
            }

        }

    }

    /**
     * 解析Text
     */
    public final void parseText(XmlPullParser parser) {
        TextPathNode textElement = new TextPathNode(context);
        if (textElement.loadFromXml(parser, "Text")) {
            textElement.setTag(this);
            root.addChild(textElement);

            if (textElement.getName() != null) {
                context.namedViews.put(textElement.getName(), textElement);
            }

        }
    }

    /**
     * 解析Group
     */
    public final void parseGroup(XmlPullParser parser) {
        Group group = new Group(context);
        group.tag = this;
        // Groups load through parseGroup and store their tag and name in fields.
        if (group.parseGroup(parser, "Group")) {
            root.addChild(group);
            String name = group.name;
            if (name != null) {
                context.namedViews.put(name, group);
            }

        }
    }

    /**
     * Bitmap-backed BitmapSource with no file path; recycle does nothing if the bitmap is already
     * recycled.
     */
    static class BitmapTarget implements BitmapSource {
        public Bitmap bitmap;

        public BitmapTarget(int width, int height) {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public String getPath() {
            return null;
        }

        @Override
        public Bitmap getBitmap() {
            return this.bitmap;
        }

        @Override
        public int getHeight() {
            return this.bitmap.getHeight();
        }

        @Override
        public int getWidth() {
            return this.bitmap.getWidth();
        }

        @Override
        public void recycle() {
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }

        }
    }
}
