/*
 * Forwards each parser callback to ViewEngine.parseMeshImage with the owning engine, casting the
 * argument to XmlPullParser and returning null.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class MeshImageTagParser implements Function {
	public final ViewEngine owner;

	@Override
	public Object apply(Object parser) {
		  ViewEngine.parseMeshImage( owner, (XmlPullParser) parser );
		return null;
	}

	public MeshImageTagParser(ViewEngine owner) {
		this.owner = owner;
	}
}
