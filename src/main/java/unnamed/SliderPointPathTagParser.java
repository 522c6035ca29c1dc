package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class SliderPointPathTagParser implements Function {
    
    public final ParserHandler parserHandler;

    public SliderPointPathTagParser(ParserHandler parserHandler) {
        this.parserHandler = parserHandler;
    }
    
	@Override
	public Object apply(Object value) {
        XmlPullParser parser = (XmlPullParser) value;

        parserHandler.parseDocument(parser);
		
		return null;
	}

}
