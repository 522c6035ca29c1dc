/*
 * Forwards an XmlPullParser to the owning slider's parseEndPoint; any other argument fails the
 * cast with ClassCastException.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class SliderEndPointTagParser implements Function {
	public final SliderBase owner;
	public SliderEndPointTagParser(SliderBase ds) {
		owner = ds;
	}
	/**
	 * Hands the parser to parseEndPoint. The result is always null.
	 */
	@Override
	public Object apply(Object event) {
		final XmlPullParser parser = (XmlPullParser) event;
		owner.parseEndPoint(parser);
		return null;
	}
}
