package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts parseSourceImage to Function. The argument must be an XmlPullParser, and the result is
 * always null.
 */
public class GroupParseFunction implements Function {
    public final SceneParser group;

    @Override
    public Object apply(Object obj) {
        this.group.parseSourceImage((XmlPullParser) obj);
        return null;
    }

    public GroupParseFunction(SceneParser group) {
        this.group = group;
    }
}
