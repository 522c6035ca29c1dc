/*
 * One of a set of Function adapters, each binding a single Group parse method. This lets a Group
 * be called through the generic Function interface with the parser positioned on a frame element.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts Group.parseFrame to Function. The argument must be an XmlPullParser or the cast throws.
 */
public class GroupFrameTagParser implements Function {

    // A field to hold a reference to the target object.
    public final Group target;

    // Constructor to initialize the target object.
    public GroupFrameTagParser(Group t) {
        target = t;
    }

    // Override the apply method to call the parseFrame method on the target object.
    @Override
    public Object apply(Object o) {
        target.parseFrame((XmlPullParser) o);
        return null;
    }
}
