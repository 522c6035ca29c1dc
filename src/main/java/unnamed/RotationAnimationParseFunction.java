/*
 * Adapts Group.parseRotationAnimation to Function, so it can be called with the current parser
 * alone; any input that is not an XmlPullParser fails the cast.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes a RotationAnimation tag to the group's parseRotationAnimation, then returns null.
 */
public class RotationAnimationParseFunction implements Function {
    public final Group owner;

    public RotationAnimationParseFunction(Group owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object parser) {
        owner.parseRotationAnimation((XmlPullParser) parser);
        return null;
    }
}
