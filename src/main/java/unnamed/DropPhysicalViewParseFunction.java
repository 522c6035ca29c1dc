/*
 * Wraps SceneRenderer.parseDropPhysicalView as a Function; the argument must be the XmlPullParser
 * positioned on the tag, or the cast throws.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes a DropPhysicalView tag to the virtual screen's parseDropPhysicalView, then returns null.
 */
public class DropPhysicalViewParseFunction implements Function {
    public final SceneRenderer owner;

    public DropPhysicalViewParseFunction(SceneRenderer owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object parser) {
        owner.parseDropPhysicalView((XmlPullParser) parser);
        return null;
    }
}
