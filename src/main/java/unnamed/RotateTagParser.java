package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes the parser to MeshImageView.parseRotate for this tag; always returns null.
 */
public class RotateTagParser implements Function {
    public final MeshImageView owner;

    public RotateTagParser(MeshImageView meshImageView) {
        owner = meshImageView;
    }

    @Override
    public Object apply(Object value) {
        XmlPullParser parser = (XmlPullParser) value;
        MeshImageView meshImageView = owner;
        meshImageView.parseRotate(parser);
        return null;
    }

}
