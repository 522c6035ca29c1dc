/*
 * Parses the host's view and clears its async-loading flag. It then posts a ParseEndNotifier to
 * the host's main handler, if there is one, so the end is signalled on that thread.
 */
package unnamed;

import android.os.Handler;

public class ParseStarter implements Runnable {
    public final ViewEngine host;

    public ParseStarter(ViewEngine host) {
        this.host = host;
    }

    @Override
    public void run() {
        ViewEngine.parseViewStatic(host);
        ViewEngine.setAsyncLoading(host, false);
        Handler mainHandler = host.mainHandler;
        if (mainHandler != null) {
            mainHandler.post(new ParseEndNotifier(this));
        }
    }
}
