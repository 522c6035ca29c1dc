package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts parseText to Function. The argument must be an XmlPullParser, and the result is always
 * null.
 */
public class ShapeParseFunction implements Function {
    public final SceneParser shape;

    @Override
    public Object apply(Object value) {
        shape.parseText((XmlPullParser) value);
        return null;
    }

    public ShapeParseFunction(SceneParser sceneParser) {
        this.shape = sceneParser;
    }
}
