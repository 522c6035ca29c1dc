/*
 * Forwards a Path tag's XmlPullParser to the owning point's parsePath and returns null;
 * SliderPoint registers it under "Path".
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class SliderPointPathTagParser implements Function {
    
    public final SliderPoint owner;

    public SliderPointPathTagParser(SliderPoint owner) {
        this.owner = owner;
    }
    
	@Override
	public Object apply(Object value) {
        XmlPullParser parser = (XmlPullParser) value;

        owner.parsePath(parser);
		
		return null;
	}

}
