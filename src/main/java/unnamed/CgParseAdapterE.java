package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts Group.parseElement to Function. The argument must be an XmlPullParser, and null is always
 * returned.
 */
public class CgParseAdapterE implements Function {

    // The target object to be parsed
    public final Group target;

    // Constructor
    public CgParseAdapterE(Group target) {
        this.target = target;
    }

    // Method to be called when the function is applied
    @Override
    public Object apply(Object object) {
        // Parse the element from the Xml
        target.parseElement((XmlPullParser) object);
        // Return null
        return null;
    }
}
