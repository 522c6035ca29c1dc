/*
 * Binds one SceneRenderer at construction, so its group parsing can be held as a Function and
 * called with the current parser.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts SceneRenderer.parseGroup to Function. The argument must be an XmlPullParser or the cast
 * throws, and the result is always null.
 */
public class SceneGroupTagParser implements Function {

    // Field to hold the SceneRenderer target.
    public final SceneRenderer target;

    // Constructor to initialize the target.
    public SceneGroupTagParser(SceneRenderer t) {
        // The renderer is fixed here; whatever parseGroup produces stays inside it, and the caller
        // receives only null.
        target = t;
    }

    // Method to apply the function to an XmlPullParser object.
    @Override
    public Object apply(Object o) {
        // Call the parseGroup method on the target SceneRenderer object.
        target.parseGroup((XmlPullParser) o);
        // Return null.
        return null;
    }
}
