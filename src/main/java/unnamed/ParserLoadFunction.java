package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes an XmlPullParser to the owner's parse and always returns null.
 */
public class ParserLoadFunction implements Function {
    public final ParserHandler owner;
    @Override
    public Object apply(Object obj) {
       owner.parse((XmlPullParser)obj);
       return null;
    }

    public ParserLoadFunction(ParserHandler owner){
        this.owner = owner;
    }
}
