package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Tag callback that passes a parsed scale node to MeshImageView.parseScale.
 */
public class ScaleTagHandler implements Function<XmlPullParser, Void> {
    public final MeshImageView holder;

    @Override
    public Void apply(XmlPullParser node) {
        holder.parseScale(node);
        return null;
    }

    public ScaleTagHandler(MeshImageView owner) {
        this.holder = owner;
    }
}
