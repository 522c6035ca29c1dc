/*
 * Forwards each parser callback to the owning group's parseImage, casting the argument to
 * XmlPullParser and returning null.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class GroupImageTagParser implements Function {
	public final Group owner;

	@Override
	public Object apply(Object parser) {
		 owner.parseImage( (XmlPullParser) parser );
		return null;
	}

	public GroupImageTagParser(Group owner) {
		this.owner = owner;
	}
}
