package unnamed;

public class LockScreenRecordCallback implements RecordCallback {

    public final LockScreenRecorder recorder;

    public LockScreenRecordCallback(LockScreenRecorder lockScreenRecorder) {
        this.recorder = lockScreenRecorder;
    }

    @Override
    public void onData(byte[] bArr) {
        LockScreenRecorder lockScreenRecorder = recorder;
        // videoRecording is set before the success callback runs; no second buffer is passed.
        lockScreenRecorder.videoRecording = true;
        lockScreenRecorder.callback.onRecordSuccess(lockScreenRecorder.recordType, bArr, null);
    }

    @Override
    public void onProgress(int i) {
        // Only values above 100 are clamped; negative values pass through unchanged.
        if (i > 100) {
            i = 100;
        }
        recorder.callback.onProgress(i);
    }

    @Override
    public void onResult(int i, String str) {
        // Every result code is reported as a failure, with its message unchanged.
        Logger.getInstance().info("LockScreenWrapper", "onFailed");
        recorder.callback.onRecordFailure(i, str);
    }
}
