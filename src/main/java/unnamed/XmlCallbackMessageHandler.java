package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class XmlCallbackMessageHandler implements Function {
    public final SceneRenderer target;

    @Override
    public Object apply(Object arg) {
        // arg must be an XmlPullParser, or this throws ClassCastException. Always returns null.
        XmlPullParser p=(XmlPullParser) arg;
        target.parseElement(p);
        return null;
    }

    public XmlCallbackMessageHandler(SceneRenderer target) {
        this.target = target;
    }
}
