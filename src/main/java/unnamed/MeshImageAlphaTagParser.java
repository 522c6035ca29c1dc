/*
 * Tag adapter bound to one MeshImageView. Each apply casts its argument to XmlPullParser, so any
 * other type fails with ClassCastException before parseAlpha is reached.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes the parser to MeshImageView.parseAlpha for this tag; always returns null.
 */
public class MeshImageAlphaTagParser implements Function {
    public final MeshImageView owner;

    public MeshImageAlphaTagParser(MeshImageView meshImageView) {
        owner = meshImageView;
    }

    @Override
    public Object apply(Object value) {
        XmlPullParser parser = (XmlPullParser) value;
        MeshImageView meshImageView = owner;
        meshImageView.parseAlpha(parser);
        return null;
    }
}
