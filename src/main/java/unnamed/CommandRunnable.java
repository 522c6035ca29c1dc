/*
 * Applies a CommandData to the view registered under its target name, choosing a listener callback
 * or a float setter by property.
 */
package unnamed;

import android.util.Log;

public class CommandRunnable implements Runnable
{
    public final CommandData command;

    @Override
    public void run()
    {
        StateListener listener = command.context.namedViews.get(command.targetName);
        // An unknown target name makes the run do nothing.
        if (listener != null)
        {
            // The three named properties pass the raw value string to a StateListener callback;
            // any other property is parsed as a float and set on the listener as an ElementView,
            // with parse or cast failures only logged.
            if ("visibility".equals(command.property))
                listener.onEnd(command.value);
            else if ("animation".equals(command.property))
                listener.onProgress(command.value);
            else if ("clickable".equals(command.property))
                listener.onBegin(command.value);
            else
                try
                {
                    float f = Float.parseFloat(command.value);
                    ((ElementView) listener).setFloatValue(command.property, f);
                }
                catch (Exception exception)
                {
                    Log.w("HWRender", Logger.getInstance().buildMessage("Command", exception.getMessage()));
                }
        }
    }

    public CommandRunnable(CommandData data)
    {
        super();
        command = data;
    }
}
