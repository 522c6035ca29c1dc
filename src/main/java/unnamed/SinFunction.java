/*
 * Function returning, as a boxed Float, the sine in radians of a float array's first element.
 */
package unnamed;

import java.util.function.Function;

public final class SinFunction implements Function
{
    public SinFunction()
    {
        super();
    }

    @Override
    public Object apply(Object arg)
    {
        float[] values = (float[]) arg;
        return (float) (Math.sin(values[0]));
    }
}
