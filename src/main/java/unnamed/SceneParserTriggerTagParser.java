/*
 * Binds one SceneParser at construction, so its trigger parsing can be held and applied as a
 * Function.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Function adapter that passes an XmlPullParser to the owner's parseTrigger and returns null.
 */
public class SceneParserTriggerTagParser implements Function
{
    public final SceneParser owner;

    @Override
    public Object apply(Object arg)
    {
        // Any input that is not an XmlPullParser throws ClassCastException before owner is called.
        XmlPullParser parser = (XmlPullParser) arg;
        owner.parseTrigger(parser);
        return (null);
    }

    public SceneParserTriggerTagParser(SceneParser sceneParser)
    {
        super();
        this.owner = sceneParser;
    }
}
