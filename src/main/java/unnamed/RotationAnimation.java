/*
 * Keyframed rotation for one SceneElement: parseAttributes collects angle keyframes, getDuration
 * reports the largest key time, and updateFrame pushes the keyframes' value at a given time to the
 * element.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

/**
 * Turns an element through Rotation keyframes (attribute angle, in degrees, and time).
 */
public class RotationAnimation extends Animation {
    public SceneElement targetView;
    /**
     * NaN never equals any float, so the first updateFrame that finds keyframes always applies its
     * angle.
     */
    public float lastAngle = Float.NaN;
    public FloatKeyframes keyframes = new FloatKeyframes();

    public RotationAnimation(SceneElement targetView) {
        this.targetView = targetView;
    }

    @Override
    public long getDuration() {
        return keyframes.maxTime;
    }

    @Override
    public void updateFrame(long time) {
        // With no keyframes, the element's rotation is left untouched.
        if (keyframes.isEmpty()) {
            return;
        }
        float angle = keyframes.valueAt(time);
        // setExtraRotation is skipped when the angle is unchanged, for example while time stays
        // between two keys that hold the same angle.
        if (angle != lastAngle) {
            lastAngle = angle;
            targetView.setExtraRotation(angle);
        }
    }

    /** Called for every child start tag; only Rotation keyframes are kept. */
    public final void parseAttributes(XmlPullParser parser) {
        if ("Rotation".equals(parser.getName())) {
            keyframes.add(targetView.getEngine(), parser, "angle");
        }
    }

    /** Group.parseRotationAnimation reads the tag itself. */
    @Override
    public boolean parse(XmlPullParser parser) {
        return false;
    }
}
