/*
 * Forwards recorder callbacks to request.callback: every result code is reported as a failure with
 * its cause, progress above 100 is capped at 100, and data arrives as a success with recordType.
 */
package unnamed;

public class RecordCallbackAdapter implements RecordCallback {
    public final LockScreenRecorder request;

    @Override
    public void onResult(int resultCode, String cause) {
        request.callback.onRecordFailure(resultCode, cause);
    }

    @Override
    public void onProgress(int progress) {
        if (progress > 100)
            progress = 100;
        request.callback.onProgress(progress);
    }

    @Override
    public void onData(byte[] data) {
        this.request.callback.onRecordSuccess(this.request.recordType, null, data);
    }

    public RecordCallbackAdapter(LockScreenRecorder request) {
        this.request = request;
    }
}
