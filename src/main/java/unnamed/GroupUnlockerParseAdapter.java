package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class GroupUnlockerParseAdapter implements Function {

    public final Group owner;

    /**
     * Input must be an XmlPullParser. parseUnlocker consumes it and null is always returned.
     */
    @Override
    public Object apply(Object o) {
        XmlPullParser parser = (XmlPullParser) o;
        owner.parseUnlocker(parser);

        return null;
    }

    public GroupUnlockerParseAdapter(Group owner) {
        this.owner = owner;
    }
}
