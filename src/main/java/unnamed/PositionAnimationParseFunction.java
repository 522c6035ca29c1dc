/*
 * Adapts Group.parsePositionAnimation to Function, so it can be called with the current parser as
 * its only argument; any input that is not an XmlPullParser fails the cast.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes a PositionAnimation tag to the group's parsePositionAnimation, then returns null.
 */
public class PositionAnimationParseFunction implements Function {
    public final Group owner;

    public PositionAnimationParseFunction(Group owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object parser) {
        owner.parsePositionAnimation((XmlPullParser) parser);
        return null;
    }
}
