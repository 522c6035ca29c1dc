/*
 * Builds its ViewEngine in the constructor from the given context and manager and exposes it
 * through a public field. ViewHolder pairs the root view of a load with its result code.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The engine object of one theme: holds the ViewEngine that parses and runs the theme for its
 * EngineManager.
 */
public class UnlockView {
    public ViewEngine viewEngine;

    public UnlockView(Context context, EngineManager manager) {
        this.viewEngine = new ViewEngine(context, manager);
    }

    /**
     * Result of a load: the root view, or a code (-1 schema failure, -2 parse failure).
     */
    public static class ViewHolder {
        public View view;
        public int code;

        /**
         * This form leaves view null and code 0.
         */
        public ViewHolder() {
        }

        public ViewHolder(View view, int code) {
            this.view = view;
            this.code = code;
        }
    }
}
