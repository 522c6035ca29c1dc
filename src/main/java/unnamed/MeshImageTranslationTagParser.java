/*
 * Function adapter bound at construction to one MeshImageView. apply hands the parser to the
 * static parseTranslation together with that owner.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class MeshImageTranslationTagParser implements Function {

    public final MeshImageView owner;

    @Override
    public Object apply(Object expression) {
        // The argument must be an XmlPullParser. Translation parsing is delegated, and the result
        // is always null.
        XmlPullParser xmlPullParser = (XmlPullParser) expression;
        MeshImageView.parseTranslation(owner, xmlPullParser);
        return null;
    }

    public MeshImageTranslationTagParser(MeshImageView owner) {
        this.owner = owner;
    }
}
