/*
 * Binds one SceneParser at construction, so its text parsing can be held and applied as a Function
 * on the current tag.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts parseText to Function. The argument must be an XmlPullParser, and the result is always
 * null.
 */
public class SceneParserTextTagParser implements Function {
    public final SceneParser owner;

    @Override
    public Object apply(Object value) {
        owner.parseText((XmlPullParser) value);
        return null;
    }

    public SceneParserTextTagParser(SceneParser sceneParser) {
        this.owner = sceneParser;
    }
}
