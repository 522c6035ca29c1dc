/*
 * Every property lives in an ExpressionEvaluator that reports to onValueChanged, which re-applies
 * the matching View property: translation for x and y, bounds and layout for width and height, one
 * combined alpha and visibility, and rotation summed with its offsets. After setParentGroup, the
 * group's values are added to or multiplied into this view's own on every apply. Animations come
 * from the factory map, are parsed from child tags and are also handed to the engine's frame
 * driver. Commands and animators change values through setFloatValue and the static setters.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Function;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of every drawn element of a scene (Image, Text, shapes, ...). It reads the common
 * attributes into evaluators with itself as listener, places itself at x/y inside the root view
 * and leaves the drawing to the subclasses.
 */
public abstract class ElementView extends View implements SceneElement, ExpressionEvaluator.ValueListener, StateListener {
    public ViewEngine engine;
    public String name;
    public ExpressionEvaluator x;
    public ExpressionEvaluator y;
    public ExpressionEvaluator width;
    public ExpressionEvaluator height;
    public ExpressionEvaluator alpha;
    public ExpressionEvaluator rotation;
    public ExpressionEvaluator pivotX;
    public ExpressionEvaluator pivotY;
    public ExpressionEvaluator visibility;
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public ArrayList<Animation> animations = new ArrayList<>();
    public Group group;
    public Rect bounds = new Rect();
    /**
     * Taken from the level attribute and truncated, so 2.9 gives 2; 0 when the attribute is
     * absent.
     */
    public int depth;
    public String sceneName;
    public Paint paint;
    /** A path named by the "pathname" attribute among the engine's paths. */
    public String pathName;
    public Path path;
    public int textureFlags;
    public String textureGroup;
    /**
     * The last combined alpha, limited to 0..1, before opacityScale is applied.
     */
    public float opacity = 1.0f;
    /**
     * A further factor on opacity when the View alpha is set; 1 leaves it unchanged.
     */
    public float opacityScale = 1.0f;
    public float rotationOffset;
    /**
     * A multiplier on visibility set by setActive; 0 hides the view whatever the visibility value
     * is.
     */
    public float active = 1.0f;
    /**
     * A second alpha on the 0..255 scale, set by animations; 255 leaves the element's own alpha
     * unchanged.
     */
    public float extraAlpha = 255.0f;
    public float extraRotation;
    /**
     * Added to x in applyPosition together with translationX; only setOffset writes it.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Written by setPosition, setTranslation and the static animator setters.
     */
    public float translationX;
    public float translationY;
    public ElementCallback pathChangeListener;
    /** Child animation tags and the factory that builds each for this element. */
    public HashMap<String, Function> animationFactories = new HashMap<>();
    // Touch state (ElementTouchListener)
    public float startX;
    public float startY;
    public float currentX;
    public float currentY;
    public float touchDownX;
    public float touchDownY;
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
    public boolean hasBounds;
    public ExpressionEvaluator widthVariable;
    public ExpressionEvaluator heightVariable;

    /** Handed in by PathAnimation (setPathChangeListener); the element only keeps it. */
    public interface ElementCallback {
    }

    public ElementView(ViewEngine engine) {
        super(engine.context);
        this.engine = engine;
        // One factory per animation tag, looked up by tag name in createAnimation; a child tag
        // without an entry ends parseChildren.
        animationFactories.put("PositionAnimation", new PositionAnimationFactory(this));
        animationFactories.put("AlphaAnimation", new AlphaAnimationFactory(this));
        animationFactories.put("SourcesAnimation", new SourcesAnimationFactory(this));
        animationFactories.put("SizeAnimation", tag -> new SizeAnimation(this));
    }

    /** Entry of an element: reads its tag and its children up to the end tag. */
    public boolean loadFromXml(XmlPullParser parser, String tag) {
        // The attributes must be read first, because parseChildren moves the parser past the start
        // tag.
        parseBaseAttributes(parser);
        return parseChildren(parser, tag);
    }

    /** Reads the attributes every element has, each into an evaluator that reports to this view. */
    public void parseBaseAttributes(XmlPullParser parser) {
        // name, scene and pathname stay null when absent.
        name = parser.getAttributeValue(null, "name");
        String level = parser.getAttributeValue(null, "level");
        if (level != null) {
            depth = (int) ExpressionEvaluator.parseFloatOr(level, 0);
        }
        sceneName = parser.getAttributeValue(null, "scene");
        pathName = parser.getAttributeValue(null, "pathname");
        // A pathname with no matching engine path leaves path null.
        if (pathName != null && engine.paths.containsKey(pathName)) {
            path = engine.paths.get(pathName).path;
        }
        // Defaults when the attribute is absent: 0 for position, size and pivots, 255 for alpha
        // and 1 for visibility.
        x = new ExpressionEvaluator(engine, "x", parser.getAttributeValue(null, "x"), 0, this, true);
        y = new ExpressionEvaluator(engine, "y", parser.getAttributeValue(null, "y"), 0, this, true);
        // The short names w and h win over width and height when both are given.
        width = new ExpressionEvaluator(engine, "width", attribute(parser, "w", "width"), 0, this, true);
        height = new ExpressionEvaluator(engine, "height", attribute(parser, "h", "height"), 0, this, true);
        alpha = new ExpressionEvaluator(engine, "alpha", parser.getAttributeValue(null, "alpha"), 255, this, false);
        rotation = new ExpressionEvaluator(engine, "rotation", parser.getAttributeValue(null, "rotation"), 0, this, false);
        pivotX = new ExpressionEvaluator(engine, "pivotX", parser.getAttributeValue(null, "pivotX"), 0, this, true);
        pivotY = new ExpressionEvaluator(engine, "pivotY", parser.getAttributeValue(null, "pivotY"), 0, this, true);
        visibility = new ExpressionEvaluator(engine, "visibility", parser.getAttributeValue(null, "visibility"), 1, this, false);
        // Applies the first values at once instead of waiting for a change: size first, then
        // position, alpha and rotation.
        applySize();
        applyPosition();
        applyAlpha();
        notifyChanged("rotation");
        // Pivots are set only when one of them is nonzero, so with both at 0 the View keeps its
        // default pivot at the centre.
        if (pivotX.value != 0 || pivotY.value != 0) {
            setPivotX(pivotX.value);
            setPivotY(pivotY.value);
        }
    }

    static String attribute(XmlPullParser parser, String shortName, String longName) {
        String value = parser.getAttributeValue(null, shortName);
        // Null when neither name is present.
        return value != null ? value : parser.getAttributeValue(null, longName);
    }

    /**
     * Reads the child tags up to endTag: animation tags go to this element. Stops at the end tag
     * (true), at the end of the document (false), or at any other child tag (true, with the
     * parser left on that tag for the subclass, as Image does with Mask and shapes with their
     * gradients).
     */
    public boolean parseChildren(XmlPullParser parser, String endTag) {
        try {
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
                if (event == XmlPullParser.END_TAG && parser.getName().equals(endTag)) {
                    return true;
                }
                if (event == XmlPullParser.START_TAG) {
                    // PathAnimation goes to parseAnimation, which does nothing in this class, and
                    // the loop carries on with the next event.
                    if ("PathAnimation".equals(parser.getName())) {
                        parseAnimation(parser);
                        continue;
                    }
                    Animation animation = createAnimation(parser);
                    if (animation == null) {
                        return true;
                    }
                    // A child animation that fails to parse is dropped without ending the element.
                    if (animation.parse(parser)) {
                        animations.add(animation);
                        if (engine.frameDriver != null) {
                            // Also added to the engine's frame driver when one exists; without a
                            // driver, the animation is kept only in this element's list.
                            engine.frameDriver.animations.add(animation);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // toString logs the exception class as well as its message.
            Log.w("HWRender", Logger.getInstance().buildMessage("Element", e.toString()));
            return false;
        }
    }

    /** A path animation child (ImageLayerView follows a named path). */
    public void parseAnimation(XmlPullParser parser) {
    }

    /** The animation for a child tag, or null for a tag this element does not animate. */
    public Animation createAnimation(XmlPullParser parser) {
        Function factory = animationFactories.get(parser.getName());
        // The factory receives the tag name as its input.
        return factory != null ? (Animation) factory.apply(parser.getName()) : null;
    }

    @Override
    public void onValueChanged(String key, float value) {
        // A null key is the only case that skips the final invalidate.
        if (key == null) {
            return;
        }
        switch (key) {
            case "x":
            case "y":
                applyPosition();
                break;
            case "width":
            case "height":
                applySize();
                break;
            case "alpha":
            case "visibility":
                applyAlpha();
                break;
            case "rotation":
                notifyChanged(key);
                break;
            case "pivotX":
                setPivotX(value);
                break;
            case "pivotY":
                setPivotY(value);
                break;
            default:
                break;
        }
        // Every key, known or not, redraws the view.
        invalidate();
    }

    /** A group's change of the named property is re-applied to this element. */
    @Override
    public void notifyChanged(String key) {
        if ("x".equals(key) || "y".equals(key)) {
            applyPosition();
        } else if ("alpha".equals(key) || "visibility".equals(key)) {
            applyAlpha();
        } else if ("rotation".equals(key) && rotation != null) {
            // Skipped while the rotation evaluator is still null. The rotation is a sum: rotation
            // 30, offset 0, extra 15 and a group rotation of 10 give 55 degrees.
            setRotation(rotation.value + rotationOffset + extraRotation
                    + (group != null ? group.computeRotation() : 0));
        }
    }

    /** Places the view at its x/y plus the group's position, offsets and translations. */
    public void applyPosition() {
        // x 100, offset 5, translation 20 and group x 50 give a translationX of 175; the view's
        // own left stays where layout put it.
        float px = (x != null ? x.value : 0) + offsetX + translationX;
        float py = (y != null ? y.value : 0) + offsetY + translationY;
        if (group != null) {
            px += group.computeX();
            py += group.computeY();
        }
        setTranslationX(px);
        setTranslationY(py);
    }

    /** Combines alpha, the group's alpha and visibility, extra alpha and active into the view alpha. */
    public void applyAlpha() {
        // alpha 128 with extraAlpha 255 gives about 0.502, and a group alpha of 127.5 halves that
        // to about 0.251.
        float combined = (alpha != null ? alpha.value : 255) / 255.0f * (extraAlpha / 255.0f);
        if (group != null) {
            combined *= group.computeAlpha() / 255.0f;
        }
        opacity = Math.max(0, Math.min(1, combined));
        // Visibility, active and the group's visibility are multiplied, so any one of them at 0
        // hides the view; the product is only compared with 0, never limited.
        float shown = (visibility != null ? visibility.value : 1) * active
                * (group != null ? group.computeVisibility() : 1);
        // Hiding uses View visibility, not alpha, so opacity still holds when the element shows
        // again.
        setVisibleState(this, shown != 0 ? "1" : "0");
        setAlpha(opacity * opacityScale);
    }

    /** Bounds follow the width and height values; a zero value keeps the size found so far. */
    public void applySize() {
        // A width of 0, whether absent or evaluated to 0, keeps the current bounds width, which
        // starts at 0; fractional sizes are truncated.
        int w = width != null && width.value != 0 ? (int) width.value : bounds.width();
        int h = height != null && height.value != 0 ? (int) height.value : bounds.height();
        setSize(w, h);
    }

    /** Measures the view at its bounds, before a layout reads the measured size. */
    public void refreshSize() {
        // Uses right and bottom, which equal the width and height because setSize always places
        // the bounds at 0, 0.
        measure(MeasureSpec.makeMeasureSpec(bounds.right, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bounds.bottom, MeasureSpec.EXACTLY));
    }

    public void setSize(int w, int h) {
        if (bounds.width() == w && bounds.height() == h) {
            // The same size may show new content (a text of the same width).
            invalidate();
            return;
        }
        bounds.set(0, 0, w, h);
        // Laid out at once, so a parent that is not laid out again still draws the new size.
        refreshSize();
        // Keeps the current left and top, because placement on screen comes from translation, not
        // from the layout position.
        layout(getLeft(), getTop(), getLeft() + w, getTop() + h);
        // requestLayout also asks the parent to lay out again later, in case it sizes itself from
        // this view.
        requestLayout();
        invalidate();
    }

    @Override
    public void setSize(float w, float h) {
        setSize((int) w, (int) h);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Ignores the parent's specs: the measured size is always the bounds, so the layout
        // params' MATCH_PARENT or WRAP_CONTENT have no effect.
        setMeasuredDimension(bounds.right, bounds.bottom);
    }

    @Override
    public void onBegin(String animation) {
    }

    @Override
    public void onProgress(String animation) {
    }

    /** A visibility command (CommandRunnable): "true" shows, "false" hides, "toggle" switches. */
    @Override
    public void onEnd(String value) {
        if (visibility == null) {
            return;
        }
        if ("toggle".equals(value)) {
            // Toggle treats any value other than 1 as hidden, so 0.5 toggles to 1.
            visibility.setValue(visibility.value != 1 ? 1 : 0);
        } else if ("true".equals(value) || "false".equals(value)) {
            // Any other value is ignored.
            visibility.setValue("true".equals(value) ? 1 : 0);
        }
    }

    public String getName() {
        return name;
    }

    /** Links this element to its group, which then forwards its property changes here. */
    public void setParentGroup(Group group) {
        this.group = group;
        // group must not be null. Position and alpha are re-applied at once because both include
        // group values; rotation is not re-applied here.
        group.addChild(this);
        applyPosition();
        applyAlpha();
    }

    public int getLevel() {
        return depth;
    }

    public boolean isHybridActive() {
        return false;
    }

    public void setSource(String source) {
    }

    /** Sets a named value from a command (CommandRunnable). */
    public void setFloatValue(String key, float value) {
        // Known keys update their evaluator; any other key goes straight to onValueChanged, which
        // for an unknown name only redraws.
        ExpressionEvaluator target = evaluator(key);
        if (target != null) {
            target.setValue(value);
        } else {
            onValueChanged(key, value);
        }
    }

    private ExpressionEvaluator evaluator(String key) {
        switch (key) {
            case "x": return x;
            case "y": return y;
            case "width": return width;
            case "height": return height;
            case "alpha": return alpha;
            case "rotation": return rotation;
            case "pivotX": return pivotX;
            case "pivotY": return pivotY;
            case "visibility": return visibility;
            default: return null;
        }
    }

    /** Sets an engine variable on the main thread (SourcesAnimation names the frame shown). */
    public void postSetVariable(String name, String value) {
        // The change runs later on mainHandler's thread, not inside the caller.
        engine.mainHandler.post(() -> engine.variables.setValue(name, value));
    }

    @Override
    public ViewEngine getEngine() {
        return engine;
    }

    @Override
    public void setActive(float active) {
        // Alpha is re-applied at once, because active is part of the visibility product.
        this.active = active;
        applyAlpha();
    }

    @Override
    public void setVisibility(float value) {
        // A float overload, separate from View.setVisibility(int), which setVisibleState calls.
        setFloatValue("visibility", value);
    }

    @Override
    public void setPosition(float x, float y) {
        // Replaces both translations; the static setters pass in the other axis's current value so
        // that only one changes.
        translationX = x;
        translationY = y;
        applyPosition();
    }

    @Override
    public void setTranslation(float x, float y) {
        setPosition(x, y);
    }

    @Override
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        applyPosition();
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        // Scales about the pivot set from pivotX and pivotY, or about the centre when both were 0.
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    @Override
    public void setExtraAlpha(float alpha) {
        extraAlpha = alpha;
        applyAlpha();
    }

    @Override
    public void setExtraRotation(float rotation) {
        extraRotation = rotation;
        notifyChanged("rotation");
    }

    @Override
    public void setExtraRotationX(float rotation) {
        setRotationX(rotation);
    }

    @Override
    public void setExtraRotationY(float rotation) {
        setRotationY(rotation);
    }

    @Override
    public void startAnimation() {
        for (Animation animation : animations) {
            // Each start reads its own uptime, and an animation that is already running starts
            // over.
            animation.start();
        }
    }

    @Override
    public void stopAnimation() {
        for (Animation animation : animations) {
            // The tag is not read by the base class's stop.
            animation.stop("Animation");
        }
    }

    /** Colours may be written "#RGB"; Color.parseColor needs "#RRGGBB". */
    public String resolveColor(String color) {
        // Only the four-character short form is expanded, so "#f0a" becomes "#ff00aa"; full
        // colours, null and other lengths are returned as given.
        if (color != null && color.length() == 4 && color.charAt(0) == '#') {
            StringBuilder sb = new StringBuilder("#");
            for (int i = 1; i < 4; i++) {
                sb.append(color.charAt(i)).append(color.charAt(i));
            }
            return sb.toString();
        }
        return color;
    }

    public void setPathChangeListener(ElementCallback listener) {
        this.pathChangeListener = listener;
    }

    // Animator callbacks (FloatConsumer, ElementFloatSetter, ...): the first/primary value is x,
    // the second y, an applied or updated value the alpha.
    public static void setPrimaryValue(ElementView view, float value) {
        view.setPosition(value, view.translationY);
    }

    public static void setSecondaryValue(ElementView view, float value) {
        view.setPosition(view.translationX, value);
    }

    public static void setFirstFloat(ElementView view, Float value) {
        setPrimaryValue(view, value);
    }

    public static void setSecondFloat(ElementView view, Float value) {
        setSecondaryValue(view, value);
    }

    public static void applyValue(ElementView view, Float value) {
        // Passes the value on as extra alpha on the 0..255 scale, not as the View's 0..1 alpha.
        view.setExtraAlpha(value);
    }

    public static void setFloat(ElementView view, Float value) {
        applyValue(view, value);
    }

    public static void updateFloat(ElementView view, Float value) {
        applyValue(view, value);
    }

    public static void updateValue(ElementView view, Float value) {
        applyValue(view, value);
    }

    /** "0" hides the view, anything else shows it. */
    public static void setVisibleState(ElementView view, String state) {
        // INVISIBLE rather than GONE, so the element keeps its place in layout.
        view.setVisibility("0".equals(state) ? View.INVISIBLE : View.VISIBLE);
    }
}
