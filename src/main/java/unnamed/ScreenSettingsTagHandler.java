package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Tag callback that passes a screen-settings node to ViewEngine.readScreenSettings.
 */
public class ScreenSettingsTagHandler implements Function<XmlPullParser, Void> {
    public final ViewEngine owner;

    @Override
    public Void apply(XmlPullParser node) {
        ViewEngine.readScreenSettings(owner, node);
        return null;
    }

    public ScreenSettingsTagHandler(ViewEngine owner) {
        this.owner = owner;
    }
}
