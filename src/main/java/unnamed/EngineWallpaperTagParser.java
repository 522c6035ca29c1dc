/*
 * Function adapter that runs wallpaper parsing for one fixed ViewEngine when applied to an
 * XmlPullParser. Any other argument throws ClassCastException, and the return value is always
 * null.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class EngineWallpaperTagParser implements Function {

    // The view engine to use for parsing
    public final ViewEngine engine;

    // The constructor to initialize the engine
    public EngineWallpaperTagParser(ViewEngine view) {
        engine = view;
    }

    // The apply method to parse the XML
    @Override
    public Object apply(Object o) {
        // The ViewEngine's parseWallpaper method to parse the XML
        ViewEngine.parseWallpaper(engine, (XmlPullParser) o);

        // Return null
        return null;
    }
}
