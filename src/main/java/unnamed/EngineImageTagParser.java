/*
 * A Function bound to one ViewEngine. The raw type accepts any Object, so a non-parser argument
 * throws ClassCastException before image parsing begins.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Hands an XmlPullParser argument to ViewEngine.parseImageStatic for owner and returns null.
 */
public class EngineImageTagParser implements Function {
  public final ViewEngine owner;

  public EngineImageTagParser(ViewEngine owner) {
    this.owner = owner;
  }

  @Override
  public Object apply(Object parser) {
    ViewEngine.parseImageStatic(this.owner, (XmlPullParser) parser);
    return null;
  }
}
