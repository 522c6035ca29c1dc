/*
 * Walks a flat float array as an if-else chain. After the first test the step is already 2, so
 * conditions are read only at even indices.
 */
package unnamed;

import java.util.function.Function;

/**
 * Takes (condition, value) pairs and returns the value that follows the first
 * positive condition; returns the last element if no condition is positive.
 */
public final class IfElseFunction implements Function {
    @Override
    public Object apply(Object obj) {
        float[] args = (float[])obj;

        // E.g. {0,5,1,7,9} returns 7 and {0,5,0,7,9} returns 9. An empty array throws.
        for (int i=0,step=1;i<args.length;i+= step){
            // The bound check stops a positive final element from being taken as a condition, so
            // it is returned as the default instead.
            if (args[i] > 0 && i < (args.length - 1)) {
                return args[++i];
            } else {
                step = 2;
            }
        }
        return args[args.length - 1];
    }
}
