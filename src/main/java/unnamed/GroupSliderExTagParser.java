/*
 * Function adapter binding one Group's parseSliderEx, so a parser handed to apply is consumed by
 * that group. Other argument types throw ClassCastException.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class GroupSliderExTagParser implements Function {
	public final Group owner;
	public GroupSliderExTagParser(Group t) {
		owner = t;
	}
	/**
	 * Hands the parser to parseSliderEx. The result is always null.
	 */
	@Override
	public Object apply(Object event) {
		final XmlPullParser parser = (XmlPullParser) event;
		owner.parseSliderEx(parser);
		return null;
	}
}
