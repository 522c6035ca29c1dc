/*
 * Builds and drives one node in a tree of scene elements read from an XML pull parser; a node can
 * hold drawable elements, sliders, buttons, animations and nested nodes of the same kind.
 * parseGroup reads the node's attributes into expression evaluators, then sends each start tag
 * inside it to elementParsers until the matching end tag. Most parsed elements are registered with
 * the shared ViewEngine and, when named, in its namedViews map. After parsing, bindProperties
 * makes the node listen to its own evaluators and pushes their current values, so later changes
 * reach children through notifyChanged. Position, rotation, alpha and visibility are composed
 * recursively up the parentGroup chain, and the composed visibility drives the slider states and
 * an engine variable named after the node.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import java.util.function.Function;

/**
 * Listens to its own evaluators, sits in a parent node's children list as an element, and reacts
 * to state begin and end actions; its fields are public and are read or written directly by
 * parsers and animations.
 */
public class Group implements ExpressionEvaluator.ValueListener, SceneElement, StateListener {
    /**
     * Multiplier in computeVisibility; parseGroup stores one evaluated snapshot of the active
     * attribute (default 1), and setActive overwrites it later.
     */
    public float active;
    public ArrayList<Animation> animations;
    public ExpressionEvaluator alpha;
    public ExpressionEvaluator clip;
    /**
     * Child elements that receive each notifyChanged key this node forwards; parseSubGroup adds
     * nested groups here.
     */
    public ArrayList<SceneElement> children;
    /**
     * Sliders parsed inside this node; each gets the state "true" or "false" from this node's
     * composed visibility.
     */
    public ArrayList<SliderBase> sliders;
    public ArrayList<Button> buttons;
    /**
     * Copied onto each element this node parses and onto nested groups before they parse, so a
     * whole subtree shares one tag value.
     */
    public Object tag;
    public ExpressionEvaluator height;
    public ExpressionEvaluator width;
    public ExpressionEvaluator rotation;
    public ExpressionEvaluator x;
    public ExpressionEvaluator y;
    public ExpressionEvaluator rotationX;
    public ExpressionEvaluator rotationY;
    public ExpressionEvaluator layered;
    public ArrayList<ImageLayerView> images;
    public ExpressionEvaluator visibility;
    public ViewEngine engineUtil;
    /**
     * Alpha factor on the 0 to 255 scale; the constructor sets 255 so that it leaves alpha
     * unchanged until setExtraAlpha is called.
     */
    public float extraAlpha;
    public float extraRotation;
    public float extraRotationY;
    public float extraRotationX;
    public float extraY;
    public String name;
    /**
     * Translation written by setTranslation and setPosition; it is kept apart from offsetX so both
     * can apply at once, and computeX adds them together.
     */
    public float extraX;
    public float offsetY;
    /**
     * parseSubGroup sets this only after the nested group has parsed successfully; it stays null
     * for a top-level node, which ends each compute recursion.
     */
    public Group parentGroup;
    public float offsetX;

    /**
     * Maps a child start-tag name to the function that parses it; tags with no entry are skipped
     * without error.
     */
    public HashMap<String, Function<XmlPullParser, Void>> elementParsers;

    public Group(ViewEngine engineUtil) {
        this.engineUtil = engineUtil;
        children = new ArrayList();
        images = new ArrayList();
        extraAlpha = 255.0f;
        animations = new ArrayList();
        sliders = new ArrayList();
        buttons = new ArrayList();

        // Each entry gets its own parser object bound to this node, and the five shape tags from
        // Rectangle to Arc share one parser class.
        elementParsers = new HashMap<>();
        elementParsers.put("Image", new GroupImageTagParser(this));
        elementParsers.put("Rectangle", new GroupElementTagParser(this));
        elementParsers.put("Circle", new GroupElementTagParser(this));
        elementParsers.put("Ellipse", new GroupElementTagParser(this));
        elementParsers.put("Line", new GroupElementTagParser(this));
        elementParsers.put("Arc", new GroupElementTagParser(this));
        elementParsers.put("Frame", new GroupFrameTagParser(this));
        elementParsers.put("SourceImage", new GroupSourceImageTagParser(this));
        elementParsers.put("Text", new GroupTextTagParser(this));
        elementParsers.put("Time", new TimeParseFunction(this));
        elementParsers.put("DateTime", new DateTimeParseFunction(this));
        elementParsers.put("ImageNumber", new ImageNumberParseFunction(this));
        elementParsers.put("ImageSeries", new ImageSeriesParseFunction(this));
        elementParsers.put("Wallpaper", new GroupWallpaperTagParser(this));
        elementParsers.put("Slider", new GroupSliderTagParser(this));
        elementParsers.put("SliderEx", new GroupSliderExTagParser(this));
        elementParsers.put("Unlocker", new GroupUnlockerTagParser(this));
        elementParsers.put("Button", new GroupButtonTagParser(this));
        elementParsers.put("Group", new GroupSubGroupTagParser(this));
        elementParsers.put("PositionAnimation", new PositionAnimationParseFunction(this));
        elementParsers.put("AlphaAnimation", new AlphaAnimationParseFunction(this));
        elementParsers.put("RotationAnimation", new RotationAnimationParseFunction(this));
        elementParsers.put("Trigger", new TriggerParseFunction(this));
    }

    /**
     * Absolute x is the sum of x value, offsetX and extraX over this node and all its ancestors.
     * Example: a parent with x 10 and no extras, and a child with x 5 and extraX 3, give 10 + 5 +
     * 3 = 18. computeY recurses the same way, and so do the rotation methods, except that rotation
     * has no offset term.
     */
    public float computeX() {
        float parentX = 0.0f;
        if (this.parentGroup != null) {
            parentX = this.parentGroup.computeX();
        }
        return (this.x.value + parentX) + this.offsetX + this.extraX;
    }

    public float computeY() {
        float parentY = 0.0f;
        if (this.parentGroup != null) {
            parentY = this.parentGroup.computeY();
        }
        return (this.y.value + parentY) + this.offsetY + this.extraY;
    }

    public float computeRotation() {
        float parentRotation = 0.0f;
        if (this.parentGroup != null) {
            parentRotation = this.parentGroup.computeRotation();
        }
        return (this.rotation.value + parentRotation) + this.extraRotation;
    }

    public float computeRotationX() {
        float parentRotationX = 0.0f;
        if (this.parentGroup != null) {
            parentRotationX = this.parentGroup.computeRotationX();
        }
        return (this.rotationX.value + parentRotationX) + this.extraRotationX;
    }

    public float computeRotationY() {
        float parentRotationY = 0.0f;
        if (this.parentGroup != null) {
            parentRotationY = this.parentGroup.computeRotationY();
        }
        return (this.rotationY.value + parentRotationY) + this.extraRotationY;
    }

    /**
     * Alpha composes by multiplication: the parent's computed alpha is scaled to 0..1, then
     * multiplied by this node's alpha and by extraAlpha over 255. Example: the parent computes
     * 128, own alpha is 200 and extraAlpha is 255, which gives 200 * (128/255) * 255 / 255 ≈
     * 100.39.
     */
    public float computeAlpha() {
        float parentAlpha = 1.0f;
        if (this.parentGroup != null) {
            parentAlpha = this.parentGroup.computeAlpha() / 255.0f;
        }
        // Adding 0.5 before the int cast rounds to the nearest whole value for non-negative input,
        // so 100.39 becomes 100 and 255 stays 255.
        return (float) ((int) ((((this.alpha.value * parentAlpha) * this.extraAlpha) / 255.0f) + 0.5f));
    }

    /**
     * Visibility is the product of visibility value and active for this node and each ancestor, so
     * a zero anywhere in the chain yields zero. Example: own visibility 1 and active 1 under a
     * parent with visibility 0 give 0.
     */
    public float computeVisibility() {
        float parentVisibility = 1.0f;
        if (this.parentGroup != null) {
            parentVisibility = this.parentGroup.computeVisibility();
        }
        return (this.visibility.value * parentVisibility) * this.active;
    }

    /**
     * Must run only after parseGroup has created each evaluator used here, or the field access
     * fails. Each binding is followed at once by onValueChanged with the current value, so
     * children, buttons and sliders start in step with the parsed values instead of waiting for
     * the first change. layered and clip are not bound.
     */
    public void bindProperties() {
        this.x.listener = this;
        if (this.x.listener != null) {
            this.x.listener.onValueChanged(this.x.name, this.x.value);
        }
        this.y.listener = this;
        if (this.y.listener != null) {
            this.y.listener.onValueChanged(this.y.name, this.y.value);
        }
        this.width.listener = this;
        if (this.width.listener != null) {
            this.width.listener.onValueChanged(this.width.name, this.width.value);
        }
        this.height.listener = this;
        if (this.height.listener != null) {
            this.height.listener.onValueChanged(this.height.name, this.height.value);
        }
        this.alpha.listener = this;
        if (this.alpha.listener != null) {
            this.alpha.listener.onValueChanged(this.alpha.name, this.alpha.value);
        }
        this.rotation.listener = this;
        if (this.rotation.listener != null) {
            this.rotation.listener.onValueChanged(this.rotation.name, this.rotation.value);
        }
        this.rotationX.listener = this;
        if (this.rotationX.listener != null) {
            this.rotationX.listener.onValueChanged(this.rotationX.name, this.rotationX.value);
        }
        this.rotationY.listener = this;
        if (this.rotationY.listener != null) {
            this.rotationY.listener.onValueChanged(this.rotationY.name, this.rotationY.value);
        }
        this.visibility.listener = this;
        if (this.visibility.listener != null) {
            this.visibility.listener.onValueChanged(this.visibility.name, this.visibility.value);
        }
    }

    /**
     * The bound evaluators call this with their own name as the key. Each change is relayed to all
     * children under the same key, and position and visibility keys get further handling below.
     */
    @Override
    public void onValueChanged(String key, float value) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((SceneElement) it.next()).notifyChanged(key);
        }
        // Only x and y move this node, so only those keys make buttons recompute their bounds.
        if ("x".equals(key) || "y".equals(key)) {
            it = this.buttons.iterator();
            while (it.hasNext()) {
                ((Button) it.next()).updateBounds();
            }
        }
        // Uses the composed visibility rather than the raw value, so a node inside a hidden parent
        // still sets its sliders to "false". Example: own visibility 1 under a parent with
        // visibility 0 computes 0 and switches the sliders to "false".
        if ("visibility".equals(key)) {
            Iterator it2;
            if (computeVisibility() != 0.0f) {
                it2 = this.sliders.iterator();
                while (it2.hasNext()) {
                    ((SliderBase) it2.next()).setState("true");
                }
            } else {
                it2 = this.sliders.iterator();
                while (it2.hasNext()) {
                    ((SliderBase) it2.next()).setState("false");
                }
            }
            // Unnamed nodes publish nothing. For a node named "menu", the variable
            // "menu.visibility" gets the float as text, such as "1.0" or "0.0".
            if (this.name != null) {
                this.engineUtil.setVariable(Util.appendTwo(new StringBuilder(), this.name, ".visibility"), Util.newBuilder("").append(computeVisibility()).toString());
            }
        }
    }

    /**
     * Empty here; setActive calls it when the composed visibility is non-zero.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Applies the same slider and variable updates as a visibility change. It also calls onShow
     * when the node is visible and stopAnimation when it is hidden. Children are told "visibility"
     * because computeVisibility includes active.
     */
    @Override
    public void setActive(float active) {
        this.active = active;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((SceneElement) it.next()).notifyChanged("visibility");
        }
        Iterator it2;
        if (computeVisibility() != 0.0f) {
            onShow();
            it2 = this.sliders.iterator();
            while (it2.hasNext()) {
                ((SliderBase) it2.next()).setState("true");
            }
        } else {
            stopAnimation();
            it2 = this.sliders.iterator();
            while (it2.hasNext()) {
                ((SliderBase) it2.next()).setState("false");
            }
        }
        if (this.name != null) {
            this.engineUtil.setVariable(Util.appendTwo(new StringBuilder(), this.name, ".visibility"), Util.newBuilder("").append(computeVisibility()).toString());
        }
    }

    /**
     * Writes the value directly, and notification happens only when a listener is set, which
     * bindProperties does by making this node the listener.
     */
    @Override
    public void setVisibility(float value) {
        this.visibility.value = value;
        if (this.visibility.listener != null) {
            this.visibility.listener.onValueChanged(this.visibility.name, this.visibility.value);
        }
    }

    /** A position (PositionAnimation, a slider's state) moves the group as its translation. */
    @Override
    public void setPosition(float x, float y) {
        setTranslation(x, y);
    }

    /**
     * extraX and extraY replace any earlier translation instead of adding to it. Both axes are
     * sent to children because their positions derive from computeX and computeY, and buttons then
     * recompute their bounds.
     */
    @Override
    public void setTranslation(float x, float y) {
        this.extraX = x;
        this.extraY = y;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            SceneElement child = (SceneElement) it.next();
            child.notifyChanged("x");
            child.notifyChanged("y");
        }
        Iterator it2 = this.buttons.iterator();
        while (it2.hasNext()) {
            ((Button) it2.next()).updateBounds();
        }
    }

    /**
     * Propagates exactly as setTranslation does, but writes offsetX and offsetY, a separate term
     * in computeX and computeY, so an offset and a translation can be set without overwriting each
     * other.
     */
    @Override
    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            SceneElement child = (SceneElement) it.next();
            child.notifyChanged("x");
            child.notifyChanged("y");
        }
        Iterator it2 = this.buttons.iterator();
        while (it2.hasNext()) {
            ((Button) it2.next()).updateBounds();
        }
    }

    @Override
    public ViewEngine getEngine() {
        return this.engineUtil;
    }

    /**
     * Only children that also implement StateListener receive the action; other children are
     * skipped, and the action has no effect on this node itself.
     */
    @Override
    public void onBegin(String action) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            SceneElement child = (SceneElement) it.next();
            if (child instanceof StateListener) {
                ((StateListener) child).onBegin(action);
            }
        }
    }

    /**
     * Maps an action to a visibility value. "true" sets 1 and "false" sets 0. "toggle" sets 0 only
     * when the value is exactly 1, and otherwise sets 1. Any other action changes nothing.
     * Example: "toggle" with a value of 0.5 sets 1.
     */
    @Override
    public void onEnd(String action) {
        ExpressionEvaluator expressionEvaluator;
        if ("true".equals(action)) {
            expressionEvaluator = this.visibility;
        } else if ("false".equals(action)) {
            expressionEvaluator = this.visibility;
            expressionEvaluator.setValue(0.0f);
            return;
        } else if ("toggle".equals(action)) {
            expressionEvaluator = this.visibility;
            if (expressionEvaluator.value == 1.0f) {
                expressionEvaluator = this.visibility;
                expressionEvaluator.setValue(0.0f);
                return;
            }
        } else {
            return;
        }
        // Reached for "true" and for a toggle from any value other than 1.
        expressionEvaluator.setValue(1.0f);
    }

    @Override
    public void onTouch(float x, float y) {
    }

    @Override
    public void onProgress(String action) {
        if (!"play".equals(action)) {
            "stop".equals(action);
        }
    }

    /**
     * Children recompute through computeAlpha, which reads extraAlpha, so they are told "alpha"
     * after the field changes. The three rotation setters below follow the same order with their
     * own keys.
     */
    @Override
    public void setExtraAlpha(float alpha) {
        this.extraAlpha = alpha;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((SceneElement) it.next()).notifyChanged("alpha");
        }
    }

    @Override
    public void setExtraRotationY(float extraRotationY) {
        this.extraRotationY = extraRotationY;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((SceneElement) it.next()).notifyChanged("rotationY");
        }
    }

    @Override
    public void setExtraRotationX(float extraRotationX) {
        this.extraRotationX = extraRotationX;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((SceneElement) it.next()).notifyChanged("rotationX");
        }
    }

    @Override
    public void setExtraRotation(float extraRotation) {
        this.extraRotation = extraRotation;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((SceneElement) it.next()).notifyChanged("rotation");
        }
    }

    /**
     * Returns true only when the end tag named by tag is reached. Reaching the end of the
     * document, or any exception, returns false, and in both cases bindProperties does not run.
     * The parser must sit on the group's start tag, so that the attributes read here belong to
     * this node.
     */
    public boolean parseGroup(XmlPullParser parser, String tag) {
        try {
            this.name = parser.getAttributeValue(null, "name");
            this.x = new ExpressionEvaluator(this.engineUtil, "x", parser.getAttributeValue(null, "x"), 0.0f, null, true);
            this.y = new ExpressionEvaluator(this.engineUtil, "y", parser.getAttributeValue(null, "y"), 0.0f, null, true);
            // Each size attribute accepts a short and a long spelling, and the short one wins when
            // both are present. Rotation likewise prefers "rotation" over "angle". widthStr is
            // reused for all three lookups.
            String widthStr = parser.getAttributeValue(null, "w");
            if (widthStr == null) {
                widthStr = parser.getAttributeValue(null, "width");
            }
            this.width = new ExpressionEvaluator(this.engineUtil, "width", widthStr, 0.0f, null, true);
            widthStr = parser.getAttributeValue(null, "h");
            if (widthStr == null) {
                widthStr = parser.getAttributeValue(null, "height");
            }
            this.height = new ExpressionEvaluator(this.engineUtil, "height", widthStr, 0.0f, null, true);
            // Alpha defaults to 255, full opacity on the 0 to 255 scale used by computeAlpha.
            // Visibility and active default to 1, and the other attributes default to 0.
            this.alpha = new ExpressionEvaluator(this.engineUtil, "alpha", parser.getAttributeValue(null, "alpha"), 255.0f, null, false);
            widthStr = parser.getAttributeValue(null, "rotation");
            if (widthStr == null) {
                widthStr = parser.getAttributeValue(null, "angle");
            }
            this.rotation = new ExpressionEvaluator(this.engineUtil, "rotation", widthStr, 0.0f, null, false);
            this.rotationX = new ExpressionEvaluator(this.engineUtil, "rotationX", parser.getAttributeValue(null, "rotationX"), 0.0f, null, false);
            this.rotationY = new ExpressionEvaluator(this.engineUtil, "rotationY", parser.getAttributeValue(null, "rotationY"), 0.0f, null, false);
            // active keeps only the value evaluated now. No evaluator is stored for it, so, unlike
            // visibility, it has no listener bound to it afterwards.
            this.active = new ExpressionEvaluator(this.engineUtil, "active", parser.getAttributeValue(null, "active"), 1.0f, null, false).value;
            this.visibility = new ExpressionEvaluator(this.engineUtil, "visibility", parser.getAttributeValue(null, "visibility"), 1.0f, null, false);
            this.layered = new ExpressionEvaluator(this.engineUtil, "layered", parser.getAttributeValue(null, "layered"), 0.0f, null, false);
            this.clip = new ExpressionEvaluator(this.engineUtil, "clip", parser.getAttributeValue(null, "clip"), 0.0f, null, false);
            // A nested Group is handled by parseSubGroup, which reads up to its own closing Group
            // tag, so that end tag does not end this loop.
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
                if (eventType != XmlPullParser.START_TAG) {
                    // Only an end tag whose name equals tag stops the loop; other end tags and
                    // text events are passed over.
                    if (eventType == XmlPullParser.END_TAG && tag.equals(parser.getName())) {
                        break;
                    }
                } else {
                    // Unknown tags are skipped, but the loop still walks through their contents,
                    // so a known tag nested inside an unknown one is parsed as a child of this
                    // node.
                    Function<XmlPullParser, Void> function = elementParsers.get(parser.getName());
                    if (function != null) {
                        function.apply(parser);
                    }
                }
            }
            bindProperties();
            return true;
        } catch (Throwable th) {
            Logger logger = Logger.getInstance();
            Log.w("HWRender", logger.buildMessage("Group", th.getMessage()));
        }
        return false;
    }

    /**
     * Adds the child without checking for duplicates, so a child added twice receives each
     * notification twice.
     */
    public void addChild(SceneElement child) {
        this.children.add(child);
    }

    /**
     * Keeps no state for the key and passes it to each child; this relay is how an ancestor's
     * change reaches the leaf elements.
     */
    @Override
    public void notifyChanged(String key) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((SceneElement) it.next()).notifyChanged(key);
        }
    }

    /**
     * Parses shape tags into a VectorGeometry, and only elements that load successfully are kept.
     * Outside a layered group (layered not exactly 1), or when the element has a hybrid mode, the
     * element is attached through addImage. Elements put into images skip addImage, so here they
     * get no tag, no parent and no name registration.
     */
    public final void parseElement(XmlPullParser parser) {
        VectorGeometry node = new VectorGeometry(this.engineUtil);
        if (node.loadFromXml(parser, parser.getName())) {
            // Images of a layered group without a hybrid mode go to the group's image list
            if (this.layered.value != 1.0f || !TextUtils.isEmpty(node.getHybridMode())) {
                addImage(node);
            } else {
                this.images.add(node);
            }
        }
    }

    public final void parseImage(XmlPullParser parser) {
        ImageLayerView node = new ImageLayerView(this.engineUtil);
        if (node.loadFromXml(parser, "Image")) {
            if (this.layered.value != 1.0f || !TextUtils.isEmpty(node.getHybridMode())) {
                addImage(node);
            } else {
                this.images.add(node);
            }
        }
    }

    /**
     * Attaches an element to this node by setting the shared tag and the parent and registering
     * the element by name. Because namedViews is a map, a later element with a name already
     * present replaces the earlier entry.
     */
    public final void addImage(ImageLayerView image) {
        image.setTag(this.tag);
        image.setParentGroup(this);
        if (image.getName() != null) {
            this.engineUtil.namedViews.put(image.getName(), image);
        }
    }

    /**
     * Uses the same sequence of load, tag, parent and name registration as addImage, for text.
     * parseSourceImage, parseImageSeries, parseImageNumber, parseFrame, parseDateTime and
     * parseTime repeat it for their own element types and tag names.
     */
    public final void parseText(XmlPullParser parser) {
        TextPathNode node = new TextPathNode(this.engineUtil);
        if (node.loadFromXml(parser, "Text")) {
            node.setTag(this.tag);
            node.setParentGroup(this);
            if (node.getName() != null) {
                this.engineUtil.namedViews.put(node.getName(), node);
            }
        }
    }

    public final void parseSourceImage(XmlPullParser parser) {
        SourceImageElement node = new SourceImageElement(this.engineUtil);
        if (node.loadFromXml(parser, "SourceImage")) {
            node.setTag(this.tag);
            node.setParentGroup(this);
            if (node.getName() != null) {
                this.engineUtil.namedViews.put(node.getName(), node);
            }
        }
    }

    public final void parseImageSeries(XmlPullParser parser) {
        ImageSeries node = new ImageSeries(this.engineUtil);
        if (node.loadFromXml(parser, "ImageSeries")) {
            node.setTag(this.tag);
            node.setParentGroup(this);
            if (node.getName() != null) {
                this.engineUtil.namedViews.put(node.getName(), node);
            }
        }
    }

    public final void parseImageNumber(XmlPullParser parser) {
        NumberImage node = new NumberImage(this.engineUtil);
        if (node.loadFromXml(parser, "ImageNumber")) {
            node.setTag(this.tag);
            node.setParentGroup(this);
            if (node.getName() != null) {
                this.engineUtil.namedViews.put(node.getName(), node);
            }
        }
    }

    public final void parseFrame(XmlPullParser parser) {
        AdElementView node = new AdElementView(this.engineUtil);
        if (node.loadFromXml(parser, "Frame")) {
            node.setTag(this.tag);
            node.setParentGroup(this);
            if (node.getName() != null) {
                this.engineUtil.namedViews.put(node.getName(), node);
            }
        }
    }

    public final void parseDateTime(XmlPullParser parser) {
        DateTimeView node = new DateTimeView(this.engineUtil);
        if (node.loadFromXml(parser, "DateTime")) {
            node.setTag(this.tag);
            node.setParentGroup(this);
            if (node.getName() != null) {
                this.engineUtil.namedViews.put(node.getName(), node);
            }
        }
    }

    public final void parseTime(XmlPullParser parser) {
        TimeView node = new TimeView(this.engineUtil);
        if (node.loadFromXml(parser, "Time")) {
            node.setTag(this.tag);
            node.setParentGroup(this);
            if (node.getName() != null) {
                this.engineUtil.namedViews.put(node.getName(), node);
            }
        }
    }

    /**
     * Unlike the other element parsers, this one never registers a wallpaper in namedViews, even
     * when it has a name.
     */
    public final void parseWallpaper(XmlPullParser parser) {
        LockWallpaper node = new LockWallpaper(this.engineUtil);
        if (node.loadFromXml(parser, "Wallpaper")) {
            node.setTag(this.tag);
            node.setParentGroup(this);
        }
    }

    /**
     * A slider goes to three places: the engine's views, namedViews when it has a name, and this
     * node's sliders list. That list is what lets visibility changes switch its state.
     * parseSliderEx and parseUnlocker do the same with their SliderBase subtypes.
     */
    public final void parseSlider(XmlPullParser parser) {
        SliderBase node = new SliderBase(this.engineUtil);
        if (node.parse(parser, "Slider")) {
            this.engineUtil.views.add(node);
            if (node.name != null) {
                this.engineUtil.namedViews.put(node.name, node);
            }
            this.sliders.add(node);
        }
    }

    public final void parseSliderEx(XmlPullParser parser) {
        SliderBase node = new SliderExElement(this.engineUtil);
        if (node.parse(parser, "SliderEx")) {
            this.engineUtil.views.add(node);
            if (node.name != null) {
                this.engineUtil.namedViews.put(node.name, node);
            }
            this.sliders.add(node);
        }
    }

    public final void parseUnlocker(XmlPullParser parser) {
        SliderBase node = new UnlockerElement(this.engineUtil);
        if (node.parse(parser, "Unlocker")) {
            this.engineUtil.views.add(node);
            if (node.name != null) {
                this.engineUtil.namedViews.put(node.name, node);
            }
            this.sliders.add(node);
        }
    }

    /**
     * A button is added to the engine's views and to namedViews, but not to this node's buttons
     * list here.
     */
    public final void parseButton(XmlPullParser parser) {
        Button node = new Button(this.engineUtil);
        // Set before parse, so this node is already the button's parent while its own parse runs.
        node.parent = this;
        if (node.parse(parser, "Button")) {
            this.engineUtil.views.add(node);
            if (node.name != null) {
                this.engineUtil.namedViews.put(node.name, node);
            }
        }
    }

    /**
     * A trigger is stored in the engine's animations, not in this node's animations list, and
     * nothing is registered by name.
     */
    public final void parseTrigger(XmlPullParser parser) {
        TriggerElement node = new TriggerElement(this.engineUtil);
        if (node.parse(parser, "Trigger")) {
            this.engineUtil.animations.add(node);
        }
    }

    /**
     * Reads the attributes, then hands each start tag up to the closing AlphaAnimation tag to
     * parseKeyframe. The animation is registered with both the engine's frame driver and this node
     * only when that closing tag is found. Reaching the end of the document or a parse exception
     * drops it, and exceptions are logged.
     */
    public final void parseAlphaAnimation(XmlPullParser parser) {
        boolean goodParsed = true;
        AlphaAnimation animation = new AlphaAnimation(this);
        Logger logger;
        String msg;
        try {
            animation.parseAttributes(parser);
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    goodParsed = false;
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    animation.parseKeyframe(parser);
                } else if (eventType == XmlPullParser.END_TAG && "AlphaAnimation".equals(parser.getName())) {
                    // A page-change animation with no scene names jumps straight to its final
                    // frame, before registration, when the engine variable pageChangeAlpha is
                    // "0.0".
                    if (TextUtils.isEmpty(animation.sceneName) && TextUtils.isEmpty(animation.lastSceneName) && TextUtils.isEmpty(animation.nextSceneName) && animation.animName.contains("pageChange") && animation.targetView.getEngine().variables.getValue("pageChangeAlpha").equals("0.0")) {
                        animation.updateFrame(animation.maxTime);
                    }
                    break;
                }
            }
            if (goodParsed) {
                this.engineUtil.frameDriver.animations.add(animation);
                this.animations.add(animation);
            }
            return;
        } catch (XmlPullParserException e) {
            logger = Logger.getInstance();
            msg = e.getMessage();
        } catch (IOException e2) {
            logger = Logger.getInstance();
            msg = e2.getMessage();
        }
        Log.w("HWRender", logger.buildMessage("AlphaAnimation", msg));
    }

    /**
     * Has the same structure as parseAlphaAnimation, except that child start tags go to
     * parsePosition and the final frame comes from totalDuration.
     */
    public final void parsePositionAnimation(XmlPullParser parser) {
        boolean goodParsed = true;
        PositionAnimation animation = new PositionAnimation(this);
        Logger logger;
        String msg;
        try {
            animation.parseAttributes(parser);
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    goodParsed = false;
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    animation.parsePosition(parser);
                } else if (eventType == XmlPullParser.END_TAG && "PositionAnimation".equals(parser.getName())) {
                    if (TextUtils.isEmpty(animation.sceneName) && TextUtils.isEmpty(animation.lastSceneName) && TextUtils.isEmpty(animation.nextSceneName) && animation.animName.contains("pageChange") && "0.0".equals(animation.target.getEngine().variables.getValue("pageChangeAlpha"))) {
                        animation.updateFrame(animation.totalDuration);
                    }
                    break;
                }
            }
            if (goodParsed) {
                this.engineUtil.frameDriver.animations.add(animation);
                this.animations.add(animation);
            }
            return;
        } catch (XmlPullParserException e) {
            logger = Logger.getInstance();
            msg = e.getMessage();
        } catch (IOException e2) {
            logger = Logger.getInstance();
            msg = e2.getMessage();
        }
        Log.w("HWRender", logger.buildMessage("PositionAnimation", msg));
    }

    /**
     * Unlike the other animation parsers, reads the name, delay and repeat attributes itself; a
     * non-empty name replaces animName and is logged. Each child start tag goes to the animation's
     * parseAttributes, and there is no page-change jump.
     */
    public final void parseRotationAnimation(XmlPullParser parser) {
        boolean goodParsed = true;
        RotationAnimation animation = new RotationAnimation(this);
        Logger logger;
        String msg;
        try {
            String type = parser.getAttributeValue(null, "name");
            if (!TextUtils.isEmpty(type)) {
                Logger.getInstance().info("RotationAnimation", "getAttributeValue type == " + type + " | this = " + animation.toString());
                animation.animName = type;
            }
            animation.setTiming(parser.getAttributeValue(null, "delay"), parser.getAttributeValue(null, "repeat"));
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    goodParsed = false;
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    animation.parseAttributes(parser);
                } else if (eventType == XmlPullParser.END_TAG && "RotationAnimation".equals(parser.getName())) {
                    break;
                }
            }
            if (goodParsed) {
                this.engineUtil.frameDriver.animations.add(animation);
                this.animations.add(animation);
            }
            return;
        } catch (XmlPullParserException e) {
            logger = Logger.getInstance();
            msg = e.getMessage();
        } catch (IOException e2) {
            logger = Logger.getInstance();
            msg = e2.getMessage();
        }
        Log.w("HWRender", logger.buildMessage("RotationAnimation", msg));
    }

    /**
     * The tag is copied before parsing so that the nested group's elements inherit it. The nested
     * group is linked to this node and added as a child only after a successful parse. As a
     * result, its parentGroup is still null during its bindProperties, and the values it pushes
     * then leave out this node's chain. A nested group that fails to parse is not linked or added
     * as a child.
     */
    public final void parseSubGroup(XmlPullParser parser) {
        Group group = new Group(this.engineUtil);
        group.tag = this.tag;
        if (group.parseGroup(parser, "Group")) {
            group.parentGroup = this;
            group.parentGroup.addChild(group);
            if (group.name != null) {
                this.engineUtil.namedViews.put(group.name, group);
            }
        }
    }

    /**
     * Empty here; setActive calls it when the node becomes hidden.
     */
    @Override
    public void stopAnimation() {
    }
}
