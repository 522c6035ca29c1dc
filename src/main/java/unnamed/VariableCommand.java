/*
 * Turns a VariableCommand tag into a name, a value expression, a condition, a delay and delay
 * condition, and an index. execute runs a VariableAssignTask either now or later. parse must
 * succeed before execute, which reads condition and delayCondition. The task reads the same fields
 * when it runs, so a delayed assignment uses the values current at that moment, not at the execute
 * call.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class VariableCommand extends CommandData {

	public String name;
	public String expression;
	public ExpressionEvaluator numericExpr;
	public StringExpression stringExpr;
	public ExpressionEvaluator indexExpr;
	public String type;
	
	/**
	 * One runnable is shared by all executions, so executing again while a delay is pending posts
	 * it a second time.
	 */
	public Runnable delayRunnable = new VariableAssignTask(this);

	public VariableCommand(ViewEngine engine) {
		super(engine);
	}

	/**
	 * Any exception while reading attributes, such as a non-numeric delay, is logged and makes
	 * this return false. Fields set before the failure keep their values.
	 */
	@Override
	public boolean parse(XmlPullParser parser, String tagName) {
				
		try {
			this.name = parser.getAttributeValue(null, "name");
			this.expression = parser.getAttributeValue(null, "expression");
			// The type picks which evaluator is used for the value and, in the task, whether an
			// index suffix is added.
			this.type = parser.getAttributeValue(null, "type");
			
			if (this.type != null && "string".equals(this.type)) {
				this.stringExpr = new StringExpression(this.context, this.expression, null);
			} else {
				this.numericExpr = new ExpressionEvaluator(this.context, null, this.expression, 0.0F, null, false);
			}
			this.numericExpr = new ExpressionEvaluator(this.context, null, this.expression, 0.0F, null, false);
			this.condition = new ExpressionEvaluator(this.context, null, parser.getAttributeValue(null, "condition"), 1.0F, null, false);
			
			String delayStr = parser.getAttributeValue(null, "delay");
			// Without a delay attribute, delay keeps its previous value.
			if(delayStr != null) this.delay = Integer.parseInt(delayStr);
			
			this.delayCondition = new ExpressionEvaluator(this.context, null, parser.getAttributeValue(null, "delayCondition"), 1.0F, null, false);
			this.indexExpr = new ExpressionEvaluator(this.context, "index", parser.getAttributeValue(null, "index"), -1.0F, null, false);
			
			
		} catch (Exception ex) {
			Log.w("HWRender", Logger.getInstance().buildMessage("VariableCommand", ex.getMessage()));
			return false;
		}
		
		return true;
	}
	
    /**
     * The condition is re-evaluated before it is read.
     */
    @Override
    public void execute() {
        Logger.getInstance().info("VariableCommand", Util.newBuilder("VariableCommand Delay:").append(this.delay).toString());
        this.condition.onChanged(null, null);
        // Any non-zero condition runs the assignment; only exactly 0 skips it.
        if (this.condition.value != 0.0f) {
            // The runnable is delayed only when delayCondition is exactly 1 and delay is non-zero.
            // new Handler() needs a Looper on the calling thread.
            if (this.delayCondition.value == 1.0f && this.delay != 0) {
                new Handler().postDelayed(this.delayRunnable, (long) this.delay);
            } else {
                this.delayRunnable.run();
            }
        }
    }

}
