/*
 * A command that, when executed, runs delayedRunner if its condition is non-zero, either at once
 * or after a delay posted to a Handler. parse reads the command name and the condition, delay and
 * delayCondition attributes from the current XML tag.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class ExternCommand extends CommandData {
    public String command;

    public Runnable delayedRunner = new UnlockActionTask(this);

    public ExternCommand(ViewEngine viewEngine) {
        super(viewEngine);
    }

    @Override
    public void execute() {
        Logger instance = Logger.getInstance();
        StringBuilder sb = new StringBuilder("ExternCommand ");
        sb.append("Delay:");
        sb.append(this.delay);
        instance.info("ExternCommand", sb.toString());
        this.condition.onChanged(null, null);
        if (this.condition.value != 0.0f) {
            // Runs at once unless delayCondition is exactly 1 and delay is non-zero; for example,
            // delay 500 with delayCondition 1 posts the run after 500 ms. new Handler() binds to
            // the calling thread's looper, so a delayed run needs one.
            if (this.delayCondition.value != 1.0f || this.delay == 0) {
                this.delayedRunner.run();
            } else {
                new Handler().postDelayed(this.delayedRunner, this.delay);
            }
        }
    }

    @Override
    public boolean parse(XmlPullParser parser, String tagName) {
        try {
            this.command = parser.getAttributeValue(null, "command");
            this.condition = new ExpressionEvaluator(this.context, null, parser.getAttributeValue(null, "condition"), 1.0f, null, false);
            if (parser.getAttributeValue(null, "delay") != null) {
                this.delay = ThemeUtils.getIntAttribute(parser, "delay", 0, 0, 60000);
            }
            this.delayCondition = new ExpressionEvaluator(this.context, null, parser.getAttributeValue(null, "delayCondition"), 1.0f, null, false);
            return true;
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("ExternCommand", e.getMessage()));
            return false;
        }
    }
}
