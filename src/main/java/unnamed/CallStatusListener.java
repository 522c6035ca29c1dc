package unnamed;

/**
 * Listener for call and message counts (ViewEngine.smsMonitor).
 */
public interface CallStatusListener {
}
