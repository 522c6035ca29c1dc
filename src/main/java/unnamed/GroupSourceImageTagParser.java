/*
 * Binds one Group to its parseSourceImage method behind the Function interface. Callers holding
 * only a Function can then route a parser positioned on a source-image element to that group,
 * which stays fixed for every call.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts Group.parseSourceImage to Function. The input must be an XmlPullParser, and null is
 * always returned.
 */
public class GroupSourceImageTagParser implements Function {

    // The target Group object
    public final Group target;

    // Constructor
    public GroupSourceImageTagParser(Group target) {
        this.target = target;
    }

    // Apply method
    @Override
    public Object apply(Object o) {
        // Cast the object to XmlPullParser
        XmlPullParser parser = (XmlPullParser) o;

        // Parse the source image
        target.parseSourceImage(parser);

        return null;
    }
}
