/*
 * Lets either a Group or a SceneRenderer handle a DateTime tag through a single Function type;
 * each constructor sets exactly one owner and leaves the other null.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes a DateTime tag to parseDateTime of its owner, a group or a virtual screen, then returns null.
 */
public class DateTimeParseFunction implements Function {
    public final Group group;
    public final SceneRenderer renderer;

    public DateTimeParseFunction(Group group) {
        this.group = group;
        this.renderer = null;
    }

    public DateTimeParseFunction(SceneRenderer renderer) {
        this.group = null;
        this.renderer = renderer;
    }

    @Override
    public Object apply(Object parser) {
        // A null group means the renderer constructor was used; the argument must be an
        // XmlPullParser for either owner.
        if (group != null) {
            group.parseDateTime((XmlPullParser) parser);
        } else {
            renderer.parseDateTime((XmlPullParser) parser);
        }
        return null;
    }
}
