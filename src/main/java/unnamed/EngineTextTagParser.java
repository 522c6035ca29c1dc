/*
 * Function adapter that runs text-tag parsing for the fixed target engine when applied to a
 * parser. Its result carries no meaning, since it is always null.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class EngineTextTagParser implements Function {
    public final ViewEngine target;

    @Override
    public Object apply(Object input) {
        // The input must be an XmlPullParser; any other type throws ClassCastException.
        XmlPullParser parser = (XmlPullParser) input;
        ViewEngine.parseTextStatic(target, parser);
        return null;
    }

    public EngineTextTagParser(ViewEngine target) {
        this.target = target;
    }
}
