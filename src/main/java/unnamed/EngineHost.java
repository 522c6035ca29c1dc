/*
 * Abstract ActivityRef with a public pageView field, null until assigned.
 */
package unnamed;

/**
 * The engine host as elements see it: an ActivityRef that may hold the page view used for scene
 * transitions.
 */
public abstract class EngineHost implements ActivityRef {
    public PageView pageView;
}
