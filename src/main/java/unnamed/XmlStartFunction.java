package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class XmlStartFunction implements Function {
    public final SliderBase dataSource;
     public XmlStartFunction(SliderBase ds) {
       dataSource = ds;
   }
	/**
	 * Hands the parser to parseStart. The result is always null.
	 */
	@Override
	public Object apply(Object event) {
        final XmlPullParser parser = (XmlPullParser) event;
		dataSource. parseStart(parser);
		return null;
	}
}
