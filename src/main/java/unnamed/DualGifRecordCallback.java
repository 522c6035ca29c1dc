/*
 * The GIF half of a recording that makes a video and a GIF together. It shares one
 * LockScreenRecorder with DualVideoRecordCallback, whose fields hold both buffers, both progress
 * values and the count of finished halves. Whichever half finishes last reports success once, with
 * both buffers.
 */
package unnamed;

public class DualGifRecordCallback implements RecordCallback {
    public final LockScreenRecorder request;

    @Override
    public void onResult(int resultCode, String cause) {
        // The difference is negative for any code below 10060000, so every code under 10070000 is
        // replaced by 10060005 with a fixed message.
        if (resultCode - 10060000 < 10000) {
            request.callback.onRecordFailure(10060005, "开始录制视频GIF异常");
        } else {
            request.callback.onRecordFailure(resultCode, cause);
        }
        // The request is released after every result, whether the code was replaced or passed on.
        LockScreenRecorder.release(request);
    }

    @Override
    public void onProgress(int progress) {
        // Limited only from above; a negative progress is stored as it is.
        if (progress > 100)
            progress = 100;
        request.gifProgress = progress;
        // Reports the smaller of the video and GIF progress, unless no video progress has come
        // yet.
        if (request.videoProgress < request.gifProgress && request.videoProgress != 0)
            request.callback.onProgress(request.videoProgress);
        else
            request.callback.onProgress(request.gifProgress);
    }

    @Override
    public void onData(byte[] data) {
        // The GIF fills the second buffer and the video half fills the first, so the single
        // success report always carries video first and GIF second.
        request.secondaryBuffer = data;
        // Success is reported only on every second data delivery, after which the counter resets
        // to 0.
        request.state++;
        if (request.state == 2) {
            request.state = 0;
            request.callback.onRecordSuccess(request.recordType, request.primaryBuffer, request.secondaryBuffer);
        }
    }

    public DualGifRecordCallback(LockScreenRecorder request) {
        this.request = request;
    }
}
