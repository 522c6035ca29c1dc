/*
 * Forwards a start point tag's XmlPullParser to the owning slider's parseStart; any other argument
 * fails the cast with ClassCastException.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class SliderStartPointTagParser implements Function {
    public final SliderBase owner;
     public SliderStartPointTagParser(SliderBase ds) {
       owner = ds;
   }
	/**
	 * Hands the parser to parseStart. The result is always null.
	 */
	@Override
	public Object apply(Object event) {
        final XmlPullParser parser = (XmlPullParser) event;
		owner. parseStart(parser);
		return null;
	}
}
