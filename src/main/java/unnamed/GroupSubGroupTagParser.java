/*
 * Function adapter binding one Group's parseSubGroup. The argument is cast to XmlPullParser, so
 * any other type throws before the group is touched.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class GroupSubGroupTagParser implements Function {
    public final Group owner;

    public GroupSubGroupTagParser(Group group) {
        this.owner = group;
    }

    /**
     * The parser is handed to the group. This always returns null.
     */
    @Override
    public Object apply(Object obj) {
        this.owner.parseSubGroup((XmlPullParser) obj);
        return null;
    }
}
