/*
 * Posted by ParseStarter to the main handler; it calls the host's parse listener onParseEnd when a
 * listener is set.
 */
package unnamed;

public class ParseEndNotifier implements Runnable {
    public final ParseStarter task;

    public ParseEndNotifier(ParseStarter task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (ViewEngine.getParseListener(task.host) != null) {
            ViewEngine.getParseListener(task.host).onParseEnd();
        }
    }
}
