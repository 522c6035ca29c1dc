/*
 * Runs the delayed send-back posted by SliderExElement.onRelease after a child release, which
 * pauses and refreshes the slider.
 */
package unnamed;

public class SliderExSendBackTask implements Runnable {
    public final SliderExElement target;

    @Override
    public void run() {
        SliderBase view = this.target;
        // Passes fixed arguments -1 and 0; view.startPoint must already be non-null.
        view.startPoint.sendBack(-1.0f, 0.0f, view, view.anchor);
    }

    public SliderExSendBackTask(SliderExElement target) {
        this.target = target;
    }
}
