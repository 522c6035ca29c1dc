package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts SceneRenderer.parseText. It expects an XmlPullParser and always returns null.
 */
public class ChParseAdapterI implements Function {
  public final SceneRenderer target;

  public ChParseAdapterI(SceneRenderer renderer) {
    target = renderer;
  }
  @Override
  public Object apply(Object object) {
    target.parseText((XmlPullParser) object);
    return null;
  }
}
