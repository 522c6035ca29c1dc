/*
 * Wraps one Group so its parseText can be stored and called as a generic Function. The group is
 * fixed at construction, so every call parses into that same group. The parser is passed through
 * as is, and its position afterwards is whatever parseText leaves.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts Group.parseText to Function. The argument must be an XmlPullParser or the cast throws,
 * and null is always returned.
 */
public class GroupTextTagParser implements Function {

    // Target object of the function
    public final Group target;

    // Constructor
    public GroupTextTagParser(Group target) {
        this.target = target;
    }

    // Overriding the apply method
    @Override
    public Object apply(Object object) {
        // Cast the object to XmlPullParser
        XmlPullParser parser = (XmlPullParser) object;

        // Call the parseText method of the target object
        target.parseText(parser);

        // Return null
        return null;
    }
}
