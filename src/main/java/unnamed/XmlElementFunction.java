package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class XmlElementFunction implements Function {
	public final SliderBase dataSource;
	public XmlElementFunction(SliderBase ds) {
		dataSource = ds;
	}
	/**
	 * Hands the parser to parseElement. The result is always null.
	 */
	@Override
	public Object apply(Object event) {
		final XmlPullParser parser = (XmlPullParser) event;
		dataSource.parseElement(parser);
		return null;
	}
}
