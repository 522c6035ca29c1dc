package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class ElementParser implements Function {

    public final ParserHandler xmlLoader;


    /**
     * Input must be an XmlPullParser. The loader parses it and the result is always null.
     */
    @Override
    public Object apply(Object o) {
        XmlPullParser parser = (XmlPullParser) o;
        xmlLoader.parse(parser);
        return null;
    }


    public ElementParser(ParserHandler xmlLoader) {
        this.xmlLoader = xmlLoader;
    }
}
