/*
 * Wraps Group.parseAlphaAnimation as a Function that takes the parser; any argument that is not an
 * XmlPullParser makes the cast throw ClassCastException.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes an AlphaAnimation tag to the group's parseAlphaAnimation, then returns null.
 */
public class AlphaAnimationParseFunction implements Function {
    public final Group owner;

    public AlphaAnimationParseFunction(Group owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object parser) {
        owner.parseAlphaAnimation((XmlPullParser) parser);
        return null;
    }
}
