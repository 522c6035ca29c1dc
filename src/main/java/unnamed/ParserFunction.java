package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class ParserFunction implements Function {
    
    public final ParserHandler parserHandler;

    public ParserFunction(ParserHandler parserHandler) {
        this.parserHandler = parserHandler;
    }
    
	@Override
	public Object apply(Object value) {
        XmlPullParser parser = (XmlPullParser) value;

        parserHandler.parseDocument(parser);
		
		return null;
	}

}
