/*
 * Runnable that holds one ViewEngine, so whichever thread or queue runs it completes that engine's
 * parse step and then restarts its animations if the engine is resumed.
 */
package unnamed;

public class FinishParseTask implements Runnable {

    public final ViewEngine owner;

    public FinishParseTask(ViewEngine owner) {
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
