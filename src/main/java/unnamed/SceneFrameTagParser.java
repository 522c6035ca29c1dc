/*
 * Binds one SceneRenderer at construction, so its frame parsing can be invoked as a Function on
 * the current parser.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts SceneRenderer.parseFrame to Function. Inputs other than XmlPullParser fail the cast, and
 * the result is always null.
 */
public class SceneFrameTagParser implements Function {

    // This variable stores the renderer
    public final SceneRenderer target;

    // This constructor stores the renderer
    public SceneFrameTagParser(SceneRenderer t) {
        // The renderer is fixed here; whatever parseFrame builds stays inside it and is not
        // returned.
        this.target = t;
    }

    // This method parses the XML
    @Override
    public Object apply(Object o) {
        // This line of code parses the XML using the renderer
        target.parseFrame((XmlPullParser) o);
        // This return statement returns null
        return null;
    }
}
