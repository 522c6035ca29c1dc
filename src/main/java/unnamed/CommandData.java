/*
 * Holds one command read from XML attributes and runs it when its condition holds. parse fills the
 * target, property, value, delay and two condition evaluators from the current tag, passing each
 * evaluator the engine set by the constructor. execute re-evaluates the condition and hands the
 * work to a CommandRunnable, either at once or after a posted delay.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class CommandData
{
    public String targetName;
    public String property;
    public ExpressionEvaluator condition;
    public ExpressionEvaluator delayCondition;
    public int delay;
    public String value;
    public Runnable delayedRun;

    public ViewEngine context;

    public boolean parse(XmlPullParser parser, String parentName)
    {
        String attribute;
        int newIndex;

        try
        {
            // The target attribute is split at its first dot, so "clock.visibility" gives target
            // "clock" and property "visibility"; a missing attribute or one with no dot throws,
            // and parse returns false.
            attribute = parser.getAttributeValue(null, "target");
            newIndex = attribute.indexOf('.');
            targetName = attribute.substring(0, newIndex);
            property = attribute.substring(newIndex + 1);
            value = parser.getAttributeValue(null, "value");
            condition = new ExpressionEvaluator(context, null,
                    parser.getAttributeValue(null, "condition"), 1.0f, null, false);
            attribute = parser.getAttributeValue(null, "delay");
            if(attribute != null)
                delay = Integer.parseInt(attribute);
            delayCondition = new ExpressionEvaluator(context, null,
                    parser.getAttributeValue(null, "delayCondition"), 1.0f, null, false);
        }
        catch(Exception e)
        {
            Log.w("HWRender", Logger.getInstance().buildMessage("Command", e.getMessage()));
            return false;
        }
        return true;
    }

    public void execute()
    {
        condition.onChanged(null, null);
        if (condition.value != 0.0F)
        {
            // delayCondition is not re-evaluated here; its current value must be exactly 1 and
            // delay nonzero for postDelayed, which counts milliseconds and needs a Looper on the
            // calling thread.
            if (delayCondition.value == 1.0F && delay != 0)
                new Handler().postDelayed(delayedRun, delay);
            else
                delayedRun.run();
        }
    }

    public CommandData(ViewEngine engine)
    {
        super();
        delayedRun = new CommandRunnable(this);
        context = engine;
    }
}
