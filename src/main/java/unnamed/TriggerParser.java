/*
 * Collects Trigger elements nested inside a parent XML element and later fires them by name.
 * parseTriggers pulls parser events until the end tag named tagParent, so it must be called with
 * the parser already inside that element. Each Trigger start tag is passed to
 * TriggerElement.parse, and only triggers whose parse returns true are kept. dispatchTrigger fires
 * every stored trigger with a matching name, in list order.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * External command controller.
 */
public class TriggerParser {

    private static final String TAG = "ExternalCommands";

    public ViewEngine engine;

    public ArrayList<TriggerElement> triggers;

    public TriggerParser(ViewEngine engine) {
    	this.engine = engine;
    	triggers = new ArrayList<TriggerElement>();
    }

    /**
     *external command trigger parse
     */
    public boolean parseTriggers(XmlPullParser parser, String tagParent) {
        try {
            do {
                // Start tags other than Trigger are ignored, but their children still arrive as
                // later events in this same loop.
                int event = parser.next();
                // Reaching the end of the document before the parent's end tag leaves the loop and
                // returns false, as a parser error also does.
                if (event == XmlPullParser.END_DOCUMENT) {
                	break;
                } else if (event == XmlPullParser.START_TAG) {
                	if ("Trigger".equals(parser.getName())) {
                		TriggerElement trigger = new TriggerElement(engine);
                		if (trigger.parse(parser, "Trigger")) {
                			triggers.add(trigger);
                		}
                	}
                } else if (event == XmlPullParser.END_TAG) {
                    if (tagParent.equals(parser.getName())) {
                        return true;
                    }
                }
            } while (true);
        } catch (XmlPullParserException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage(TAG, e.getMessage()));
        } catch (Throwable e) {
            Log.w("HWRender", Logger.getInstance().buildMessage(TAG, e.getMessage()));
        }
        return false;
    }

    /**
     * Invoke command from external.
     */
    public void dispatchTrigger(String name) {
        // Calls to dispatchTrigger are serialized on this instance; a null name argument would
        // fail at name.equals.
        synchronized (this) {
        for (TriggerElement item: triggers) {
	        if (item.name != null && name.equals(item.name)) {
    	        item.trigger();
	        }
        }
        }
    }
}
