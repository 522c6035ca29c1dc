package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes each parser callback to the group's element parsing, then returns null. The argument
 * must be an XmlPullParser, or this throws ClassCastException.
 */
public class GroupElementTagParser implements Function {
	public final Group owner;

	@Override
	public Object apply(Object parser) {
	   owner.parseElement( (XmlPullParser) parser );
		return null;
	}

	public GroupElementTagParser(Group owner) {
		this.owner = owner;
	}
}
