/*
 * Function that sets an ElementView's rotation to the Float argument plus the view's
 * rotationOffset, read at each call; 30 with offset 90 gives 120.
 */
package unnamed;

import java.util.function.Function;

public class RotationOffsetSetter implements Function
{

    public final ElementView target;

    @Override
    public Object apply(Object arg)
    {
        Float rotation = (Float) arg;
        target.setRotation(rotation + target.rotationOffset);
        return (null);
    }

    public RotationOffsetSetter(ElementView target)
    {
        super();
        this.target = target;
    }
}
