/*
 * Drives one recording as an AsyncTask around a VideoEncoder. onPreExecute restarts the recording
 * and cancels the task if no encoder or executor is available. doInBackground starts a
 * VideoEncodeRunnable on the executor and encodes queued frames until the limit or a stop. It then
 * releases the codec and muxer and, unless a stop was requested or more than 15 frames were slow,
 * reads the file into memory for the callback. Leftover frame images and bitmaps are discarded at
 * the end.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class VideoEncoderTask extends AsyncTask<Void, Void, String>
{
    public VideoEncoder encoder;

    public VideoEncoderTask(boolean blurBgEnable, View view, int videoWidth, int videoHeight, Double scale, int frameRate, String outputFile, int bitrateMode, Context context, RecordCallback callback, ExecutorService executor)
    {
        encoder = new VideoEncoder(view, scale, frameRate, new File(outputFile), bitrateMode, context, callback, executor);
        // The back-reference lets the encoder reach this task; doInBackground cancels it through
        // encoder.task.
        encoder.task = this;
    }

    /**
     * Reports whether the encoder's timeout was reached, and false when there is no encoder.
     */
    public boolean isFinished()
    {
        if(null != encoder)
        {
            return encoder.timeoutReached;
        }
        return false;
    }

    /**
     * Returns the encoder's running flag, which doInBackground sets and clears.
     */
    public boolean isRunning()
    {
        if(encoder.running)
        {
            return encoder.running;
        }
        return false;
    }

    public boolean isEncoderSupported()
    {
        if(null != encoder)
        {
            return encoder.encoderSupported;
        }
        return false;
    }

    @Override
    public void onPreExecute() {
        // Creates the output file and the muxer the encoded samples are written to.
        encoder.restartRecording();
        // Without a configured encoder or an executor there is nothing to record, and the failure
        // is already reported.
        if (!encoder.encoderSupported || encoder.executor == null) {
            cancel(true);
        }
    }

    @Override
    public String doInBackground(Void... voids) {
        encoder.prepareRecording();
        ByteBuffer[] inputBuffers = encoder.inputBuffers;

        encoder.running = true;
        encoder.executor.execute(new VideoEncodeRunnable(encoder, inputBuffers));
        // Busy-waits for rendered frames and encodes them until the limit is reached or recording stops
        while(encoder.currentFrame <= encoder.maxFrames && !encoder.stopRequested && !encoder.pending)
        {
            try
            {
                // An empty queue simply loops again, so this thread spins until a frame arrives.
                if(encoder.resultQueue.peek() == null) continue;
                Map<String, Object> result = encoder.resultQueue.peek();
                String imagePath = (String) (result.get(encoder.imageKey));
                int position = (Integer) (result.get(encoder.positionKey));
                // Entries with an empty image path are dropped from the queue and skipped.
                if(TextUtils.isEmpty(imagePath))
                {
                    encoder.resultQueue.poll();
                    continue;
                }
                encoder.encodeFrame(position, imagePath);
                if(encoder.currentFrame < encoder.maxFrames) continue;
            }
            catch (Exception ex)
            {
                // Errors are reported only when recording was not stopped on request. Which code
                // is sent depends on whether a stop time was recorded.
                if(!encoder.stopRequested)
                {
                    if(encoder.stopTimeMillis != 0)
                    {
                        encoder.callback.onResult(10060002, "停止录制视频异常");
                    } else
                    {
                        encoder.callback.onResult(10060001, "开始录制视频异常");
                    }
                }
            }
            break;
        }

        encoder.running = false;
        // The codec is stopped and released once the loop ends, whatever the reason. The muxer is
        // stopped only if it was started.
        if(encoder.encoder != null)
        {
            encoder.encoder.stop();
            encoder.encoder.release();
        }

        if( encoder.muxer != null)
        {
            try
            {
                if( encoder.muxerStarted)
                {
                    encoder.muxer.stop();
                    encoder.muxer.release();
                }
            }
            catch(Exception e)
            {
			    Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e.getMessage()));
            }
        }

        encoder.stopping = false;
        // The file is delivered only when no stop was requested and at most 15 frames were slow;
        // with 16, nothing is sent.
        if(! encoder.stopRequested && encoder.slowFrameCount <= 15)
        {
            RecordCallback callback = encoder.callback;
            FileInputStream in = null;
            ByteArrayOutputStream out = null;
            try
            {
                FileUtil.ensureFile( encoder.outputFile);
                in = new FileInputStream( encoder.outputFile);
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, len);
                }
                FileUtil.deleteRecursively( encoder.outputFile);
            }
            catch (Exception e)
            {
                Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e.getMessage()));
                encoder.executor.shutdownNow();
                encoder.callback.onResult(10060002, "停止录制视频异常");
            }
            finally
            {
                if(out != null)
                {
                    try{
                        out.close();
                    }catch (IOException e)
                    {
                        Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e.getMessage()));
                        Util.shutdownAndLog(encoder.executor, "VideoEncoder", " out.close() error");
                        encoder.callback.onResult(10060002, "停止录制视频异常");
                    }
                }
                if(in != null)
                {
                    try{
                        in.close();
                    }catch (IOException e)
                    {
                        Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e.getMessage()));
                        Util.shutdownAndLog(encoder.executor, "VideoEncoder", "in.close() error");
                        encoder.callback.onResult(10060002, "停止录制视频异常");
                    }
                }
            }
            if(out != null)
            {
                callback.onData(out.toByteArray());
            }
        }

        // Frames that were never encoded have their image files deleted.
        while(encoder.resultQueue.peek() != null)
        {
            String imagePath = (String) (encoder.resultQueue.poll().get(encoder.imageKey));
            new File(imagePath).delete();
        }

        // Bitmaps still queued are recycled to free their memory.
        while(encoder.messageQueue.peek() != null)
        {
            ((Bitmap) encoder.messageQueue.poll().obj).recycle();
        }

        // The frame producer is told to stop first, so the interrupt below is not reported as a
        // failure after the video was handed over.
        encoder.stopRequested = true;
        encoder.executor.shutdownNow();
        // Cancels this task from its own background thread after the work is done; the return
        // value is not used for results.
        encoder.task.cancel(true);
        return "";

    }

    @Override
    public void onCancelled()
    {
        super.onCancelled();
    }

}
