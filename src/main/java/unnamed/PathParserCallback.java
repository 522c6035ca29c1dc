package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes an XmlPullParser argument to the renderer's parseTime and always returns null. Other
 * types throw ClassCastException.
 */
public class PathParserCallback implements Function {
    public final SceneRenderer pathHandler;

    @Override
    public Object apply(Object o) {
        XmlPullParser parser = (XmlPullParser) o;
        pathHandler.parseTime(parser);
        return null;
    }

    public PathParserCallback(SceneRenderer pathHandler) {
        this.pathHandler = pathHandler;
    }
}
