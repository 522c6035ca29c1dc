/*
 * Records a View as an H.264 MP4 built from bitmaps in queued stages. queueFrame stores a bitmap
 * as a Message in messageQueue; saveFrame pops it, crops and scales it, writes a PNG to the cache
 * and adds its path and index to resultQueue. encodeFrame reads the PNG back, converts it to YUV
 * and queues it into the MediaCodec encoder, and drainEncoder moves the output into a MediaMuxer.
 * The constructor sizes, configures and starts the encoder; restartRecording must run before
 * encoding to create the muxer and reset counters. Errors and progress reach the RecordCallback as
 * numeric codes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

public class VideoEncoder {
    /**
     * Unchecked and not an IllegalStateException, so drainEncoder's catch does not handle it and
     * it leaves the method.
     */
    private static class EncoderException extends RuntimeException {
        public EncoderException(String msg) {
            super(msg);
        }
    }

    public Context context;
    public RecordCallback callback;
    public View view;
    public int viewWidth;
    public int viewHeight;
    /**
     * Multiplies the view size to give the video size; configureEncoder changes it when
     * configuration fails.
     */
    public Double scale;
    public final int frameRate;
    public File outputFile;
    /**
     * 0 makes the bit rate width × height; any other value sets it to 0.
     */
    public final int bitrateMode;
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int trackIndex;
    public MediaMuxer muxer;
    public MediaCodec encoder;
    public MediaFormat format;
    public boolean muxerStarted;
    public MediaCodec.BufferInfo bufferInfo;
    public VideoEncoderTask task;
    public long recordDurationMillis;
    public long stopTimeMillis = 0;
    public long lastFrameMillis;
    public long startTimeMillis = 0;
    public boolean running = false;
    public boolean timeoutReached = false;
    /**
     * Set by prepareRecording; a frame index above it is queued with the end-of-stream flag.
     */
    public int maxFrames = 0;
    public int stopFrame = 0;
    public int currentFrame = 0;
    public boolean stopRequested = false;
    public boolean stopping = false;
    /**
     * Microseconds for dequeueInputBuffer, also read as 15 (divided by 1000) in prepareRecording's
     * frame-limit formula.
     */
    public int dequeueTimeoutUs = 15000;
    /**
     * Frames whose queue-and-drain took over 1.5 s; reset by prepareRecording.
     */
    public int slowFrameCount = 0;
    public int frameCount = 0;
    /**
     * Cleared once configureEncoder runs out of scales; restartRecording then reports 10070017
     * instead of recording.
     */
    public boolean encoderSupported = true;

    public int colorFormat;
    /**
     * Filled from getInputBuffers only at SDK level 21 and below; later levels get a one-slot
     * array and use getInputBuffer.
     */
    public ByteBuffer[] inputBuffers = null;
    /**
     * Maps of imageKey to PNG path and positionKey to frame index from saveFrame; encodeFrame
     * removes the head entry, so the file it gets must be that head's.
     */
    public ConcurrentLinkedQueue<Map<String, Object>> resultQueue = new ConcurrentLinkedQueue<>();
    public ConcurrentLinkedQueue<Message> messageQueue = new ConcurrentLinkedQueue<>();
    public String imageKey = "image_key";
    public String positionKey = "position";
    public boolean pending = false;
    public int pendingCount = 0;
    public Handler handler;
    public ExecutorService executor;

    /**
     * Without needFlush it returns as soon as the encoder has nothing ready, so each input frame
     * is followed by a partial drain; with needFlush it polls until a buffer carries the
     * end-of-stream flag. A set stopRequested ends the loop at its next pass either way.
     */
    public final void drainEncoder(boolean needFlush, MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer[] encoderOutputBuffers = null;
        // Level 21 and below index the legacy output array; later levels ask for each buffer by
        // index.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            encoderOutputBuffers = encoder.getOutputBuffers();
        }
        if (needFlush) {
            // Failure here is only logged; the loop still waits for the end-of-stream flag that
            // encodeFrame queued with its last input.
            try {
                encoder.signalEndOfInputStream();
            } catch (IllegalStateException e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e.getMessage()));
            }
        }
        do {
            if (stopRequested) break;
            ByteBuffer encoderOutputBuffer = null;
            int encoderStatus = this.encoder.dequeueOutputBuffer(bufferInfo, 15000L);
            Logger.getInstance().info("VideoEncoder", "encoderStatus==" + encoderStatus);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // No output yet: a partial drain returns to feed the next frame, a flush keeps
                // polling every 15 ms.
                if (!needFlush) break;
                else
                    Log.i("HWRender", Logger.getInstance().buildMessage("VideoEncoder", "no output available, spinning to await EOS"));
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer track is added and the muxer started on the first format change; a
                // second change throws.
                if (this.muxerStarted) {
                    throw new EncoderException("format changed twice");
                } else {
                    MediaFormat newFormat = this.encoder.getOutputFormat();
                    // With no muxer nothing starts, and the first data buffer then throws
                    // EncoderException.
                    if (this.muxer != null) {
                        Logger.getInstance().info("VideoEncoder", "mediaMuxer ==" + this.muxer);
                        try {
                            this.trackIndex = this.muxer.addTrack(newFormat);
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            Logger.getInstance().info("VideoEncoder", "mediaMuxer addTrack Exception" + e.getMessage());
                        }
                        muxer.start();
                        Logger.getInstance().info("VideoEncoder", "mediaMuxer start");
                        this.muxerStarted = true;
                    }
                }
            } else if (encoderStatus < 0) {
                Logger.getInstance().info("VideoEncoder", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                try {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                    } else {
                        encoderOutputBuffer = encoder.getOutputBuffer(encoderStatus);
                    }
                    if (encoderOutputBuffer == null) {
                        throw new EncoderException("encoderOutputBuffer " + encoderStatus + " was null");
                    }
                    // Codec-config data is not written as a sample; the muxer has it through the
                    // format given to addTrack.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Logger.getInstance().info("VideoEncoder", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        bufferInfo.size = 0;
                    }
                    if (bufferInfo.size != 0) {
                        if (!muxerStarted) {
                            throw new EncoderException("muxer hasn't started");
                        }
                        encoderOutputBuffer.position(bufferInfo.offset);
                        encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        Logger.getInstance().info("VideoEncoder", "BufferInfo: " + bufferInfo.offset + "," + bufferInfo.size + "," + bufferInfo.presentationTimeUs);
                        try {
                            muxer.writeSampleData(trackIndex, encoderOutputBuffer, bufferInfo);
                        } catch (IllegalArgumentException | IllegalStateException e2) {
                            Log.i("HWRender", Logger.getInstance().buildMessage("VideoEncoder", "Too many frames"));
                        }
                    }
                    // Every dequeued buffer goes back to the codec, empty and config ones
                    // included.
                    encoder.releaseOutputBuffer(encoderStatus, false);
                } catch (IllegalStateException ex) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", ex.getMessage()));
                    if (executor != null) {
                        executor.shutdownNow();
                    }
                    if (callback != null) {
                        Logger.getInstance().info("VideoEncoder", "encoder error");
                        callback.onResult(10060002, "停止录制视频异常");
                    }
                }
                // End of stream ends the loop in both modes; only the log text differs.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!needFlush)
                        Logger.getInstance().info("VideoEncoder", "reached end of stream unexpectedly");
                    else
                        Logger.getInstance().info("VideoEncoder", "end of stream reached");
                    break;
                }
            }
        } while (true);
    }

    /**
     * The muxer is not made here but by restartRecording.
     */
    public VideoEncoder(View view, Double scale, int frameRate, File outputFile, int bitrateMode, Context context, RecordCallback recordCallback, ExecutorService executorService) {
        // EncodeHandler gets this encoder and runs on the main thread.
        this.handler = new EncodeHandler(this, Looper.getMainLooper());
        this.context = context;
        this.view = view;
        // Read once here; a view not yet laid out reports 0.
        this.viewWidth = view.getWidth();
        this.viewHeight = view.getHeight();
        this.scale = scale;
        this.frameRate = frameRate;
        this.outputFile = outputFile;
        this.bitrateMode = bitrateMode;
        this.trackIndex = 0;
        this.muxerStarted = false;
        this.callback = recordCallback;
        this.executor = executorService;

        // Example: 1080 × 2340 at scale 0.5 gives 540 × 1170, rounded down to 528 × 1168.
        videoWidth = (int) (viewWidth * this.scale);
        videoHeight = (int) (viewHeight * this.scale);
        // The encoder needs dimensions that are a multiple of 16
        if (videoWidth % 16 > 0) {
            videoWidth = (videoWidth / 16) * 16;
        }
        if (videoHeight % 16 > 0) {
            videoHeight = (videoHeight / 16) * 16;
        }

        encoderSupported = true;
        MediaCodecInfo mediaCodecInfo = null;
        // Takes the first encoder that lists the AVC MIME type, only to read its color formats;
        // configureEncoder creates its own encoder by type.
        int jCount = MediaCodecList.getCodecCount();
        for (int j = 0; j < jCount && mediaCodecInfo == null; j++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(j);
            if (codecInfo.isEncoder()) {
                boolean isSupport = false;
                String[] types = codecInfo.getSupportedTypes();
                for (int i = 0; i < types.length && !isSupport; i++) {
                    if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(types[i])) {
                        isSupport = true;
                    }
                }
                if (isSupport) {
                    mediaCodecInfo = codecInfo;
                }
            }
        }
        int[] colorFormats;
        if (mediaCodecInfo != null) {
            MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            colorFormats = codecCapabilities.colorFormats;
        } else {
            colorFormats = new int[]{};
        }

        // Whether or not semi-planar YUV420 is listed, colorFormat ends as that format, since the
        // default 0 falls through to the same value below.
        for (int colorFormatItem : colorFormats) {
            if (colorFormatItem == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                this.colorFormat = colorFormatItem;
            }
        }
        if (this.colorFormat <= 0) {
            this.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }

        this.configureEncoder();
        // An encoder that no attempt could configure is not started.
        if (encoderSupported) {
            encoder.start();
        }
        // One BufferInfo is shared by every encodeFrame and drain pass.
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Creates and configures an AVC encoder at videoWidth × videoHeight for ByteBuffer input, with
     * no Surface. On failure it resizes and calls itself until configuration succeeds or scale
     * leaves the retry range; it then clears encoderSupported and reports 10070017, so callback
     * must be non-null by then.
     */
    public final void configureEncoder() {
        // Example: 528 × 1168 in mode 0 asks for 616,704 bits per second.
        int bitRate = this.bitrateMode == 0 ? videoWidth * videoHeight : 0;
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
            this.format.setInteger(MediaFormat.KEY_COLOR_FORMAT, this.colorFormat);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // One key frame per second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            this.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e.getMessage()));
            Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", "judgeSupportMediaCodec exception mScale== " + scale));
            // Retry with a smaller scale, or once with a larger one at 0.6
            if (scale > 0.6) {
                scale -= 0.2;
                videoWidth = (int) (viewWidth * scale);
                videoHeight = (int) (viewHeight * scale);
                // Same multiple-of-16 rounding as the constructor.
                if (videoWidth % 16 > 0) {
                    videoWidth = (videoWidth / 16) * 16;
                }
                if (videoHeight % 16 > 0) {
                    videoHeight = (videoHeight / 16) * 16;
                }
            } else if (ThemeUtils.approxEquals(scale, 0.6)) {
                scale += 0.2;
                videoWidth = (int) (viewWidth * scale);
                videoHeight = (int) (viewHeight * scale);
                if (videoWidth % 16 > 0) {
                    videoWidth = (videoWidth / 16) * 16;
                }
                if (videoHeight % 16 > 0) {
                    videoHeight = (videoHeight / 16) * 16;
                }
            } else {
                encoderSupported = false;
                callback.onResult(10070017, "");
                return;
            }
            // Each retry creates a fresh encoder at the new size.
            configureEncoder();
        }
    }

    /**
     * Resets the output file and muxer, then the counters through prepareRecording; encodeFrame's
     * muxer and frame limit come from here. Exceptions are only logged, never reported to
     * callback.
     */
    public void restartRecording() {
        try {
            // An encoder that could not be configured reports 10070017 again instead of recording.
            if (!encoderSupported) {
                callback.onResult(10070017, "");
                return;
            }
            // Any existing output is deleted so the recording starts from an empty path.
            FileUtil.ensureFile(this.outputFile);
            try {
                String outputPath = outputFile.getCanonicalPath();
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                outputFile = new File(outputPath);
            } catch (IOException e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e.getMessage()));
            }
            if (muxer != null) {
                try {
                    // Only a started muxer is stopped and released.
                    if (muxerStarted) {
                        muxer.stop();
                        muxer.release();
                    }
                } catch (Exception e1) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e1.getMessage()));
                }
            }
            // The new muxer starts at the next output format change.
            muxerStarted = false;
            try {
                // A creation failure is logged and leaves the muxer field unchanged.
                muxer = new MediaMuxer(outputFile.getCanonicalPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e.getMessage()));
            }
            prepareRecording();
        } catch (Exception e2) {
            Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e2.getMessage()));
        }
    }

    /**
     * Reads the PNG, converts it to YUV, queues it, drains output and reports progress. fileName
     * must be the path at the head of resultQueue, since that head is what gets removed.
     */
    public final void encodeFrame(int currentFrame, String fileName) {
        // Presentation time in microseconds
        long pts = currentFrame * 1000000L / frameRate + 132L;

        Bitmap bitmap = BitmapIo.loadBitmap(fileName, videoWidth, videoHeight);
        // A frame that cannot be read leaves the queue, or the task would retry it forever.
        if (bitmap == null) {
            resultQueue.poll();
            new File(fileName).delete();
            return;
        }

        // No free input buffer within dequeueTimeoutUs returns with the entry and file kept, so
        // the frame can be tried again.
        int index = encoder.dequeueInputBuffer(dequeueTimeoutUs);
        if (index < 0) return;

        // Only once an input buffer is held are the entry removed and the PNG deleted.
        resultQueue.poll();
        this.currentFrame = currentFrame;
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        }

        // videoWidth and videoHeight are already multiples of 16, so rounding them to 4 leaves
        // them unchanged.
        byte[] yuvData = PixelConverter.instance.toYuv420((videoWidth / 4) * 4, (videoHeight / 4) * 4, bitmap, this.colorFormat, format);
        bitmap.recycle();
        // A stop requested before filling skips queuing and progress; one seen at the second check
        // skips queuing and draining but still reports progress.
        if (!this.stopRequested) {
            ByteBuffer[] buffers = inputBuffers;
            int frameIndex = this.currentFrame;
            MediaCodec.BufferInfo info = this.bufferInfo;
            ByteBuffer inputBuffer;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                inputBuffer = buffers[index];
            } else {
                inputBuffer = encoder.getInputBuffer(index);
            }
            inputBuffer.clear();
            inputBuffer.put(yuvData);
            if (!stopRequested) {
                lastFrameMillis = System.currentTimeMillis();
                // Example at 30 fps: maxFrames is 465, so frame 466 is queued with end of stream
                // and drained to completion.
                if (frameIndex > maxFrames) {
                    encoder.queueInputBuffer(index, 0, yuvData.length, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    drainEncoder(true, info);
                } else {
                    encoder.queueInputBuffer(index, 0, yuvData.length, pts, 0);
                    drainEncoder(false, info);
                }
                // Times queue and drain; over 1.5 s counts as slow, and once more than 15 frames
                // are slow, every later frame reports 10070016.
                long duration = System.currentTimeMillis() - lastFrameMillis;
                if (duration > 1500L) {
                    slowFrameCount++;
                }
                if (slowFrameCount > 15) {
                    callback.onResult(10070016, "");
                }
            }
            // Percent done, e.g. frame 93 of 465 gives 20; maxFrames is 0 until prepareRecording
            // runs, which would divide by zero.
            callback.onProgress(this.currentFrame * 100 / maxFrames);
        }
    }

    public void prepareRecording() {
        startTimeMillis = System.currentTimeMillis();
        frameCount = 0;
        timeoutReached = false;
        slowFrameCount = 0;
        resultQueue.clear();
        messageQueue.clear();
        pending = false;
        currentFrame = 0;
        // Half a second plus 15 seconds of frames: at 30 fps, 15 + 450 = 465; stopFrame gets the
        // same value.
        maxFrames = frameRate / 2 + dequeueTimeoutUs / 1000 * frameRate;
        stopFrame = frameRate / 2 + dequeueTimeoutUs / 1000 * frameRate;
        Logger.getInstance().info("VideoEncoder", "executeRecordVideo start");
        // Input buffers follow the same SDK split as drainEncoder's outputs.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            inputBuffers = encoder.getInputBuffers();
        } else {
            inputBuffers = new ByteBuffer[1];
        }
        // Set again at the end, so isStalled measures from this point.
        startTimeMillis = System.currentTimeMillis();
        // A missing executor reports 10060001 but does not undo the preparation.
        if (executor == null) {
            callback.onResult(10060001, "开始录制视频异常");
        }
    }

    /**
     * frameIndex goes in what and format in arg2, while arg1 takes the current encoded-frame
     * counter, which saveFrame does not read.
     */
    public final void queueFrame(Bitmap bitmap, int frameIndex, int format) {
        Message msg = new Message();
        msg.obj = bitmap;
        msg.arg1 = currentFrame;
        msg.arg2 = format;
        msg.what = frameIndex;
        messageQueue.offer(msg);
    }

    /**
     * Turns the oldest queued bitmap into a PNG and queues its path with the frame index for
     * encodeFrame; timemills is not read. A message must be queued, since an empty queue gives
     * null.
     */
    public final void saveFrame(long timemills) {
        Message msg = messageQueue.poll();
        Bitmap origin = (Bitmap) msg.obj;
        Bitmap frame;
        // Crops from the top-left to the view size rounded down to 16, e.g. 1080 × 2340 to 1072 ×
        // 2336; the source must be at least that large.
        int width = (viewWidth / 16) * 16;
        int height = (viewHeight / 16) * 16;
        frame = Bitmap.createBitmap(origin, 0, 0, width, height, null, false);
        origin.recycle();
        int current = msg.what;
        String fileName = context.getCacheDir().getPath() + "/video/" + System.currentTimeMillis() + ".png";
        // Below scale 1 the crop is resized to the video size before saving; in both paths each
        // bitmap made here is recycled after use.
        if (scale < 1.0) {
            Bitmap scaled = Bitmap.createScaledBitmap(frame, videoWidth, videoHeight, true);
            frame.recycle();
            BitmapIo.saveBitmap(fileName, scaled);
            scaled.recycle();
        } else {
            BitmapIo.saveBitmap(fileName, frame);
            frame.recycle();
        }
        // Entry for encodeFrame: imageKey to the PNG path, positionKey to the index taken from the
        // message's what.
        Map<String, Object> pair = new HashMap<>();
        pair.put(imageKey, fileName);
        pair.put(positionKey, current);
        resultQueue.offer(pair);
    }

    /**
     * Stalled after more than 2 s since startTimeMillis, which prepareRecording sets.
     */
    public boolean isStalled() {
        return System.currentTimeMillis() - this.startTimeMillis > 2000L;
    }
}
