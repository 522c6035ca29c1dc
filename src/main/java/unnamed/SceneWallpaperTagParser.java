/*
 * Forwards each parser callback to the owning scene renderer's parseWallpaper, casting the
 * argument to XmlPullParser and returning null.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class SceneWallpaperTagParser implements Function {
	public final SceneRenderer owner;

	@Override
	public Object apply(Object parser) {
	    owner.parseWallpaper( (XmlPullParser) parser );
		return null;
	}

	public SceneWallpaperTagParser(SceneRenderer owner) {
		this.owner = owner;
	}
}
