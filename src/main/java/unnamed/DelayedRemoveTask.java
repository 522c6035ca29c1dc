package unnamed;

public class DelayedRemoveTask implements Runnable {

    public final ViewEngine owner;

    public DelayedRemoveTask(ViewEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Finishes parsing on the owner first; animations resume only if the owner is resumed.
        ViewEngine.finishParseStatic(owner);
        if (ViewEngine.isResumed(owner)) {
            ViewEngine.resumeAnimationsStatic(owner);
        }
    }
}
