package unnamed;

import android.text.TextUtils;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Turns an element through Rotation keyframes (attribute angle, in degrees, and time).
 */
public class RotationAnimation extends Animation {
    public Element2 targetView;
    public float lastAngle = Float.NaN;
    public FloatKeyframes keyframes = new FloatKeyframes();

    public RotationAnimation(Element2 targetView) {
        this.targetView = targetView;
    }

    @Override
    public long getDuration() {
        return keyframes.maxTime;
    }

    @Override
    public void updateFrame(long time) {
        if (keyframes.isEmpty()) {
            return;
        }
        float angle = keyframes.valueAt(time);
        if (angle != lastAngle) {
            lastAngle = angle;
            targetView.setExtraRotation(angle);
        }
    }

    /** Called for every child start tag; only Rotation keyframes are kept. */
    public final void parseAttributes(XmlPullParser parser) {
        if ("Rotation".equals(parser.getName())) {
            keyframes.add(targetView.getEngineUtil(), parser, "angle");
        }
    }

    @Override
    public boolean parse(XmlPullParser parser) {
        try {
            String name = parser.getAttributeValue(null, "name");
            if (!TextUtils.isEmpty(name)) {
                this.animName = name;
            }
            setTiming(parser.getAttributeValue(null, "delay"), parser.getAttributeValue(null, "repeat"));
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    return false;
                } else if (eventType == XmlPullParser.START_TAG) {
                    parseAttributes(parser);
                } else if (eventType == XmlPullParser.END_TAG && "RotationAnimation".equals(parser.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w("HWRender", ((Logger) Logger2.getInstance()).buildMessage("RotationAnimation", e.getMessage()));
            return false;
        }
    }
}
