package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Routes an XmlPullParser to ViewEngine.parseAnimatedImage for the wrapped engine, and always
 * returns null.
 */
public class EngineAnimatedImageParseAdapter implements Function {

    // The engine field
    public final ViewEngine engine;

    // Constructor
    public EngineAnimatedImageParseAdapter(ViewEngine viewEngine) {
        this.engine = viewEngine;
    }

    // Apply method
    @Override
    public Object apply(Object object) {
        // Call the parseAnimatedImage method with the given parser
        ViewEngine.parseAnimatedImage(engine, (XmlPullParser) object);
        return null;
    }
}
