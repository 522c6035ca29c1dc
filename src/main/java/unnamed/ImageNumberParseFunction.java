/*
 * Function adapter holding one Group. apply casts its argument to XmlPullParser, so any other type
 * throws ClassCastException.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes an ImageNumber tag to the group's parseImageNumber, then returns null.
 */
public class ImageNumberParseFunction implements Function {
    public final Group owner;

    public ImageNumberParseFunction(Group owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object parser) {
        owner.parseImageNumber((XmlPullParser) parser);
        return null;
    }
}
