/*
 * Binds one SceneParser at construction, so parseSourceImage can be applied to the current tag.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts parseSourceImage to Function. The argument must be an XmlPullParser, and the result is
 * always null.
 */
public class SceneParserSourceImageTagParser implements Function {
    public final SceneParser owner;

    @Override
    public Object apply(Object obj) {
        this.owner.parseSourceImage((XmlPullParser) obj);
        return null;
    }

    public SceneParserSourceImageTagParser(SceneParser owner) {
        this.owner = owner;
    }
}
