/*
 * Binds one ViewEngine into a Function so that a caller holding only the parser can dispatch
 * flip-book parsing. The final field keeps the engine fixed for the adapter's lifetime, and the
 * return value carries no result.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Routes an XmlPullParser to ViewEngine.parseFlipBookStatic for the wrapped engine. Other argument
 * types fail the cast, and null is returned.
 */
public class EngineFlipBookTagParser implements Function {

    // The view engine to use for parsing
    public final ViewEngine engine;

    // The constructor to initialize the engine
    public EngineFlipBookTagParser(ViewEngine view) {
        engine = view;
    }

    // The apply method to parse the XML
    @Override
    public Object apply(Object o) {
        // The ViewEngine's parseFlipBookStatic method to parse the XML
        ViewEngine.parseFlipBookStatic(engine, (XmlPullParser) o);

        // Return null
        return null;
    }
}
