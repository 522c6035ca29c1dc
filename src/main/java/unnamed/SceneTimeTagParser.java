/*
 * Binds one SceneRenderer at construction, so its time parsing can be held and applied as a
 * Function on the current tag.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes an XmlPullParser argument to the renderer's parseTime and always returns null. Other
 * types throw ClassCastException.
 */
public class SceneTimeTagParser implements Function {
    public final SceneRenderer owner;

    @Override
    public Object apply(Object o) {
        XmlPullParser parser = (XmlPullParser) o;
        owner.parseTime(parser);
        return null;
    }

    public SceneTimeTagParser(SceneRenderer owner) {
        this.owner = owner;
    }
}
