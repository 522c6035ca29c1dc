/*
 * Function adapter that binds one Group's parseUnlocker. The group can then parse an unlocker
 * element when handed an XmlPullParser through the generic Function interface.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class GroupUnlockerTagParser implements Function {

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

    public GroupUnlockerTagParser(Group owner) {
        this.owner = owner;
    }
}
