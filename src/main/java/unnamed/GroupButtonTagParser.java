/*
 * Function adapter that lets a tag dispatcher hand an XmlPullParser to one fixed Group. Any other
 * argument type throws ClassCastException.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes an XmlPullParser to the owner's parseButton and always returns null.
 */
public class GroupButtonTagParser implements Function {
    public final Group owner;
    public GroupButtonTagParser(Group owner){
        this.owner = owner;
    }

    @Override
    public Object apply(Object obj){
        owner.parseButton(((XmlPullParser)obj));
        return null;
    }



}
