/*
 * Lets a Group handle Trigger tags through a Function; an argument that is not an XmlPullParser
 * fails the cast with ClassCastException.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes a Trigger tag to the group's parseTrigger, then returns null.
 */
public class TriggerParseFunction implements Function {
    public final Group owner;

    public TriggerParseFunction(Group owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object parser) {
        owner.parseTrigger((XmlPullParser) parser);
        return null;
    }
}
