/*
 * Adapts SceneParser.parseTime to Function, bound to one SceneParser at construction.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Forwards the parser to the scene parser.
 */
public class SceneParserTimeTagParser implements Function {
	
	public final SceneParser handler;
	
	public SceneParserTimeTagParser(SceneParser handler) {
		this.handler = handler;
	}

    /**
     * Parse the current element.
     */
    @Override
    public Object apply(Object obj) {
    	// A non-XmlPullParser input throws ClassCastException here; the result is always null.
    	XmlPullParser parser = (XmlPullParser) obj;
    	handler.parseTime(parser);
    	return null;
    }
}
