/*
 * Binds one SceneRenderer at construction, so its element parsing can be stored and invoked as a
 * Function that takes the current parser.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Adapts SceneRenderer.parseElement to Function. The cast requires an XmlPullParser input, and the
 * return value is always null.
 */
public class SceneElementTagParser implements Function {

  // The renderer that parses the element
  public final SceneRenderer target;

  // The constructor to initialize the renderer
  public SceneElementTagParser(SceneRenderer t) {
    // The renderer is fixed here; the function has no other state, so repeated applies all go to
    // the same renderer.
    this.target = t;
  }

  // The apply method is used to parse the XML
  @Override
  public Object apply(Object o) {
    // This line of code will parse the XML
    target.parseElement((XmlPullParser) o);

    // This will return null
    return null;
  }
}
