package unnamed;

import java.util.function.Function;

public class SourcesAnimationFunction implements Function{

    public final ElementView owner;

    @Override
    public Object apply(Object expression) {
        String type = (String) expression;
        return new SourcesAnimation(this.owner);
    }

    public SourcesAnimationFunction(ElementView owner) {
        this.owner = owner;
    }
}
