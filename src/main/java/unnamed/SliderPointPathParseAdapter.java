package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class SliderPointPathParseAdapter implements Function {
    
    public final ParserHandler parserHandler;

    public SliderPointPathParseAdapter(ParserHandler parserHandler) {
        this.parserHandler = parserHandler;
    }
    
	@Override
	public Object apply(Object value) {
        XmlPullParser parser = (XmlPullParser) value;

        parserHandler.parseDocument(parser);
		
		return null;
	}

}
