/*
 * Function adapter that holds one ViewEngine, so a caller that supplies only the parser can
 * dispatch rotate-view parsing. The engine is fixed at construction.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class EngineRotateViewTagParser implements Function<Object, Object> {
    public final ViewEngine context;

    public EngineRotateViewTagParser(ViewEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object obj) {
        // The argument must be an XmlPullParser, else ClassCastException; always returns null.
        ViewEngine.parseRotateView(this.context, (XmlPullParser) obj);
        return null;
    }
}
