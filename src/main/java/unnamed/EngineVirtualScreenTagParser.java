/*
 * A tag-parser callback bound to one ViewEngine. As a raw Function it takes any Object, and a
 * non-XmlPullParser argument throws ClassCastException before virtual-screen parsing runs.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Forwards the parser to ViewEngine.parseVirtualScreenStatic with this engine and always returns
 * null.
 */
public class EngineVirtualScreenTagParser implements Function {
    public final ViewEngine context;

    @Override
    public Object apply(Object o) {
        XmlPullParser parser = (XmlPullParser) o;
        ViewEngine.parseVirtualScreenStatic(context, parser);
        return null;
    }
    public EngineVirtualScreenTagParser(ViewEngine context) {
        this.context = context;
    }

}
