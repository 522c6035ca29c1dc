package unnamed;

import java.util.function.Function;

public class FloatMessageHandler implements Function {
    public final BaseNode target;

    @Override
    public Object apply(Object arg) {
        // arg must be a Float, or this throws ClassCastException. Always returns null.
        Float payload = (Float) arg;
        BaseNode.updateValue(target,payload);
        return null;
    }

    public FloatMessageHandler(BaseNode target) {
        this.target = target;
    }
}
