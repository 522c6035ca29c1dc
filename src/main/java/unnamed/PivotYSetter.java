/*
 * Adapts an ElementView to a Function: each call casts its argument to Float, sets it as the
 * view's pivot Y and returns null.
 */
package unnamed;

import java.util.function.Function;

public class PivotYSetter implements Function
{

    public final ElementView target;

    @Override
    public Object apply(Object arg)
    {
        Float f = (Float) arg;
        target.setPivotY(f);
        return (null);
    }

    public PivotYSetter(ElementView elementView)
    {
        super();
        this.target = elementView;
    }

}
