package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class XmlParseFunction2 implements Function {
	public final SceneParser xmlHandler;

	public XmlParseFunction2(SceneParser xmlHandler) {
		this.xmlHandler = xmlHandler;
	}

	@Override
	public Object apply(Object input) {
		xmlHandler.parseGroup((XmlPullParser) input);
		return null;
	}
}
