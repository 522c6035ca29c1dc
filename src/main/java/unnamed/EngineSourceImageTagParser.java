/*
 * Binds one ViewEngine to a Function for source-image parsing. The raw type takes any Object, so a
 * wrong argument fails with ClassCastException, and the engine cannot be swapped after
 * construction.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Routes an XmlPullParser to ViewEngine.parseSourceImage for the wrapped engine, and always
 * returns null.
 */
public class EngineSourceImageTagParser implements Function {

    // The engine field
    public final ViewEngine engine;

    // Constructor
    public EngineSourceImageTagParser(ViewEngine viewEngine) {
        this.engine = viewEngine;
    }

    // Apply method
    @Override
    public Object apply(Object object) {
        // Call the parseSourceImage method with the given parser
        ViewEngine.parseSourceImage(engine, (XmlPullParser) object);
        return null;
    }
}
