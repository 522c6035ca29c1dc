/*
 * Command built from XML attributes: when the method attribute is "perform", it immediately
 * triggers every animation in the engine whose name equals params. The target and paramTypes
 * attributes are read but their values are discarded. parse returns true once the attributes are
 * read and any execution finished, and false if anything threw.
 */
package unnamed;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * The wrapper class for the perform command.
 */
public class PerformCommand extends CommandData {

    private static final String TAG = "GroupCommands";

    public String method;
    public String params;

    public PerformCommand(ViewEngine context) {
         super(context);
         this.context = context;
    }

    /**
     * parse the perform command
     */
    @Override
    public boolean parse(XmlPullParser parser, String parent) {
		try {
			parser.getAttributeValue(null, "target");
            method = parser.getAttributeValue(null, "method");
            parser.getAttributeValue(null, "paramTypes");
            params = parser.getAttributeValue(null, "params");
            
            // Execution happens during parsing itself; any other method value only stores the
            // fields and runs nothing.
            if ("perform".equals(method)) {
				execute();
			}
            return true;
		}catch (Exception e) {
			// Only the exception message is logged, and parse then falls through to return false.
			Log.w("HWRender", Logger.getInstance().buildMessage(TAG, e.getMessage()));
		}
		catch (Throwable e) {
			Log.w("HWRender", Logger.getInstance().buildMessage(TAG, e.getMessage()));
		}
        return false;
    }

    /**
     * Execute the parsed command.
     */
    @Override
    public void execute() {
        //Find the animation.
    	Log.i("HWRender", Logger.getInstance().buildMessage(TAG, "runCommand()，"));
		for (TriggerElement item: context.animations) {
		    String name = item.name;
		    // Every animation with a matching name fires, not just the first, and names are
		    // compared exactly, including case.
		    if (name != null && params.equals(name) ) {
		        item.trigger();
		    }
		}
    }
}
