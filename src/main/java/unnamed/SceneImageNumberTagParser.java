/*
 * Forwards each parser callback to the owning scene renderer's parseImageNumber, casting the
 * argument to XmlPullParser and returning null.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class SceneImageNumberTagParser implements Function {
	public final SceneRenderer owner;

	@Override
	public Object apply(Object parser) {
	     owner.parseImageNumber( (XmlPullParser) parser );
		return null;
	}

	public SceneImageNumberTagParser(SceneRenderer owner) {
		this.owner = owner;
	}
}
