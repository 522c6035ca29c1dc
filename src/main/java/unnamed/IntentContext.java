/*
 * Turns trigger XML into a CommandData whose delayed run is an IntentCommandTask bound to this
 * object. parse fills the intent, a condition, an optional integer delay and a delay condition.
 * readIntent is the static helper that maps the action, package and class attributes onto an
 * Intent.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * A command that starts an intent through the engine host (IntentCommandTask).
 */
public class IntentContext extends CommandData {
    public Intent intent;

    public IntentContext(ViewEngine engine) {
        super(engine);
        // The task is created once here and holds this object, so it sees the intent that parse
        // sets later.
        delayedRun = new IntentCommandTask(this);
    }

    /** An <IntentCommand action package class condition delay delayCondition/> of a trigger. */
    @Override
    public boolean parse(XmlPullParser parser, String tag) {
        try {
            intent = readIntent(parser);
            condition = new ExpressionEvaluator(context, null, parser.getAttributeValue(null, "condition"), 1.0f, null, false);
            String delayStr = parser.getAttributeValue(null, "delay");
            if (delayStr != null) {
                // A non-numeric delay throws NumberFormatException, which is caught below, so the
                // whole command is rejected with false.
                delay = Integer.parseInt(delayStr);
            }
            delayCondition = new ExpressionEvaluator(context, null, parser.getAttributeValue(null, "delayCondition"), 1.0f, null, false);
            return true;
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("IntentCommand", e.getMessage()));
            return false;
        }
    }

    /** The intent of a tag's action, package and class attributes. */
    public static Intent readIntent(XmlPullParser parser) {
        Intent intent = new Intent(parser.getAttributeValue(null, "action"));
        String pkg = parser.getAttributeValue(null, "package");
        String cls = parser.getAttributeValue(null, "class");
        // With both attributes an explicit component is set, and with only a package the intent is
        // limited to that package; a class without a package is ignored.
        if (pkg != null && cls != null) {
            intent.setClassName(pkg, cls);
        } else if (pkg != null) {
            intent.setPackage(pkg);
        }
        return intent;
    }
}
