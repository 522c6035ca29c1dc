/*
 * Holds one Group fixed at construction and forwards each parser it receives to that group's
 * parseWallpaper. It returns null, so the Function result carries nothing.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes an XmlPullParser argument to the group's parseWallpaper. Any other argument type throws
 * ClassCastException.
 */
public class GroupWallpaperTagParser implements Function {
    public final Group group;

    @Override
    public Object apply(Object o) {
        XmlPullParser parser = (XmlPullParser) o;
        group.parseWallpaper(parser);
        return null;
    }

    public GroupWallpaperTagParser(Group group) {
        this.group = group;
    }
}
