package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class GroupSliderParseAdapter implements Function {
	public final Group tableLayer;
	public GroupSliderParseAdapter(Group t) {
		tableLayer = t;
	}	
	/**
	 * Hands the parser to parseSlider. The result is always null.
	 */
	@Override
	public Object apply(Object event) {
		final XmlPullParser parser = (XmlPullParser) event;
		tableLayer.parseSlider(parser);
		return null;
	}
}
