/*
 * Records a View into an animated GIF across three threads. doInBackground starts a GifRecordTask
 * on the supplied executor, FrameCaptureHandler snapshots the view on the main looper into
 * bitmapQueue, and doInBackground itself drains pathQueue, decoding each image at the scaled size
 * and feeding it to GifEncoder with progress reports. State is shared through public fields and
 * the static accessors, and the two ConcurrentLinkedQueues carry Messages between threads. When
 * the loop ends, the encoder is finished and the bytes are handed over if memory allows. Leftover
 * files and bitmaps are then released, the executor is shut down, and the task cancels itself so
 * onCancelled runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

/**
 * AsyncTask that encodes image files queued in pathQueue by a GifRecordTask run on the executor,
 * and hands the finished GIF bytes to callback.onData unless aborted.
 */
public class GifRecorder extends AsyncTask<Void, Void, String> {
    /**
     * Replaced by a new GifEncoder on every doInBackground run, and null before the first one.
     */
    public GifEncoder encoder;
    public ExecutorService executor;
    public RecordCallback callback;
    /**
     * Bound to the main looper, so view captures run on the UI thread while encoding runs on the
     * AsyncTask worker.
     */
    public Handler handler;
    /**
     * Set to 15 times frameRate at the start of doInBackground and 0 before that. It bounds the
     * encode loop and is the progress denominator.
     */
    public int maxFrames;
    public View view;
    public int viewWidth;
    public int viewHeight;
    /**
     * Unboxed in the constructor, so a null scale throws NullPointerException there.
     */
    public Double scale;
    public int scaledWidth = 0;
    public int scaledHeight = 0;
    public final int frameRate;
    /**
     * 0 means no stop time has been set. The error paths use it to choose between codes 10060004
     * and 10060003.
     */
    public long stopTime = 0;
    public long startTime = 0;
    public long frameTime = 0;
    /**
     * Reset to 0 at the start of each run. FrameCaptureHandler copies its current value into arg1
     * of every captured frame.
     */
    public int frameIndex = 0;
    //最大帧数，gif 限制最大15s
    public int frameLimit = 0;
    //是否被abort
    public  boolean aborted = false;
    //开始绘制gif  正在编码中
    public boolean encoding =false;
    public boolean ready = false;
    public int slowFrames =0;
    /**
     * Compared with a strict greater-than, so the run fails on the eleventh slow frame.
     */
    public  int maxSlowFrames =10;
    public Context context;
    /**
     * Filled on the main thread with Messages that carry a Bitmap in obj, the frame index in arg1
     * and maxFrames in arg2. Any left at the end are recycled.
     */
    public ConcurrentLinkedQueue<Message> bitmapQueue  = new ConcurrentLinkedQueue<>();
    /**
     * Each Message's obj is a HashMap with a String under "imagePath", and arg1 is the frame
     * number. Each file is deleted when it is consumed or during cleanup.
     */
    public ConcurrentLinkedQueue<Message> pathQueue  = new ConcurrentLinkedQueue<>();
    public  ByteArrayOutputStream outputStream;
    /**
     * Frame number from arg1 of the last message taken from pathQueue. The loop ends once it
     * reaches maxFrames.
     */
    public int currentFrame = 0;
    public boolean running =false;
    public boolean done = false;
    /**
     * Reset to 0 in the constructor and on each run. incrementDropCount returns the old value.
     */
    public int dropCount;

    public GifRecorder(View view, Double scale, int frameRate, Context context, RecordCallback callback, ExecutorService executorService){
        this.executor =executorService;
        // Messages sent to this handler are processed on the main thread.
        this.handler  = new FrameCaptureHandler(this, Looper.getMainLooper());
        this.dropCount = 0;
        this.scale = scale;
        this.frameRate =  frameRate;
        this.context = context;
        this.view =view;
        // Read once here, so a view that has not been measured yet gives 0 and therefore a 0 by 0
        // output.
        this.viewWidth = view.getWidth();
        this.viewHeight = view.getHeight();
        this.callback = callback;
        this.scaledWidth = (int) (this.viewWidth * this.scale);
        this.scaledHeight = (int) (this.viewHeight * this.scale);
        //宽高对齐到16的倍数
        if(scaledWidth % 16 > 0){
            // For example, width 1080 at scale 0.5 gives 540, and 540 % 16 = 12, so the width
            // becomes 528. Any scaled size under 16 becomes 0.
            this.scaledWidth  = (this.scaledWidth / 16  ) * 16;
        }
        if(scaledHeight% 16 > 0){
            this.scaledHeight  = (this.scaledHeight / 16  ) * 16;
        }

    }
    @Override
    public void onPreExecute() {
        //线程池为空时直接回调错误
        if( executor == null){
            this.callback.onResult(10060003,"开始录制GIF异常");
            // doInBackground needs the executor, so the task must not run.
            this.cancel(true);
        }
    }
    /**
     * 关闭流
     */
    public final void closeStream(){
        try {
            if(this.outputStream != null){
                this.outputStream.close();
            }
        } catch (IOException e) {
            // The error code depends on whether a stop time has been set, and nothing is reported
            // after an abort.
            Log.w("HWRender", Logger.getInstance().buildMessage("GifAsyncTask", e.getMessage()));
            if(!this.aborted){
                if(this.stopTime!=  0){
                    this.callback.onResult(10060004,"停止录制GIF异常");
                }
                else{
                    this.callback.onResult(10060003,"开始录制GIF异常");
                }
            }
        }
    }
    /**
     * 在异步线程里面跑
     */
    @Override
    public String doInBackground(Void... voids) {
        // Each run starts from an empty buffer, so bytes from a previous run never reach the new
        // GIF.
        if(this.outputStream != null){
            try {
                this.outputStream.close();
                this.outputStream = null;
            } catch (IOException e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("GifAsyncTask", e.getMessage()));
            }
        }
        //每次启动的时候，刷新流
        this.outputStream = new ByteArrayOutputStream() ;
        FrameData.EncoderParams params = new FrameData.EncoderParams();
        params.loopCount =0;
        // Guards the division below. With a frame rate of 0, frameDelay keeps its default value.
        if(this.frameRate !=0){
            // The float division is truncated by the cast. For example, 10 fps gives 10 and 3 fps
            // gives 33.
            params.frameDelay =(int)(100/ ((float)this.frameRate));
        }
        FrameData frame =new FrameData(params,null);
        GifEncoder encoder = new GifEncoder(frame);
        this.encoder =encoder;
        // The encoder writes straight into outputStream, which the memory check and
        // callback.onData read later.
        this.encoder.start(outputStream);
        //记录第一帧时间
        this.startTime = System.currentTimeMillis();
        // For example, 10 fps gives 150 frames. A frame rate of 0 gives 0, and then the progress
        // division in encodeNextFrame throws, which the catch below reports.
        this.maxFrames = 15 * this.frameRate;//最长录制15s
        // All per-run state is reset before executor.execute, so GifRecordTask starts with
        // maxFrames, frameLimit and empty queues already set.
        this.frameLimit = maxFrames;
        this.frameIndex = 0;
        this.ready = false;
        this.running = true;
        this.slowFrames =0;
        this.bitmapQueue.clear();
        this.pathQueue.clear();
        this.currentFrame = 0;
        this.done = false;
        this.dropCount =0;
        //在线程池中启动后台任务
        executor.execute(new GifRecordTask(this));
        // Every exit path (frame limit, abort, done, too many slow frames, exception) falls
        // through to the finishing and cleanup code below.
        while (this.currentFrame <= this.maxFrames && !this.aborted && !this.done){
            try {
                // With an empty queue nothing is encoded, and only the frame-limit check runs
                // before the loop repeats.
                if(pathQueue.peek() != null && pathQueue.size() > 0){
                    //读文件并编码
                    long frameStart = System.currentTimeMillis();
                    encodeNextFrame();
                    // Only frames whose decode and encode take over 1500 ms count as slow.
                    if(System.currentTimeMillis()-frameStart > 1500){
                        this.slowFrames++;//耗时过长计数
                    }
                    //超过10，判定为录制失败
                    if(this.slowFrames > this.maxSlowFrames){
                        this.callback.onResult(10070016,"");
                        break;
                    }
                }
                //如果超过当前录制的总帧数，强制结束
                if(this.currentFrame >= this.maxFrames){
                    break;
                }

            } catch (Exception e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("GifAsyncTask", e.getMessage()));
                if(!this.aborted){
                    if(this.stopTime!=  0){
                        this.callback.onResult(10060004,"停止录制GIF异常");
                    }
                    else{
                        this.callback.onResult(10060003,"开始录制GIF异常");
                    }
                }
                break;
            }  finally{
                // This runs after every iteration. Closing a ByteArrayOutputStream has no effect
                // on it, so the encoder can keep writing to it.
                this.closeStream();
            }
        }
        //如果未中止在结束
        if(!this.aborted && this.slowFrames <= this.maxSlowFrames){
            // A run ended by slow frames has already reported 10070016, and an aborted run reports
            // nothing, so both skip finishing the GIF.
            try {
                this.encoding =false;
                //结束编码
                if(this.encoder.started){
                    this.encoder.started = false;
                    this.encoder.writer.finish();
                    FrameData encoderFrame = this.encoder.frame;
                    encoderFrame.transparentIndex = 0;
                    encoderFrame.bitmap = null;
                    encoderFrame.dataBuffer = null;
                    encoderFrame.outputBuffer = null;
                    encoderFrame.colorTab = null;
                    this.encoder.firstFrame = true;
                }
                try {
                    this.outputStream.flush();
                    if(ViewCaptureUtil.isValid(this.outputStream)){
                        byte[] bytes = new byte[this.outputStream.size()];
                        int size =  outputStream.size();
                        Runtime runtime = Runtime.getRuntime();
                        long max =  runtime.maxMemory();//设置的最大内存
                        long total =  runtime.totalMemory();//当前使用的内存
                        // toByteArray allocates a second copy of size bytes, so the copy is only
                        // made when the heap headroom (max minus total) exceeds it. For example,
                        // max 256 MB and total 200 MB leave 56 MB, so a 60 MB output reports
                        // 10070018 instead.
                        if((max - total) > size) {
                            bytes = outputStream.toByteArray();
                            this.callback.onData(bytes);
                        }
                        else{
                            this.callback.onResult(10070018,"录制Gif内存溢出，请开启开启largeHeap，或者降低压缩比和帧率");
                            Logger.getInstance().info("GifAsyncTask","录制Gif内存溢出，请开启开启largeHeap，或者降低压缩比和帧率");
                        }
                    }
                } catch (Exception e) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("GifAsyncTask", e.getMessage()));
                    this.callback.onResult(10060003,"开始录制GIF异常");
                }finally{
                    //关闭流
                    try {
                        if(this.outputStream != null){
                            this.outputStream.close();
                            this.outputStream =null;
                        }
                    } catch (IOException e) {
                        Log.w("HWRender", Logger.getInstance().buildMessage("GifAsyncTask", e.getMessage()));
                    }
                }
            } catch (Exception e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("GifAsyncTask", e.getMessage()));
                if(!this.aborted){
                    if(this.stopTime!=  0){
                        this.callback.onResult(10060004,"停止录制GIF异常");
                    }
                    else{
                        this.callback.onResult(10060003,"开始录制GIF异常");
                    }
                }
            }
        }
        //释放资源
        while (pathQueue.peek() != null){
            Message message = pathQueue.poll();
            HashMap<String,Object> map = (HashMap<String, Object>) message.obj;
            String imagePath = (String) map.get("imagePath");
            File file = new File(imagePath);
            file.delete();
        }
        while (bitmapQueue.peek() != null){
            Message message = bitmapQueue.poll();
            Bitmap bitmap = (Bitmap) message.obj;
            bitmap.recycle();
        }
        // Cleared only after both queues are emptied.
        this.running = false;
        // The executor cannot accept work after this, so a new task needs a new ExecutorService.
        executor.shutdownNow();
        // Cancelling from inside doInBackground makes AsyncTask call onCancelled instead of
        // onPostExecute.
        this.cancel(true);
        return "";
    }

    //供处理器和后台任务访问的方法
    public static long setStopTime(GifRecorder task, long stopTime) {
        // Returns its argument so the call can be used inside an expression.
        task.stopTime = stopTime;
        return stopTime;
    }

    public static View getView(GifRecorder task) {
        return task.view;
    }

    /**
     * Returns the flag argument unchanged. The task is not read.
     */
    public static boolean flagValue(GifRecorder task, boolean flag) {
        return flag;
    }

    public static long getStopTime(GifRecorder task) {
        return task.stopTime;
    }

    public static boolean setReady(GifRecorder task, boolean ready) {
        task.ready = ready;
        return ready;
    }

    public static long getStartTime(GifRecorder task) {
        return task.startTime;
    }

    public static int getFrameRate(GifRecorder task) {
        return task.frameRate;
    }

    public static int getFrameLimit(GifRecorder task) {
        return task.frameLimit;
    }

    public static Handler getHandler(GifRecorder task) {
        return task.handler;
    }

    public static RecordCallback getCallback(GifRecorder task) {
        return task.callback;
    }

    public static int getViewWidth(GifRecorder task) {
        return task.viewWidth;
    }

    public static int getViewHeight(GifRecorder task) {
        return task.viewHeight;
    }

    public static int getFrameIndex(GifRecorder task) {
        return task.frameIndex;
    }

    //返回自增前的值
    public static int incrementFrameIndex(GifRecorder task) {
        return task.frameIndex++;
    }

    public static boolean isAborted(GifRecorder task) {
        return task.aborted;
    }

    public static int getScaledWidth(GifRecorder task) {
        return task.scaledWidth;
    }

    public static int getScaledHeight(GifRecorder task) {
        return task.scaledHeight;
    }

    public static Context getContext(GifRecorder task) {
        return task.context;
    }

    //返回自增前的值
    public static int incrementDropCount(GifRecorder task) {
        return task.dropCount++;
    }

    //读取下一帧并编码
    public final void encodeNextFrame(){
        // The message leaves the queue whether or not its image decodes, as its file is deleted
        // below either way.
        Message message = pathQueue.poll();//获取内容
        // currentFrame advances before decoding, so a frame that fails to decode still counts
        // toward maxFrames.
        this.currentFrame = message.arg1;
        HashMap<String,Object> map = (HashMap<String, Object>) message.obj;
        String imagePath = (String) map.get("imagePath");
        int frameIndex = message.arg1;
        // Decoded straight to the 16-aligned scaled size. A null result skips encoding, but
        // progress is still reported.
        Bitmap bitmap = BitmapIo.decodeScaled(imagePath, this.scaledWidth, this.scaledHeight);
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();//删除文件
        }
        // After an abort the file is still deleted, but nothing is encoded or reported.
        if(!this.aborted) {
            if (bitmap != null) {
                encoder.addFrame(bitmap);
                // Recycled as soon as addFrame returns, so the encoder must be done with the
                // bitmap by then.
                bitmap.recycle();
            }
            // For example, frame 75 of 150 gives 50.
            int progress = (frameIndex * 100 / this.maxFrames);
            this.callback.onProgress(progress);
        }
    }
    /**
     * 停止后执行
     */
    @Override
    public void onCancelled() {
        // File.delete removes a directory only when it is empty, so a gif folder that still holds
        // files is left in place.
        String gifFile = this.context.getCacheDir().getPath()+"/gif/";
        File filegif = new File(gifFile);
        if( filegif.exists()){
            filegif.delete();
        }
    }

    /**
     * 记录开始后是否已超过2秒
     * @return
     */
    public boolean isStartDelayElapsed(){
        // Strictly more than 2000 ms since doInBackground recorded startTime. The value is 0
        // before that, so this returns true until the task starts.
        long diff = (System.currentTimeMillis()- startTime);
        return diff > 2000;
    }
}
