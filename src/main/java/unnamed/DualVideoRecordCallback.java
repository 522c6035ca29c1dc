/*
 * The video half of a combined video and GIF recording. It works on the same LockScreenRecorder as
 * DualGifRecordCallback: it fills primaryBuffer and videoProgress and counts in the shared state,
 * so the later of the two halves reports success once with both buffers.
 */
package unnamed;

public class DualVideoRecordCallback implements RecordCallback {
    /**
     * Shared with the GIF callback; the progress, buffer and state fields read here are written by
     * both.
     */
    public final LockScreenRecorder recorder;

    public DualVideoRecordCallback(LockScreenRecorder lockScreenRecorder) {
        this.recorder = lockScreenRecorder;
    }

    @Override
    public void onData(byte[] data) {
        // Each call overwrites primaryBuffer and counts in state; every second call resets state to 0
        // and reports both buffers.
        recorder.videoRecording = true;
        // Always overwritten, so if video data arrives twice before the GIF data, only the later
        // buffer is reported.
        recorder.primaryBuffer = data;
        recorder.state = recorder.state + 1;
        if (recorder.state == 2) {
            recorder.state = 0;
            recorder.callback.onRecordSuccess(recorder.recordType, recorder.primaryBuffer, recorder.secondaryBuffer);
        }
    }

    @Override
    public void onResult(int result, String msg) {
        // True for every result below 10070000, including negatives; those are all reported with
        // one fixed code and message.
        if (result - 10060000 < 10000) {
            recorder.callback.onRecordFailure(10060005, "开始录制视频GIF异常");
        } else {
            recorder.callback.onRecordFailure(result, msg);
        }
        // The recorder is released after every result, whichever failure is reported.
        LockScreenRecorder.release(recorder);
    }

    @Override
    public void onProgress(int progress) {
        int progress2;
        // Limited at 100 from above only.
        if (progress > 100) {
            progress2 = 100;
        } else {
            progress2 = progress;
        }
        recorder.videoProgress = progress2;
        // Reported value: videoProgress when nonzero and below gifProgress, otherwise
        // gifProgress; with gifProgress 40, progress 25 gives 25, while 0 or 60 gives 40.
        if (recorder.videoProgress < recorder.gifProgress) {
            if (recorder.videoProgress != 0) {
                recorder.callback.onProgress(recorder.videoProgress);
                return;
            }
        }
        recorder.callback.onProgress(recorder.gifProgress);
    }

}
