package unnamed;

/**
 * The engine's bitmap loader as EngineManager holds it (viewLoader); EngineBitmapManager is the one
 * implementation and callers cast to it.
 */
public interface ViewBitmapLoader {
}
