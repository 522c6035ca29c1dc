package unnamed;

import java.util.function.Function;

public class PivotXAction implements Function {

    public final ElementView nexButton;

    @Override
    public Object apply(Object o) {
        // The argument must be a Float. Other types throw ClassCastException, and null throws on
        // unboxing.
        Float value = (Float) o;
        this.nexButton.setPivotX(value);
        return null;
    }

    public PivotXAction(ElementView nexButton) {
        this.nexButton = nexButton;
    }
}
