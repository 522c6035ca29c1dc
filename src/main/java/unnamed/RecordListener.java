/*
 * A listener contract of three abstract methods: success delivers both byte arrays in one call,
 * and failure carries a numeric code and a message.
 */
package unnamed;

/**
 * Receives the outcome of LockScreenRecorder.startRecord. recordType is "1" (video), "2" (GIF)
 * or "3" (both); the first array holds the video bytes and the second the GIF bytes.
 */
public interface RecordListener {
    void onProgress(int progress);

    void onRecordFailure(int code, String msg);

    void onRecordSuccess(String recordType, byte[] video, byte[] gif);
}
