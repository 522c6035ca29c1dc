package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class XmlParserMessageHandler implements Function {
    public final Group target;

    @Override
    public Object apply(Object arg) {
        // arg must be an XmlPullParser, or this throws ClassCastException. Always returns null.
        XmlPullParser p=(XmlPullParser) arg;
        target.parseElement(p);
        return null;
    }

    public XmlParserMessageHandler(Group target) {
        this.target = target;
    }
}
