/*
 * Fixed to one ViewEngine at construction. The raw Function accepts any Object, so passing
 * something other than a parser fails with ClassCastException.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Hands an XmlPullParser argument to ViewEngine.parseWaterWallpaper for owner and returns null.
 */
public class EngineWaterWallpaperTagParser implements Function {
  public final ViewEngine owner;

  public EngineWaterWallpaperTagParser(ViewEngine owner) {
    this.owner = owner;
  }

  @Override
  public Object apply(Object parser) {
    ViewEngine.parseWaterWallpaper(this.owner, (XmlPullParser) parser);
    return null;
  }
}
