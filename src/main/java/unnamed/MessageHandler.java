/*
 * Handler contract: initialize with a Context, Handler and request id, handle Messages, and
 * extract results.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public interface MessageHandler {
    boolean handleMessage(Message msg);

    boolean handleInit(Context context, Handler handler, int requestId);

    Object obtainResult(Message message);
}
