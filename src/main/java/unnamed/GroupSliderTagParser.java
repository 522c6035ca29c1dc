/*
 * Function adapter binding one Group's parseSlider, so a parser handed to apply is consumed by
 * that group. Other argument types throw ClassCastException.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class GroupSliderTagParser implements Function {
	public final Group owner;
	public GroupSliderTagParser(Group t) {
		owner = t;
	}	
	/**
	 * Hands the parser to parseSlider. The result is always null.
	 */
	@Override
	public Object apply(Object event) {
		final XmlPullParser parser = (XmlPullParser) event;
		owner.parseSlider(parser);
		return null;
	}
}
