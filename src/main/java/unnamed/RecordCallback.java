/*
 * A callback contract with no default methods, so every implementor must handle data, result and
 * progress.
 */
package unnamed;

/**
 * Events of one GIF or video recording task: the finished bytes, a failure code, and progress in
 * percent.
 */
public interface RecordCallback {
    void onData(byte[] data);

    void onResult(int code, String msg);

    void onProgress(int progress);
}
