/*
 * Turns an AlphaAnimation element into keyframes and, on each tick, sets the target's extra alpha
 * to the keyframe value for the local time. parse reads the start tag's attributes, then every
 * child start tag up to the closing AlphaAnimation tag. getDuration reports the largest keyframe
 * time, which the base class uses to loop or stop.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fades an element through Alpha keyframes (attribute a, 0..255, and time).
 */
public class AlphaAnimation extends Animation {
    public SceneElement targetView;
    /**
     * Equals keyframes.maxTime after parsing; it is 0 when no Alpha tag was read, and then onTick
     * calls updateFrame(0) on every tick.
     */
    public long maxTime;
    public FloatKeyframes keyframes = new FloatKeyframes();

    public AlphaAnimation(SceneElement targetView) {
        this.targetView = targetView;
    }

    @Override
    public long getDuration() {
        return maxTime;
    }

    @Override
    public void updateFrame(long time) {
        // With no keyframes, the element's extra alpha is left as it was.
        if (keyframes.isEmpty()) {
            return;
        }
        // Set on every frame: another scene's animation may have changed the element meanwhile.
        targetView.setExtraAlpha(keyframes.valueAt(time));
    }

    /** The same attributes as PositionAnimation: name, delay, repeat and the scene names. */
    public final void parseAttributes(XmlPullParser parser) {
        String name = parser.getAttributeValue(null, "name");
        if (!TextUtils.isEmpty(name)) {
            this.animName = name;
        }
        setTiming(parser.getAttributeValue(null, "delay"), parser.getAttributeValue(null, "repeat"));
        String scene = parser.getAttributeValue(null, "scene");
        if (!TextUtils.isEmpty(scene)) {
            this.sceneName = scene;
        }
        String lastScene = parser.getAttributeValue(null, "lastScene");
        if (!TextUtils.isEmpty(lastScene)) {
            this.lastSceneName = lastScene;
        }
        String nextScene = parser.getAttributeValue(null, "nextScene");
        if (!TextUtils.isEmpty(nextScene)) {
            this.nextSceneName = nextScene;
        }
    }

    /** Start tags other than Alpha are ignored; maxTime is the largest keyframe time. */
    public final void parseKeyframe(XmlPullParser parser) {
        if ("Alpha".equals(parser.getName())) {
            // Each Alpha tag adds one keyframe, and tags must come in ascending time because
            // valueAt walks them in list order.
            keyframes.add(targetView.getEngine(), parser, "a");
            maxTime = keyframes.maxTime;
        }
    }

    @Override
    public boolean parse(XmlPullParser parser) {
        try {
            parseAttributes(parser);
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    // Reaching the end of the document before the closing tag counts as a failed
                    // parse, so the element does not keep this animation.
                    return false;
                } else if (eventType == XmlPullParser.START_TAG) {
                    parseKeyframe(parser);
                } else if (eventType == XmlPullParser.END_TAG && "AlphaAnimation".equals(parser.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any error, such as a missing or non-numeric time, is logged with its message and
            // reported as a failed parse.
            Log.w("HWRender", Logger.getInstance().buildMessage("AlphaAnimation", e.getMessage()));
            return false;
        }
    }
}
