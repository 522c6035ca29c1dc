/*
 * Represents one trigger. parse reads the name and action attributes, then walks the child tags.
 * createCommand turns each known command tag into a CommandData subclass, and the command is kept
 * only if its own parse succeeds. trigger later executes the kept commands in document order.
 * Parsing stops at the end tag named tag, and reaching the end of the document first returns
 * false.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * A parsed <Trigger>: its name, the event it answers ("down", "up", "click", "double", "long"),
 * and the commands it runs in order when triggered.
 */
public class TriggerElement {
    public ViewEngine engine;
    public String name;
    public String event;
    public ArrayList<CommandData> commands = new ArrayList<>();

    public TriggerElement(ViewEngine engine) {
        this.engine = engine;
    }

    /**
     * Reads the trigger and its command children up to the end tag named tag. Unknown children
     * and commands that fail to parse are skipped.
     */
    public boolean parse(XmlPullParser parser, String tag) {
        try {
            this.name = parser.getAttributeValue(null, "name");
            this.event = parser.getAttributeValue(null, "action");
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    // Each command parses its own subtree. An unknown tag yields null, and this
                    // loop then walks its contents, so command tags nested inside it are still
                    // picked up.
                    CommandData command = createCommand(parser.getName());
                    if (command != null && command.parse(parser, parser.getName())) {
                        this.commands.add(command);
                    }
                } else if (eventType == XmlPullParser.END_TAG && tag.equals(parser.getName())) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // After an exception, the commands read so far stay in the list.
            Log.w("HWRender", Logger.getInstance().buildMessage("Trigger", e.getMessage()));
        }
        return false;
    }

    public final CommandData createCommand(String tag) {
        if ("Command".equals(tag)) {
            return new CommandData(this.engine);
        } else if ("VariableCommand".equals(tag)) {
            return new VariableCommand(this.engine);
        } else if ("SoundCommand".equals(tag)) {
            return new SoundCommand(this.engine);
        } else if ("VideoCommand".equals(tag)) {
            return new VideoCommand(this.engine);
        } else if ("ExternCommand".equals(tag)) {
            return new ExternCommand(this.engine);
        } else if ("PerformCommand".equals(tag)) {
            return new PerformCommand(this.engine);
        } else if ("IntentCommand".equals(tag)) {
            // IntentCommand maps to IntentContext, which therefore serves as a command here.
            return new IntentContext(this.engine);
        }
        // A null result tells parse to skip the tag.
        return null;
    }

    /**
     * Runs every command of this trigger.
     */
    public void trigger() {
        for (CommandData command : this.commands) {
            command.execute();
        }
    }
}
