package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class XmlParseFunction3 implements Function {
	public final ParserHandler loader;

	public XmlParseFunction3(ParserHandler parserhandler) {
		loader = parserhandler;
	}

	@Override
	public Object apply(Object parser) {
		// The argument must be an XmlPullParser. The result is always null.
		loader.parse((XmlPullParser) parser);
		return null;
	}
}
