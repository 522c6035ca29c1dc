/*
 * Adapts SceneParser.parseImage to Function, bound to one SceneParser when the object is built.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Hands an XmlPullParser to the scene parser.
 */
public class SceneParserImageTagParser implements Function {

    /**
     * Fixed at construction, so every apply goes to the same SceneParser.
     */
    public final SceneParser handler;

    public SceneParserImageTagParser(SceneParser sceneParser) {
        handler = sceneParser;
    }

    @Override
    public Object apply(Object object) {
        // Expects an XmlPullParser, hands it to parseImage, and always returns null.
        XmlPullParser parser = (XmlPullParser) object;
        handler.parseImage(parser);
        return null;
    }

}
