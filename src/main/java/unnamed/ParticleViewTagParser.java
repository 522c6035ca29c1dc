/*
 * Forwards each parser callback to ViewEngine.parseParticleViewStatic with the owning engine,
 * casting the argument to XmlPullParser and returning null.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class ParticleViewTagParser implements Function {
	public final ViewEngine owner;

	@Override
	public Object apply(Object parser) {
		ViewEngine.parseParticleViewStatic( owner, (XmlPullParser) parser );
		return null;
	}

	public ParticleViewTagParser(ViewEngine owner) {
		this.owner = owner;
	}
}
