package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class ResourceParser implements Function {

    public final Group resourceReader;

    /**
     * Input must be an XmlPullParser. parseUnlocker consumes it and null is always returned.
     */
    @Override
    public Object apply(Object o) {
        XmlPullParser parser = (XmlPullParser) o;
        resourceReader.parseUnlocker(parser);

        return null;
    }

    public ResourceParser(Group resourceReader) {
        this.resourceReader = resourceReader;
    }
}
