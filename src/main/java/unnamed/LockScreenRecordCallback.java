/*
 * Passes recording events on to the recorder's own callback. Data marks the recorder as having
 * recorded video and reports success, progress is capped at 100, and any result is reported as a
 * failure.
 */
package unnamed;

public class LockScreenRecordCallback implements RecordCallback {

    public final LockScreenRecorder recorder;

    public LockScreenRecordCallback(LockScreenRecorder lockScreenRecorder) {
        this.recorder = lockScreenRecorder;
    }

    @Override
    public void onData(byte[] data) {
        recorder.videoRecording = true;
        recorder.callback.onRecordSuccess(recorder.recordType, data, null);
    }

    @Override
    public void onProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        }
        recorder.callback.onProgress(progress);
    }

    @Override
    public void onResult(int code, String msg) {
        Logger.getInstance().info("LockScreenWrapper", "onFailed");
        recorder.callback.onRecordFailure(code, msg);
    }
}
