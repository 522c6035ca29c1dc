/*
 * Function adapter bound to one owner chosen by constructor. apply casts its argument to
 * XmlPullParser and forwards it to that owner's parseImageSeries.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes a ImageSeries tag to parseImageSeries of its owner, a group or a virtual screen, then returns null.
 */
public class ImageSeriesParseFunction implements Function {
    public final Group group;
    public final SceneRenderer renderer;

    public ImageSeriesParseFunction(Group group) {
        this.group = group;
        this.renderer = null;
    }

    public ImageSeriesParseFunction(SceneRenderer renderer) {
        this.group = null;
        this.renderer = renderer;
    }

    @Override
    public Object apply(Object parser) {
        // Each constructor sets one field and nulls the other, so this test picks the owner given
        // at construction.
        if (group != null) {
            group.parseImageSeries((XmlPullParser) parser);
        } else {
            renderer.parseImageSeries((XmlPullParser) parser);
        }
        return null;
    }
}
