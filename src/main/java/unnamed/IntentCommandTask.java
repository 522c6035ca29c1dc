/*
 * Logs that an intent is about to be used, then asks the engine host reached through the command's
 * context to start the command's intent; any exception is caught and logged as a warning with its
 * message, so none escapes run.
 */
package unnamed;

public class IntentCommandTask implements java.lang.Runnable {

    public final IntentContext command;

    public IntentCommandTask(IntentContext intentContext) {
        this.command = intentContext;
    }

    public void run() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Use intent to start ");
            sb.append("activity.");
            android.util.Log.i("HWRender", Logger.getInstance()
                    .buildMessage("IntentCommand", sb.toString()));
            this.command.context.engineHost.startIntent(this.command.intent);
        } catch (Exception e) {
            android.util.Log.w("HWRender", Logger.getInstance().buildMessage("IntentCommand", e.getMessage()));
        }
    }
}
