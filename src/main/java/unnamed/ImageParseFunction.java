/*
 * Function adapter whose argument arrives as a plain Object, is cast to XmlPullParser
 * (ClassCastException otherwise) and handed to the owning renderer's parseImage.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes an Image tag to the virtual screen's parseImage, then returns null.
 */
public class ImageParseFunction implements Function {
    public final SceneRenderer owner;

    public ImageParseFunction(SceneRenderer owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object parser) {
        owner.parseImage((XmlPullParser) parser);
        return null;
    }
}
