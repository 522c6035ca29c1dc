/*
 * Adapts SceneParser.parseGroup to Function, bound to one SceneParser at construction.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class SceneParserGroupTagParser implements Function {
	public final SceneParser xmlHandler;

	public SceneParserGroupTagParser(SceneParser xmlHandler) {
		this.xmlHandler = xmlHandler;
	}

	@Override
	public Object apply(Object input) {
		// The input must be an XmlPullParser, and null is always returned.
		xmlHandler.parseGroup((XmlPullParser) input);
		return null;
	}
}
