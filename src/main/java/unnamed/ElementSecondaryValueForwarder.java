package unnamed;

import java.util.function.Function;

public class ElementSecondaryValueForwarder implements Function {
    public final ElementView target;

    @Override
    public Object apply(Object input) {
        // Same as PrimaryValueSetter, but it writes the secondary value instead.
        ElementView.setSecondaryValue(target, ((Float) input).floatValue());
        return null;
    }

    public ElementSecondaryValueForwarder(ElementView target) {
        this.target = target;
    }
}
