/*
 * Runs the capture loop of a GIF recording on a worker thread. It drains captured frames from the
 * recorder's bitmap queue, crops each frame to a multiple of 16 pixels and scales it, then saves
 * it as a PNG in the cache "gif" folder and hands the file path on through the path queue. All
 * state is shared through the recorder, via its static accessors and public fields. After each
 * pass it posts message 0 to the recorder's handler, recomputes the frame cap once a stop time is
 * set, and sleeps to hold the frame rate.
 */
package unnamed;

public class GifRecordTask implements java.lang.Runnable {
    public final GifRecorder recorder;

    public GifRecordTask(GifRecorder record) {
        super();
        this.recorder = record;
    }

    @Override
    public void run() {
        // The bound maxFrames is not fixed: it is rewritten below once a stop time appears, so the
        // loop can end earlier or later than first set.
        while (GifRecorder.getFrameIndex(this.recorder) <= this.recorder.maxFrames) {
            try {
                if (GifRecorder.isAborted(this.recorder)) {
                    break;
                }
                long currentTimeMillis = System.currentTimeMillis();
                // Keep polling until a captured frame is available (the first pass always runs).
                if (this.recorder.bitmapQueue.peek() == null && GifRecorder.getFrameIndex(this.recorder) != 0) {
                    continue;
                } else if (this.recorder.bitmapQueue.size() == 0 && GifRecorder.getFrameIndex(this.recorder) != 0) {
                    continue;
                } else {
                    // On the first pass (frame index 0) an empty queue still falls through, so the
                    // index advances and the handler is notified without any saved frame.
                    if (this.recorder.bitmapQueue.size() > 0) {
                        // The timer restarts here so the sleep below subtracts only the time spent
                        // processing this frame.
                        currentTimeMillis = System.currentTimeMillis();
                        android.os.Message poll = this.recorder.bitmapQueue.poll();
                        android.graphics.Bitmap bitmap = (android.graphics.Bitmap) poll.obj;
                        // Integer division floors each side to a multiple of 16, e.g. a width of
                        // 1081 becomes 1072; each intermediate bitmap is recycled as soon as the
                        // next one exists.
                        android.graphics.Bitmap createBitmap = android.graphics.Bitmap.createBitmap(bitmap,
                            0, 0,
                            (GifRecorder.getViewWidth(this.recorder) / 16) * 16,
                            (GifRecorder.getViewHeight(this.recorder) / 16) * 16,
                            null, false);
                        bitmap.recycle();
                        android.graphics.Bitmap createScaledBitmap = android.graphics.Bitmap.createScaledBitmap(
                            createBitmap,
                            GifRecorder.getScaledWidth(this.recorder),
                            GifRecorder.getScaledHeight(this.recorder),
                            true);
                        createBitmap.recycle();
                        java.lang.String path = GifRecorder.getContext(this.recorder).getCacheDir().getPath();
                        StringBuilder sb = new StringBuilder();
                        sb.append(path);
                        sb.append("/gif/");
                        sb.append(System.currentTimeMillis());
                        sb.append(".png");
                        java.lang.String imagePath = sb.toString();
                        BitmapIo.saveBitmap(imagePath, createScaledBitmap);
                        createScaledBitmap.recycle();
                        java.util.Map<java.lang.String, java.lang.String> hashMap = new java.util.HashMap<>();
                        hashMap.put("imagePath", imagePath);
                        android.os.Message message2 = new android.os.Message();
                        message2.obj = hashMap;
                        // arg1 from the dequeued frame message is copied so whoever reads the path
                        // queue gets it together with the image path.
                        message2.arg1 = poll.arg1;
                        this.recorder.pathQueue.offer(message2);
                        GifRecorder.incrementDropCount(this.recorder);
                    }
                    GifRecorder.incrementFrameIndex(this.recorder);
                    if (GifRecorder.getStopTime(this.recorder) != 0L) {
                        GifRecorder record = this.recorder;
                        // While stopping, the cap becomes whole recorded seconds times the frame
                        // rate, clamped to the frame limit: 3500 ms at 10 fps gives 3 × 10 = 30
                        // frames.
                        record.frameTime = GifRecorder.getStopTime(record) - GifRecorder.getStartTime(this.recorder);
                        int frameCount = ((int) (this.recorder.frameTime / 1000L)) * GifRecorder.getFrameRate(this.recorder);
                        this.recorder.maxFrames = frameCount;
                        if (this.recorder.maxFrames >= GifRecorder.getFrameLimit(this.recorder)) {
                            this.recorder.maxFrames = GifRecorder.getFrameLimit(this.recorder);
                        }
                    }
                    android.os.Message message = new android.os.Message();
                    message.what = 0;
                    GifRecorder.getHandler(this.recorder).sendMessage(message);
                    // The per-frame budget is 1000 / frameRate in integer milliseconds; at 10 fps
                    // that is 100 ms, so 30 ms of work leads to a 70 ms sleep.
                    long elapsed = System.currentTimeMillis() - currentTimeMillis;
                    if (elapsed < ((long) (1000 / GifRecorder.getFrameRate(this.recorder)))) {
                        Thread.sleep(((long) (1000 / GifRecorder.getFrameRate(this.recorder))) - elapsed);
                    }
                }
            } catch (Exception e) {
                // The encoding task interrupts this loop when it has finished: not a failure.
                if (!this.recorder.running) {
                    break;
                }
                android.util.Log.w("HWRender", Logger.getInstance().buildMessage("GifAsyncTask", e.getMessage()));
                // A nonzero stop time means the failure happened while stopping. The failure is
                // reported once and ends the recording, so the encoding task stops too.
                if (GifRecorder.getStopTime(this.recorder) != 0L) {
                    RecordCallback callback = GifRecorder.getCallback(this.recorder);
                    callback.onResult(10060004,
                        "停止录制GIF异常");
                } else {
                    RecordCallback callback2 = GifRecorder.getCallback(this.recorder);
                    callback2.onResult(10060003,
                        "开始录制GIF异常");
                }
                this.recorder.aborted = true;
                break;
            }
        }
        // Runs on every exit from the loop, whether the cap was reached, an abort was seen or an
        // exception occurred.
        GifRecorder.setStopTime(this.recorder, 0L);
        GifRecorder.setReady(this.recorder, true);
    }
}
