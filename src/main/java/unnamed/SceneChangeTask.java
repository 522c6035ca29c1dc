package unnamed;

/**
 * calling the scene variables' updateEntry() method for setting scene change parameters
 */
public class SceneChangeTask implements Runnable {

    public final ViewEngine scene;
    public final String key;
    public final String value;

    /**
     * construct method
     *
     * @param sceneInstance scene instance
     * @param key           parameter key
     * @param value         parameter value
     */
    public SceneChangeTask(ViewEngine sceneInstance, String key, String value) {
        this.scene = sceneInstance;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        // Goes through updateEntry, which also sets the persist flag, rather than setValue as
        // PageChangeTask does.
        scene.variables.updateEntry(key, value);
    }
}
