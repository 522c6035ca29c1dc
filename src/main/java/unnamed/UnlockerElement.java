/*
 * Adds nothing to SliderBase; all parsing and unlocking behaviour is inherited.
 */
package unnamed;

/**
 * An <Unlocker>: a slider whose end points unlock when the start point is released on them.
 */
public class UnlockerElement extends SliderBase {
    public UnlockerElement(ViewEngine engine) {
        super(engine);
    }
}
