package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Function adapter that passes an XmlPullParser to the loader's parseTrigger and returns null.
 */
public class XmlParserConsumer implements Function
{
    public final SceneParser loader;

    @Override
    public Object apply(Object arg)
    {
        XmlPullParser parser = (XmlPullParser) arg;
        loader.parseTrigger(parser);
        return (null);
    }

    public XmlParserConsumer(SceneParser sceneParser)
    {
        super();
        this.loader = sceneParser;
    }
}
