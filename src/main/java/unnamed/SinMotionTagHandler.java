package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Tag callback that passes a parsed sin-motion node to MeshImageView.parseSinMotion.
 */
public class SinMotionTagHandler implements Function<XmlPullParser, Void> {
    public final MeshImageView holder;

    @Override
    public Void apply(XmlPullParser node) {
        holder.parseSinMotion(node);
        return null;
    }

    public SinMotionTagHandler(MeshImageView owner) {
        this.holder = owner;
    }
}
