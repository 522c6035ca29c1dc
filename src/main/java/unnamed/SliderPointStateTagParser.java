/*
 * SliderPoint creates one instance for each of NormalState, PressedState and ReachedState, and all
 * of them call the same parse, which picks the state by tag name.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

/**
 * Passes an XmlPullParser to the owner's parse and always returns null. Any other argument
 * throws ClassCastException.
 */
public class SliderPointStateTagParser implements Function {
    public final SliderPoint owner;
    @Override
    public Object apply(Object obj) {
       owner.parse((XmlPullParser)obj);
       return null;
    }

    public SliderPointStateTagParser(SliderPoint owner){
        this.owner = owner;
    }
}
