/*
 * Lets a Group handle Time tags through a Function; an argument that is not an XmlPullParser fails
 * the cast with ClassCastException.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes a Time tag to the group's parseTime, then returns null.
 */
public class TimeParseFunction implements Function {
    public final Group owner;

    public TimeParseFunction(Group owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object parser) {
        owner.parseTime((XmlPullParser) parser);
        return null;
    }
}
