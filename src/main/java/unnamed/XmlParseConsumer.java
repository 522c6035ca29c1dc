package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class XmlParseConsumer implements Function {
    public final Group configReader;

    public XmlParseConsumer(Group group) {
        this.configReader = group;
    }

    /**
     * The parser is handed to the group. This always returns null.
     */
    @Override
    public Object apply(Object obj) {
        this.configReader.parseSubGroup((XmlPullParser) obj);
        return null;
    }
}
