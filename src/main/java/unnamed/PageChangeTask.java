package unnamed;

/**
 * calling the scene variables' setValue() method for setting page change parameters
 */
public class PageChangeTask implements Runnable {
    public final ViewEngine scene;
    public final String key;
    public final String value;

    /**
     * construct method
     *
     * @param scene scene instance
     * @param key   parameter key
     * @param value parameter value
     */
    public PageChangeTask(ViewEngine scene, String key, String value) {
        this.scene = scene;
        this.key = key;
        this.value = value;
    }

    /**
     * Sets the variable immediately, while SceneChangeTask goes through updateEntry.
     */
    @Override
    public void run() {
        scene.variables.setValue(key, value);
    }
}
