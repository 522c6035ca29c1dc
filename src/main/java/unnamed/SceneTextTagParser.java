/*
 * Binds one SceneRenderer at construction, so its text parsing can be applied to the current tag.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts SceneRenderer.parseText. It expects an XmlPullParser and always returns null.
 */
public class SceneTextTagParser implements Function {
  public final SceneRenderer target;

  public SceneTextTagParser(SceneRenderer renderer) {
    target = renderer;
  }
  @Override
  public Object apply(Object object) {
    target.parseText((XmlPullParser) object);
    return null;
  }
}
