/*
 * Drives one VariableNode from AniFrame keyframes. parseChild adds a keyframe read from the value
 * attribute. Each frame writes the keyframes' value at that time to the variable as text. The
 * duration is the latest keyframe time, so the animation lasts until its last frame.
 */
package unnamed;


import org.xmlpull.v1.XmlPullParser;

/**
 * A VariableAnimation: sets its variable from AniFrame keyframes (attributes value and time).
 */
public class VariableAnimation extends Animation {
    public ViewEngine owner;
    public VariableNode variable;
    public FloatKeyframes keyframes = new FloatKeyframes();

    public VariableAnimation(ViewEngine owner, VariableNode variable, String type) {
        this.owner = owner;
        this.variable = variable;
    }

    @Override
    public long getDuration() {
        return keyframes.maxTime;
    }

    @Override
    public void updateFrame(long time) {
        // With no keyframes, the variable keeps its current value.
        if (!keyframes.isEmpty()) {
            variable.setValue(String.valueOf(keyframes.valueAt(time)));
        }
    }

    public final void parseChild(XmlPullParser parser) {
        if ("AniFrame".equals(parser.getName())) {
            keyframes.add(owner, parser, "value");
        }
    }

    /** VariableNode.parseChild reads the tag itself. */
    @Override
    public boolean parse(XmlPullParser parser) {
        return false;
    }
}
