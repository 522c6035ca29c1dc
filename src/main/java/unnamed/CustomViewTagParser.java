/*
 * Adapts a parser callback to ViewEngine.parseCustomViewStatic for the owning engine; the argument
 * must be an XmlPullParser, and the result is always null.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class CustomViewTagParser implements Function {
	public final ViewEngine owner;

	@Override
	public Object apply(Object parser) {
		ViewEngine.parseCustomViewStatic( owner, (XmlPullParser) parser );
		return null;
	}

	public CustomViewTagParser(ViewEngine owner) {
		this.owner = owner;
	}
}
