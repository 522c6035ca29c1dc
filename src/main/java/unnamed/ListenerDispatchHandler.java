package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;

public class ListenerDispatchHandler extends Handler {
    public final LayerHost owner;

    public ListenerDispatchHandler(LayerHost layerHost, Looper looper) {
        super(looper);
        this.owner = layerHost;
    }

    /**
     * Every message, whatever its what value, calls onClick on each of the owner's listeners on
     * this handler's looper.
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (!LayerHost.getListeners(this.owner).isEmpty()) {
            Iterator iterator = LayerHost.getListeners(this.owner).iterator();

            while (iterator.hasNext()) {
                ((TouchListener) iterator.next()).onClick();
            }
        }
    }
}
