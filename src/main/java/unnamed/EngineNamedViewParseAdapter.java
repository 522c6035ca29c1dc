package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class EngineNamedViewParseAdapter implements Function {

    // The view engine to use for parsing
    public final ViewEngine engine;

    // The constructor to initialize the engine
    public EngineNamedViewParseAdapter(ViewEngine view) {
        engine = view;
    }

    // The apply method to parse the XML
    @Override
    public Object apply(Object o) {
        // The ViewEngine's parseNamedView method to parse the XML
        ViewEngine.parseNamedView(engine, (XmlPullParser) o);

        // Return null
        return null;
    }
}
