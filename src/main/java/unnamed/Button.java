/*
 * Implements a touchable rectangle in a scene described by XML, built by parse from the tag's
 * attributes and its Trigger, Normal and Pressed children. Touch callbacks fire the triggers whose
 * event matches down, up, click, double or long, then swap which of the two state scenes is
 * activated and which is set playing. The bounds come from expression values and follow the parent
 * group's offset; value changes either refresh them or, for the visibility value, set the toggled
 * flag. Construction must come first so bounds and the trigger list exist, and parse then
 * registers the button with its parent group.
 */
package unnamed;

import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class Button implements ExpressionEvaluator.ValueListener, TouchListener, StateListener {
    public ViewEngine owner;
    /**
     * Set when the visibility value is zero or less, by a matching interceptTouch on a trigger,
     * and by onBegin or onEnd; needsRedraw reports true while it is set.
     */
    public boolean toggled;
    /**
     * Lets checkLongTouch fire at most once per touch: cleared after long triggers run, set again
     * on every down and up.
     */
    public boolean touchActive = true;
    public Group parent;
    public RectF bounds;
    public String name;
    public ArrayList<TriggerElement> triggers;
    public ExpressionEvaluator xValue;
    public ExpressionEvaluator yValue;
    public ExpressionEvaluator widthValue;
    public ExpressionEvaluator heightValue;
    /**
     * Compared with exactly 1.0, so only a value of 1 sets toggled after a down, up or long
     * trigger.
     */
    public ExpressionEvaluator interceptTouchValue;
    public ExpressionEvaluator visibilityValue;
    public ExpressionEvaluator longTouchTimeValue;
    /**
     * Each state is an optional sub-scene; null when its tag is absent or fails to parse.
     */
    public SceneParser normalState;
    public SceneParser pressedState;

    @Override
    public void onTouchDown(float x, float y) {
        Iterator iterator = this.triggers.iterator();
        while (iterator.hasNext()) {
            TriggerElement trigger = (TriggerElement) iterator.next();
            if (trigger.event != null && "down".equals(trigger.event)) {
                trigger.trigger();
                // Only sets the flag and never clears it, so a button already toggled stays
                // toggled.
                if (!this.toggled && this.interceptTouchValue != null) {
                    if (this.interceptTouchValue.value == 1.0f) {
                        this.toggled = true;
                    }
                }
            }
        }
        // Pressing activates the pressed scene and sets the normal one playing; onTouchUp does the
        // reverse.
        if (this.pressedState != null) {
            this.pressedState.activate();
        }
        if (this.normalState != null) {
            this.normalState.setPlaying(true);
        }
        this.touchActive = true;
    }

    @Override
    public void onTouchUp(float x, float y) {
        Iterator iterator = this.triggers.iterator();
        while (iterator.hasNext()) {
            TriggerElement trigger = (TriggerElement) iterator.next();
            if (trigger.event != null && "up".equals(trigger.event)) {
                trigger.trigger();
                if (!this.toggled && this.interceptTouchValue != null) {
                    if (this.interceptTouchValue.value == 1.0f) {
                        this.toggled = true;
                    }
                }
            }
        }
        if (this.pressedState != null) {
            this.pressedState.setPlaying(true);
        }
        if (this.normalState != null) {
            this.normalState.activate();
        }
        this.touchActive = true;
    }

    /**
     * Only when a pressed scene exists does a click reactivate the normal scene; otherwise it just
     * fires click triggers.
     */
    @Override
    public void onClick() {
        Iterator iterator = this.triggers.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            TriggerElement trigger = (TriggerElement) iterator.next();
            if (trigger.event != null && "click".equals(trigger.event)) {
                trigger.trigger();
            }
        }
        if (this.pressedState != null) {
            if (this.normalState != null) {
                this.normalState.activate();
            }
            this.pressedState.setPlaying(true);
        }
    }

    @Override
    public void onTouchMove(float x, float y) {
    }

    @Override
    public void onBegin(String mode) {
        if ("true".equals(mode)) {
            this.toggled = false;
        } else if ("false".equals(mode)) {
            this.toggled = true;
        } else if ("toggle".equals(mode)) {
            this.toggled = !this.toggled;
        }
    }

    @Override
    public void onEnd(String mode) {
        if ("true".equals(mode)) {
            this.toggled = false;
        } else if ("false".equals(mode)) {
            this.toggled = true;
        } else if ("toggle".equals(mode)) {
            this.toggled = !this.toggled;
        }
    }

    @Override
    public void onProgress(String mode) {
    }

    /**
     * Returns true while toggled, or while the parent's visibility differs from exactly 1.0, such
     * as 0.5 during a fade.
     */
    @Override
    public boolean needsRedraw() {
        if (this.toggled) {
            return true;
        }
        if (this.parent == null) {
            return false;
        }
        if (this.parent.computeVisibility() != 1.0f) {
            return true;
        }
        return false;
    }

    @Override
    public void onDoubleTouch() {
        Iterator iterator = this.triggers.iterator();
        while (iterator.hasNext()) {
            TriggerElement trigger = (TriggerElement) iterator.next();
            if (trigger.event != null && "double".equals(trigger.event)) {
                trigger.trigger();
            }
        }
    }

    /**
     * Compares the time since touch_begin_time with longTouchTime, in milliseconds by default.
     */
    @Override
    public void checkLongTouch(float x, float y) {
        if (this.touchActive) {
            VariableNode touchBeginNode = this.owner.variables.getEntry("touch_begin_time");
            // Fires only if both values exist and the elapsed time is strictly greater; with the
            // default 1000, a touch that began 1200 ms ago fires but one from 1000 ms ago does
            // not.
            if (!(touchBeginNode.currentValue == null || this.longTouchTimeValue == null || ((float) (System.currentTimeMillis() - Long.parseLong(touchBeginNode.currentValue))) <= this.longTouchTimeValue.value)) {
                Iterator iterator = this.triggers.iterator();
                while (iterator.hasNext()) {
                    TriggerElement trigger = (TriggerElement) iterator.next();
                    if (trigger.event != null && "long".equals(trigger.event)) {
                        trigger.trigger();
                        if (!this.toggled && this.interceptTouchValue != null) {
                            if (this.interceptTouchValue.value == 1.0f) {
                                this.toggled = true;
                            }
                        }
                    }
                }
                // Blocks repeat long triggers until the next down or up resets the flag.
                this.touchActive = false;
            }
        }
    }

    /**
     * Falls back to the id "visibility" when no visibility evaluator exists.
     */
    @Override
    public void onValueChanged(String id, float value) {
        String name = "visibility";
        if (this.visibilityValue != null) {
            name = this.visibilityValue.name;
        }
        // Any other id, including null, is treated as a geometry change and rebuilds the bounds.
        if (id == null || !name.equals(id)) {
            updateBounds();
        } else {
            // A visibility value of 0 or less sets toggled; for example 0 gives true and 1 gives
            // false.
            this.toggled = !(value > 0.0f);
        }
    }

    /**
     * Does nothing until all four geometry evaluators exist.
     */
    public void updateBounds() {
        if (this.xValue == null || this.yValue == null || this.widthValue == null || this.heightValue == null) {
            return;
        }
        // For x=10, y=20, w=30, h=40 this gives left 10, top 20, right 40, bottom 60 before the
        // parent offset.
        this.bounds.set(this.xValue.value, this.yValue.value, this.xValue.value + this.widthValue.value, this.yValue.value + this.heightValue.value);
        if (this.parent != null) {
            // Adds the parent's position, so with a parent at (100, 0) the example becomes left
            // 110, right 140; parse sets bounds without this offset.
            this.bounds.offset(this.parent.computeX(), this.parent.computeY());
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return this.bounds.contains(x, y);
    }

    /**
     * Returns true only when the closing tag named endTag is reached; the parent group then lists
     * the button.
     */
    public boolean parse(XmlPullParser parser, String endTag) {
        try {
            this.name = parser.getAttributeValue(null, "name");
            this.xValue = new ExpressionEvaluator(this.owner, null, parser.getAttributeValue(null, "x"), 0.0f, this, true);
            this.yValue = new ExpressionEvaluator(this.owner, null, parser.getAttributeValue(null, "y"), 0.0f, this, true);
            this.widthValue = new ExpressionEvaluator(this.owner, null, parser.getAttributeValue(null, "w"), 0.0f, this, true);
            // interceptButtonTouch wins over interceptTouch when both are present.
            String interceptVal = parser.getAttributeValue(null, "interceptButtonTouch");
            if (interceptVal == null) {
                interceptVal = parser.getAttributeValue(null, "interceptTouch");
            }
            this.interceptTouchValue = new ExpressionEvaluator(this.owner, null, interceptVal, 0.0f, this, false);
            this.heightValue = new ExpressionEvaluator(this.owner, null, parser.getAttributeValue(null, "h"), 0.0f, this, true);
            // Defaults are 1 for visibility, 1000 for longTouchTime and 0 for the rest.
            this.visibilityValue = new ExpressionEvaluator(this.owner, "visibility", parser.getAttributeValue(null, "visibility"), 1.0f, this, false);
            this.longTouchTimeValue = new ExpressionEvaluator(this.owner, "longTouchTime", parser.getAttributeValue(null, "longTouchTime"), 1000.0f, this, false);
            this.bounds.set(this.xValue.value, this.yValue.value, this.xValue.value + this.widthValue.value, this.yValue.value + this.heightValue.value);
            while (true) {
                int eventType = parser.next();
                // Reaching end of document returns false without registering the button.
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    // Any start tag goes to parseChild, so tags it does not know are passed over
                    // while their children are still read by this loop.
                    parseChild(parser);
                } else if (eventType == XmlPullParser.END_TAG && endTag.equals(parser.getName())) {
                    if (this.normalState != null) {
                        this.normalState.activate();
                    }
                    if (this.pressedState != null) {
                        this.pressedState.setPlaying(true);
                    }
                    if (this.parent != null) {
                        this.parent.buttons.add(this);
                    }
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger logger = Logger.getInstance();
            String message = e.getMessage();
            Log.w("HWRender", logger.buildMessage("Button", message));
        }
        return false;
    }

    public final void parseChild(XmlPullParser parser) {
        if ("Trigger".equals(parser.getName())) {
            TriggerElement trigger = new TriggerElement(this.owner);
            if (trigger.parse(parser, "Trigger")) {
                this.triggers.add(trigger);
            }
        } else if ("Normal".equals(parser.getName())) {
            this.normalState = new SceneParser(this.owner);
            // The root group is set before parsing so the state scene attaches to the button's
            // parent.
            this.normalState.rootGroup = this.parent;
            // A state that fails to parse is dropped rather than kept half-built.
            if (!this.normalState.parseUntilEnd(parser, "Normal")) {
                this.normalState = null;
            }
        } else if ("Pressed".equals(parser.getName())) {
            this.pressedState = new SceneParser(this.owner);
            this.pressedState.rootGroup = this.parent;
            if (!this.pressedState.parseUntilEnd(parser, "Pressed")) {
                this.pressedState = null;
            }
        }
    }

    /**
     * Bounds and the trigger list are created here because parse and every touch callback use them
     * without null checks.
     */
    public Button(ViewEngine owner) {
        this.owner = owner;
        this.bounds = new RectF();
        this.triggers = new ArrayList();
    }
}
