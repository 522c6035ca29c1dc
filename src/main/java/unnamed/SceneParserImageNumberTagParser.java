/*
 * Adapts SceneParser.parseImageNumber to Function, bound to one SceneParser, so it can be applied
 * to the current tag.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class SceneParserImageNumberTagParser implements Function {

    public final SceneParser parser;

    public SceneParserImageNumberTagParser(SceneParser parser) {
        this.parser = parser;
    }

    @Override
    public Object apply(Object o) {
        // Input must be an XmlPullParser. The result is always null, and parsed data stays in the
        // parser.
        parser.parseImageNumber((XmlPullParser) o);
        return null;
    }
}
