/*
 * Adapts SceneParser.parseFrame to Function, bound to one SceneParser; any input that is not an
 * XmlPullParser fails the cast.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes a Frame tag to the button state's parseFrame, then returns null.
 */
public class SceneParserFrameTagParser implements Function {
    public final SceneParser owner;

    public SceneParserFrameTagParser(SceneParser owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object parser) {
        owner.parseFrame((XmlPullParser) parser);
        return null;
    }
}
