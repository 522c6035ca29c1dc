/*
 * Logs the command text, then calls onUnlock on the engine host read from the command's context
 * when the task runs; with a null host only the log happens.
 */
package unnamed;

/**
 * The delayed action of an ExternCommand: tells the engine host to unlock.
 */
public class UnlockActionTask implements Runnable {
    public final ExternCommand command;

    public UnlockActionTask(ExternCommand command) {
        this.command = command;
    }

    @Override
    public void run() {
        Logger.getInstance().info("ExternCommand", "Run command " + command.command);
        ActivityRef host = command.context.engineHost;
        if (host != null) {
            host.onUnlock();
        }
    }
}
