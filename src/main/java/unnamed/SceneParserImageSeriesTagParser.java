package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes the parser to the owner's image-series parsing and always returns null.
 */
public class SceneParserImageSeriesTagParser implements Function {
    /**
     * Fixed at construction, so every apply goes to the same SceneParser.
     */
    public final SceneParser owner;

    public SceneParserImageSeriesTagParser(SceneParser owner) {
        this.owner = owner;
    } // constructor

    @Override
    public Object apply(Object input) {
        // Any input that is not an XmlPullParser throws ClassCastException before owner is called.
        XmlPullParser parser = (XmlPullParser) input;
        owner.parseImageSeries(parser);
        return null;
    } // apply
} // SceneParserImageSeriesTagParser
