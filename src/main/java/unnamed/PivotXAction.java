/*
 * Function that sets the target view's pivot X from a Float argument and returns null.
 */
package unnamed;

import java.util.function.Function;

public class PivotXAction implements Function {

    public final ElementView target;

    @Override
    public Object apply(Object o) {
        Float value = (Float) o;
        this.target.setPivotX(value);
        return null;
    }

    public PivotXAction(ElementView target) {
        this.target = target;
    }
}
