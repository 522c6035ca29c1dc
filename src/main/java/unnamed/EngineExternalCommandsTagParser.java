/*
 * A tag-parser callback bound to one ViewEngine. As a raw Function it accepts any Object, so a
 * non-XmlPullParser argument throws ClassCastException before the static parse call runs.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Forwards the parser to ViewEngine.parseExternalCommands with this engine and always returns
 * null.
 */
public class EngineExternalCommandsTagParser implements Function {
    public final ViewEngine context;

    @Override
    public Object apply(Object o) {
        XmlPullParser parser = (XmlPullParser) o;
        ViewEngine.parseExternalCommands(context, parser);
        return null;
    }

    public EngineExternalCommandsTagParser(ViewEngine context) {
        this.context = context;
    }
}
