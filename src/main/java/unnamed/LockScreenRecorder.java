/*
 * Wraps a lock-screen rendering framework and records its unlock view to video, GIF or both.
 * create checks a theme directory, builds the FrameworkWrapper, registers a screen receiver and
 * loads the framework. createUnlockView then places the framework's view in the container.
 * startRecord resets the session fields and hands the JSON request to a RecordTask on a background
 * executor. The recording tasks run as AsyncTasks on pools from ThreadPools. stopRecord, the
 * restart methods and the stop methods coordinate through the shared recordType, the recorder
 * fields and the videoStopped/gifStopped flags. start() tears everything down and clears context,
 * so no other method that needs the framework or context works after it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

    /**
     * Uses context, frameworkWrapper, container, handler, screenReceiver, paused, stopped, intent,
     * pendingTask and resourceDir from BaseWrapper; most methods return 0 for success or a numeric
     * error code.
     */
    public class LockScreenRecorder extends BaseWrapper {
        /**
         * Name of the cache subdirectory that startRecordToVideo writes its .mp4 files into.
         */
        private static final String VIDEO = "video";
        public int state = 0;
        public byte[] primaryBuffer = null;
        public byte[] secondaryBuffer = null;
        /**
         * Static, so every instance shares one value; each constructor call overwrites it with the
         * real display size, and every VideoEncoderTask receives it.
         */
        public static int screenHeight;
        public static int screenWidth;
        /**
         * Holder returned by createUnlockView; its view is the container that startRecordToVideo
         * and startRecordToGif capture, and start() sets it back to null.
         */
        public UnlockView.ViewHolder unlockView;
        /**
         * Each executor belongs to one task; after shutdownNow it rejects new work, which is why
         * every restart creates a fresh pool before launching a replacement task.
         */
        public ExecutorService gifExecutor;
        public ExecutorService videoExecutor;
        public GifRecorder gifRecorder;
        public VideoEncoderTask videoRecorder;
        /**
         * Set by startRecord; stopRecord refuses any stop that comes within 2000 ms of this time.
         */
        public long recordStartTime = 0;
        public long recordStopTime = 0;
        /**
         * startRecord resets both flags to false; each stop call sets its flag to true, so a later
         * stop on an idle recorder is reported as a repeated stop instead of "no recording".
         */
        public boolean videoStopped = false;
        public boolean gifStopped = false;
        /**
         * Passed as the first argument of every VideoEncoderTask, so it is false only for the
         * first video task of this instance; each launch sets it to true afterwards.
         */
        public boolean videoRecording = false;
        /**
         * Request type read by startRecord: "1" video, "2" GIF, "3" both, as dispatched in
         * stopRecord; the stop and restart methods also read it.
         */
        public String recordType;
        public RecordListener callback;
        public int videoProgress = 0;
        public int gifProgress = 0;
        public int videoStartResult = 0;
        public int gifStartResult = 0;
        /**
         * Written by checkVideoParams and checkGifParams and reset to 0 by startRecord before each
         * session.
         */
        public Double videoScale = 0.0;
        public int videoFps = 0;
        public Double gifScale = 0.0;
        public int gifFps = 0;
        /**
         * startRecord returns this value right after queuing RecordTask, without waiting for that
         * task.
         */
        public int resultCode = 0;
        /**
         * Rebuilt on every startRecordToVideo call; a replacement task created by
         * restartVideoRecord writes to the most recent value.
         */
        public String videoPath = "";
        /**
         * Field initializers run after super(context) returns, so the inherited context is already
         * set when this path is built.
         */
        public String videoDir = context.getCacheDir().getPath() + File.separator + VIDEO;

        public LockScreenRecorder(Context context) {
            super(context);
            Log.i("LockScreenWrapper", "noShow LockScreenWrapper construct");
            Logger.getInstance().info("LockScreenWrapper", "LockScreenWrapper");
            // displayMetrics can report a size smaller than the panel, because system decorations
            // are left out; getRealSize, called below through reflection, gives the full size.
            WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();//屏幕尺寸

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            try {
                Point sizeRaw = new Point();
                Method method = Display.class.getMethod("getRealSize",
                    new Class[] {Point.class});
                // On success the reflected call overwrites the metrics values; on any failure the
                // catch keeps the DisplayMetrics width and height.
                method.invoke(display, new Object[] {sizeRaw});
                widthPixels = sizeRaw.x;
                heightPixels = sizeRaw.y;
            } catch (Throwable e) {
                Log.w("HWRender", Logger.getInstance()
                    .buildMessage("LockScreenWrapper", e.getMessage()));
            }
            // Both static fields are written once per construction, whichever branch supplied the
            // values.
            screenWidth = widthPixels;
            screenHeight = heightPixels;
        }

        /**
         * Stops both recorders from outside: shuts each executor down at once, interrupting its
         * threads, and cancels each AsyncTask with interruption. The fields are left non-null, so
         * later start calls take the restart paths.
         */
        public static void release(LockScreenRecorder lockScreenRecorder) {
            if (lockScreenRecorder.videoExecutor != null) {
                lockScreenRecorder.videoExecutor.shutdownNow();
            }
            AsyncTask videoTask = lockScreenRecorder.videoRecorder;
            if (videoTask != null) {
                videoTask.cancel(true);
            }
            ExecutorService executorService = lockScreenRecorder.gifExecutor;
            if (executorService != null) {
                executorService.shutdownNow();
            }
            AsyncTask gifTask = lockScreenRecorder.gifRecorder;
            if (gifTask != null) {
                gifTask.cancel(true);
            }
        }

        /**
         * Returns 0 and leaves videoScale and videoFps set, or reports the same error code to
         * callback and returns it. Scale errors give 10070001; fps errors give 10070002.
         */
        public final int checkVideoParams(JSONObject params, RecordListener callback) {
            JSONObject videoObj;
            try {
                // A missing or non-object "video" entry fails before any field is touched.
                videoObj = params.getJSONObject("video");
            } catch (JSONException e) {
                Log.w("HWRender", Logger.getInstance()
                    .buildMessage("LockScreenWrapper", e.getMessage()));
                callback.onRecordFailure(10070001, "视频压缩参数类型异常");
                return 10070001;
            }

            try {
                videoScale = Double.parseDouble(videoObj.getString("videoScale"));
                // Counts the characters after the first '.' in the Double's string form, allowing
                // at most one decimal. For example "0.75" gives 4 - (1 + 1) = 2 and is rejected,
                // while "0.8" gives 3 - 2 = 1 and is accepted.
                if (("" + videoScale).length() - (("" + videoScale).indexOf(".") + 1) > 1) {
                    Logger.getInstance().info("LockScreenWrapper", "视频 的压缩参数异常");
                    callback.onRecordFailure(10070001, "视频压缩参数类型异常");
                    return 10070001;
                }
                // Accepted range is 0.5 to 1.0 inclusive; together with the one-decimal rule this
                // leaves 0.5, 0.6, 0.7, 0.8, 0.9 and 1.0.
                if (videoScale > 1.0D || videoScale < 0.5D) {
                    Logger.getInstance().info("LockScreenWrapper", "视频 的压缩参数异常");
                    callback.onRecordFailure(10070001, "视频压缩参数类型异常");
                    return 10070001;
                }
                // The odd steps are raised to the next even one, so the effective scale is always
                // 0.6, 0.8 or 1.0. For example 0.7 becomes 0.8, while 0.6 stays unchanged.
                if (ThemeUtils.approxEquals(videoScale, 0.5D)) {
                    videoScale = 0.6D;
                } else if (ThemeUtils.approxEquals(videoScale, 0.7D)) {
                    videoScale = 0.8D;
                } else if (ThemeUtils.approxEquals(videoScale, 0.9D)) {
                    videoScale = 1.0D;
                }
            } catch (Exception e) {
                Logger.getInstance().info("LockScreenWrapper", "视频压缩参数异常");
                callback.onRecordFailure(10070001, "视频压缩参数类型异常");
                return 10070001;
            }

            try {
                // Frame rate must lie in 5..20 inclusive. For example 25 or an unparsable value
                // both end in 10070002, but videoFps still keeps whatever parse produced.
                videoFps = Integer.parseInt(videoObj.getString("videoFps"));
                if (videoFps <= 20 && videoFps >= 5) {
                    return 0;
                }
                Logger.getInstance().info("LockScreenWrapper", "视频帧率参数异常");
                callback.onRecordFailure(10070002, "视频帧率参数异常");
                return 10070002;
            } catch (Exception e) {
                Logger.getInstance().info("LockScreenWrapper", "视频Exception帧率参数异常");
                callback.onRecordFailure(10070002, "视频帧率参数异常");
                return 10070002;
            }
        }

        //实例化控制锁屏页的一个viewHolder，具备锁屏数据
        public UnlockView.ViewHolder createUnlockView(boolean isNeedView) {
            // Both callers reach this method, so through prepareUnlockView the wallpaper copy is
            // attempted twice.
            Log.i("HWRender",
                Logger.getInstance().buildMessage("LockScreenWrapper", "create unlock view."));
            // The copy result is only logged; view creation goes on whether or not the wallpaper
            // was replaced.
            if (copyLockWallpaper()) {
                Log.i("HWRender", Logger.getInstance()
                    .buildMessage("LockScreenWrapper", "copy lock wallpaper ok!"));
            }
            Logger.getInstance().info("LockScreenWrapper", "load");
            // frameworkWrapper is null before create, and after start(); in that case the holder
            // (null, 35) is returned, using the same code create gives for a rejected theme path.
            if (frameworkWrapper != null) {
                Message message = Message.obtain();
                // Synchronous dispatch; the framework's return value is used directly as the view
                // holder, with isNeedView passed as the message object.
                message.what = 6;
                message.arg1 = 1;
                message.arg2 = 0;
                message.obj = Boolean.valueOf(isNeedView);
                unlockView = (UnlockView.ViewHolder) frameworkWrapper.dispatchMessage(message);
                if (unlockView == null) {
                    // A null reply gives an empty holder and leaves stopped unchanged.
                    unlockView = new UnlockView.ViewHolder();
                } else {
                    // The framework's view is moved into the container, and the holder then points
                    // at the container. If either is null the holder's view becomes null, and the
                    // record start methods return 0 without recording anything.
                    View view = null;
                    if (unlockView.view != null) {
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(unlockView.view, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            view = container;
                        }
                    }
                    unlockView.view = view;
                    // Set only when the framework returned a holder.
                    stopped = true;
                }
                return unlockView;
            }
            return new UnlockView.ViewHolder(null, 35);
        }

        /**
         * Replaces the default lock wallpaper with the unlock wallpaper when both files exist.
         * Equal aspect ratios are copied byte for byte; otherwise the source is center-cropped to
         * the destination's ratio and re-encoded as JPEG. Returns true only when the destination
         * was fully written. The paths are relative, so Java resolves them against the process
         * working directory.
         */
        public final boolean copyLockWallpaper() {
            boolean copyResult = false;
            File lockWallpaperFile = new File("data/skin/wallpaper/unlock_wallpaper_0.jpg");
            if (lockWallpaperFile.exists() && lockWallpaperFile.isFile()) {
                File localLockWallpaper = new File("data/skin/unlock/lockscreen/default_lock_wallpaper.jpg");
                if (localLockWallpaper.exists() && localLockWallpaper.isFile()) {
                    // Despite the variable name, these options describe the source unlock
                    // wallpaper; inJustDecodeBounds fills outWidth/outHeight without allocating
                    // pixels.
                    BitmapFactory.Options localLockWallpaperOptions = new BitmapFactory.Options();
                    localLockWallpaperOptions.inJustDecodeBounds = true;
                    BitmapFactory
                        .decodeFile("data/skin/wallpaper/unlock_wallpaper_0.jpg",
                            localLockWallpaperOptions);
                    BitmapFactory.Options defaultLockWallpaperOptions = new BitmapFactory.Options();
                    defaultLockWallpaperOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(
                        "data/skin/unlock/lockscreen/default_lock_wallpaper.jpg",
                        defaultLockWallpaperOptions);
                    // Ratios are height divided by width: oldRatio belongs to the destination
                    // file, ratio to the source.
                    float oldRatio = (float) defaultLockWallpaperOptions.outHeight / defaultLockWallpaperOptions.outWidth;
                    float ratio = (float) localLockWallpaperOptions.outHeight / localLockWallpaperOptions.outWidth;
                    // Ratios within 1e-4 count as equal and take the plain file copy path.
                    if (Math.abs(oldRatio - ratio) < 1.0E-4f) {
                        // same aspect ratio: copy the source file over the destination as it is
                        boolean targetReady = false;
                        try {
                            // The old destination must first be deleted, then recreated through
                            // FileUtil.ensureFile; if delete returns false, targetReady stays
                            // false and nothing is copied.
                            if (!localLockWallpaper.exists() || localLockWallpaper.delete()) {
                                FileUtil.ensureFile(localLockWallpaper);
                                targetReady = true;
                            }
                        } catch (Exception e) {
                            Log.w("HWRender", Logger.getInstance()
                                .buildMessage("FileUtil", e.getMessage()));
                        }
                        if (targetReady) {
                            FileChannel inChannel = null;
                            FileChannel outChannel = null;
                            try {
                                inChannel = new FileInputStream(lockWallpaperFile).getChannel();
                                outChannel = new FileOutputStream(localLockWallpaper).getChannel();
                                // transferTo may move fewer bytes than asked, so success needs the
                                // full size in a single call; force(true) then pushes content and
                                // metadata to storage.
                                if (inChannel.transferTo(0L, inChannel.size(), outChannel) == inChannel.size()) {
                                    outChannel.force(true);
                                    copyResult = true;
                                }
                            } catch (Exception e) {
                                Log.w("HWRender", Logger.getInstance()
                                    .buildMessage("FileUtil", e.getMessage()));
                            } finally {
                                // Each channel is closed in its own try, so a failure closing one
                                // still lets the other close.
                                if (inChannel != null) {
                                    try {
                                        inChannel.close();
                                    } catch (IOException e) {
                                        Log.w("HWRender", Logger.getInstance()
                                            .buildMessage("FileUtil", e.getMessage()));
                                    }
                                }
                                if (outChannel != null) {
                                    try {
                                        outChannel.close();
                                    } catch (IOException e) {
                                        Log.w("HWRender", Logger.getInstance()
                                            .buildMessage("FileUtil", e.getMessage()));
                                    }
                                }
                            }
                        }
                        if (!copyResult) {
                            Log.i("HWRender", Logger.getInstance()
                                .buildMessage("LockScreenWrapper", "copy file failed!"));
                        }
                        return copyResult;
                    }
                    Rect srcRect = new Rect();
                    Rect dataRect = new Rect();
                    // The same options are reused with bounds-only decoding turned off, so this
                    // call decodes the full pixels while outWidth/outHeight still hold the source
                    // size.
                    localLockWallpaperOptions.inJustDecodeBounds = false;
                    Bitmap srcBitmap = BitmapFactory
                        .decodeFile("data/skin/wallpaper/unlock_wallpaper_0.jpg",
                            localLockWallpaperOptions);
                    if (srcBitmap != null) {
                        try {
                            // A taller destination ratio means the source is too wide, so equal
                            // borders are cut from left and right. For example a 1080x1920 source
                            // with a 1080x2340 destination gives realSrcWidth 1920 / 2.1667 ≈
                            // 886.15 and border (1080 - 886.15) / 2 + 0.5 → 97. srcRect becomes
                            // (97, 0, 983, 1920) and the output is 886x1920.
                            if (oldRatio > ratio) {
                                float realSrcWidth = localLockWallpaperOptions.outHeight / oldRatio;
                                int border = (int) (((localLockWallpaperOptions.outWidth - realSrcWidth) / 2.0f)
                                    + 0.5f);
                                srcRect.set(border, 0, localLockWallpaperOptions.outWidth - border,
                                    localLockWallpaperOptions.outHeight);
                                dataRect.set(0, 0, (int) (realSrcWidth + 0.5f),
                                    localLockWallpaperOptions.outHeight);
                            } else {
                                // Otherwise the source is too tall, so top and bottom are cut. For
                                // example a 1080x2340 source with a 1080x1920 destination gives
                                // realSrcHeight 1080 × 1.7778 ≈ 1920 and border (2340 - 1920) / 2
                                // + 0.5 → 210. srcRect becomes (0, 210, 1080, 2130) and the output
                                // is 1080x1920.
                                float realSrcHeight = localLockWallpaperOptions.outWidth * oldRatio;
                                int border = (int) (((localLockWallpaperOptions.outHeight - realSrcHeight) / 2.0f)
                                    + 0.5f);
                                srcRect.set(0, border, localLockWallpaperOptions.outWidth,
                                    localLockWallpaperOptions.outHeight - border);
                                dataRect.set(0, 0, localLockWallpaperOptions.outWidth,
                                    (int) (realSrcHeight + 0.5f));
                            }
                            // The output keeps the source's resolution along the uncut axis rather
                            // than the destination's pixel size; cropBitmapToFile recycles
                            // srcBitmap itself.
                            return cropBitmapToFile(srcBitmap, srcRect, localLockWallpaper,
                                dataRect);
                        } catch (Throwable e) {
                            Log.w("HWRender", Logger.getInstance().buildMessage(
                                "LockScreenWrapper", "copy wallpaper file failed! " + e.getMessage()));
                            return false;
                        } finally {
                            try {
                                // Runs on both the return and the failure path; any error here is
                                // only logged.
                                srcBitmap.recycle();
                            } catch (Throwable e2) {
                                Log.w("HWRender", Logger.getInstance()
                                    .buildMessage("LockScreenWrapper", e2.getMessage()));
                            }
                        }
                    }
                    // Reached when decoding the full source bitmap returned null.
                    Log.i("HWRender", Logger.getInstance()
                        .buildMessage("LockScreenWrapper", "load src bitmap failed!"));
                    return false;
                }
                // Only reached when the source exists but the destination does not; nothing is
                // created in that case.
                Log.i("HWRender", Logger.getInstance().buildMessage("LockScreenWrapper",
                    "lock wallpaper dst file is not exists!"));
                return false;
            }
            Log.i("HWRender", Logger.getInstance()
                .buildMessage("LockScreenWrapper", "lock wallpaper src file is not exists!"));
            return false;
        }

        /**
         * Copies the wallpaper, then builds the holder without requesting a view, since isNeedView
         * is false.
         */
        public UnlockView.ViewHolder prepareUnlockView() {
            Log.i("HWRender", Logger.getInstance()
                .buildMessage("LockScreenWrapper", "create unlock view."));
            if (copyLockWallpaper()) {
                Log.i("HWRender", Logger.getInstance()
                    .buildMessage("LockScreenWrapper", "copy lock wallpaper ok!"));
            }
            return createUnlockView(false);
        }
        
        public boolean isRecording() {
            // Reports true while either the GIF task or the video task is still running.
            if (gifRecorder != null && gifRecorder.running) {
                return true;
            }
            return videoRecorder != null && videoRecorder.isRunning();
        }

        //执行正常的播放
        public boolean play() {
            // Sends message 4 through the asynchronous dispatch and returns whether the dispatch
            // was accepted; without a framework it returns false.
            Logger.getInstance().info("LockScreenWrapper", "play");
            boolean played;
            if (frameworkWrapper != null) {
                Logger.getInstance().info("BaseWrapper", "Method play.");
                Message message = Message.obtain();
                message.what = 4;
                played = frameworkWrapper.dispatchMessageAsync(message);
            } else {
                played = false;
            }
            return played;
        }

        //恢复动画
        public boolean resumeAnimation() {
            // Same pattern as play with message 20.
            Logger.getInstance().info("LockScreenWrapper", "resumeAnimation");
            boolean resumed;
            if (frameworkWrapper != null) {
                Logger.getInstance().info("BaseWrapper", "Method resumeAnimation.");
                Message message = Message.obtain();
                message.what = 20;
                resumed = frameworkWrapper.dispatchMessageAsync(message);
            } else {
                resumed = false;
            }
            return resumed;
        }

        /*停止录制视频或GIF*/
        public Map<String, Object> stopRecord() {
            Logger.getInstance().info("LockScreenWrapper", "stopRecord");
            Map<String, Object> stopRecordResultMap = new HashMap();
            recordStopTime = System.currentTimeMillis(); //结束录制的时间
            // The short-session check comes first, so the recorders keep running. For example a
            // stop 1500 ms after startRecord returns 10070012. If startRecord was never called,
            // recordStartTime is 0 and the check passes.
            if ((recordStopTime - recordStartTime) < 2 * 1000) {   //录制时间过短
                stopRecordResultMap.put("code", 10070012);
                stopRecordResultMap.put("msg", "录制时间过短");
                return stopRecordResultMap;
            }
            try {
                if (TextUtils.isEmpty(recordType)) {
                    stopRecordResultMap.put("code", 10070011);
                    stopRecordResultMap.put("msg", "暂无正在录制的GIF或者视频进程");
                    return stopRecordResultMap;
                } else if ("1".equals(recordType)) {
                    return stopRecordToVideo();
                } else if ("2".equals(recordType)) {
                    return stopRecordToGif();
                } else if ("3".equals(recordType)) {
                    // Type "3" stops video first, then GIF, and merges both codes into
                    // stopRecordResultMap.
                    return mergeStopResults(stopRecordToVideo(), stopRecordToGif(),
                        stopRecordResultMap);
                }
            } catch (Exception e) {
                Log.e("HWRender", Logger.getInstance()
                    .buildMessage("LockScreenWrapper", e.getMessage()));
            }
            stopRecordResultMap.put("code", 10060006);
            stopRecordResultMap.put("msg", "停止录制视频GIF异常");
            return stopRecordResultMap;
        }

        /*结束录制GIF*/
        public Map<String, Object> stopRecordToGif() {
            // Checks in order: no recorder (10070010, flag untouched), already encoding (repeat),
            // not running (repeat, success or none), running (request stop). Every branch except
            // the first sets gifStopped.
            Logger.getInstance().info("LockScreenWrapper", "stopRecordToGif");
            Map<String, Object> stopRecordGifResultMap = new HashMap();
            //1.判断是不是正在录制GIF
            if (gifRecorder == null) {
                stopRecordGifResultMap.put("code", 10070010);
                stopRecordGifResultMap.put("msg", "暂无正在录制的GIF进程");
            } else if (gifRecorder.encoding) {
                stopRecordGifResultMap.put("code", 10070007);
                stopRecordGifResultMap.put("msg", "重复调用结束录制GIF");
                gifStopped = true;
            } else if (!gifRecorder.running) {
                // A second stop after the task has ended reports a repeated call instead of "no
                // recording".
                if (gifStopped) {
                    stopRecordGifResultMap.put("code", 10070007);
                    stopRecordGifResultMap.put("msg", "重复调用结束录制GIF");
                    gifStopped = true;
                } else {
                    boolean isNeeExit = false;
                    if ("3".equals(recordType)) {
                        if ("3".equals(recordType) && videoRecorder != null
                            && videoRecorder.isRunning()) {
                            isNeeExit = true;
                        }
                        // In a combined session, a GIF task that has ended and is ready while
                        // video is still running counts as a successful stop.
                        if (isNeeExit && gifRecorder.ready) {
                            stopRecordGifResultMap.put("code", 0);
                            stopRecordGifResultMap.put("msg", "成功");
                            gifStopped = true;
                            return stopRecordGifResultMap;
                        }
                    }
                    stopRecordGifResultMap.put("code", 10070010);
                    stopRecordGifResultMap.put("msg", "暂无正在录制的GIF进程");
                    gifStopped = true;
                }
            } else {
                try {
                    // stopTime is recorded only while fewer than maxFrames frames were taken; the
                    // encoding flag is set in both cases.
                    if (gifRecorder.frameIndex < gifRecorder.maxFrames) {
                        gifRecorder.stopTime = System.currentTimeMillis();
                    }
                    gifRecorder.encoding = true;
                    stopRecordGifResultMap.put("code", 0);
                    stopRecordGifResultMap.put("msg", "成功");
                    gifStopped = true;
                } catch (Exception e) {
                    stopRecordGifResultMap.put("code", 10060004);
                    stopRecordGifResultMap.put("msg", "停止录制GIF异常");
                    gifStopped = true;
                }
            }
            return stopRecordGifResultMap;
        }

        public Map<String, Object> stopRecordToVideo() {
            Logger.getInstance().info("LockScreenWrapper", "stopRecordToVideo");
            // Follows the same order as stopRecordToGif: no task (10070009), encoder already
            // stopping (repeat), task not running (repeat, success or none), running (request
            // stop).
            Map<String, Object> stopVideoResultMap = new HashMap();
            VideoEncoder encoder;
            //1.判断是不是正在录制视频
            if (videoRecorder == null) {
                stopVideoResultMap.put("code", 10070009);
                stopVideoResultMap.put("msg", "暂无正在录制的视频进程");
            } else if (videoRecorder.encoder != null && videoRecorder.encoder.stopping) {
                stopVideoResultMap.put("code", 10070006);
                stopVideoResultMap.put("msg", "重复调用结束录制视频");
                videoStopped = true;
            } else if (!videoRecorder.isRunning()) {
                if (videoStopped) {
                    stopVideoResultMap.put("code", 10070006);
                    stopVideoResultMap.put("msg", "重复调用结束录制视频");
                    videoStopped = true;
                } else {
                    boolean isNeeExit = false;
                    if ("3".equals(recordType)) {
                        if ("3".equals(recordType) && gifRecorder != null
                            && gifRecorder.running) {
                            isNeeExit = true;
                        }
                        // In a combined session, a video task that has ended and is finished while
                        // the GIF task still runs counts as a successful stop.
                        if (isNeeExit && videoRecorder.isFinished()) {
                            stopVideoResultMap.put("code", 0);
                            stopVideoResultMap.put("msg", "成功");
                            videoStopped = true;
                            return stopVideoResultMap;
                        }
                    }
                    stopVideoResultMap.put("code", 10070009);
                    stopVideoResultMap.put("msg", "暂无正在录制的视频进程");
                    videoStopped = true;
                }
            } else {
                try {
                    encoder = videoRecorder.encoder;
                    if (encoder != null) {
                        // stopTimeMillis is set to the stop time only while fewer than
                        // maxFrames frames have been taken. The stop is reported as successful
                        // even when the running task has no encoder yet.
                        if (encoder.frameCount < encoder.maxFrames) {
                            encoder.stopTimeMillis = System.currentTimeMillis();
                        }
                        encoder.stopping = true;
                    }
                    stopVideoResultMap.put("code", 0);
                    stopVideoResultMap.put("msg", "成功");
                    videoStopped = true;
                } catch (Exception e) {
                    Log.w("HWRender", Logger.getInstance()
                        .buildMessage("LockScreenWrapper", e.getMessage()));
                    stopVideoResultMap.put("code", 10060002);
                    stopVideoResultMap.put("msg", "停止录制视频异常");
                    videoStopped = true;
                }
            }
            return stopVideoResultMap;
        }


        // 已有GIF录制任务时，按其状态决定拒绝或重新启动任务
        public final int restartGifRecord(Double gifScale, int gifFps, RecordCallback callback, View source) {
            if (gifRecorder.running) {
                // A running task that is ready, or already encoding, is left alone and 10070013 is
                // returned.
                if (gifRecorder.ready) {
                    return 10070013;
                } else {
                    // In a combined session, a running video task that is also finished blocks the
                    // GIF restart.
                    if ("3".equals(recordType) && videoRecorder.isRunning() && videoRecorder
                        .isFinished()) {
                        return 10070013;
                    }
                    if (gifRecorder.encoding) {
                        return 10070013;
                    } else {
                        // A running task is replaced only when it started more than 2 s ago. Otherwise 0
                        // is returned and the existing task keeps running untouched.
                        if (gifRecorder.isStartDelayElapsed()) {
                            // aborted is set before shutdown so the old task can tell that it was
                            // replaced.
                            gifRecorder.aborted = true;
                            // The old pool is shut down before the task is cancelled; a shut-down
                            // pool rejects new tasks, so the replacement gets a fresh pool.
                            gifExecutor.shutdownNow();  //立即停止所有正在执行的任务，并返回等待执行任务的列表。
                            gifRecorder.cancel(true);
                            // If cancel did not take effect, no new task is launched, yet 0 is
                            // still returned.
                            if (gifRecorder.isCancelled()) {
                                gifExecutor = ThreadPools.getInstance().newImageGifPool();
                                GifRecorder newRecorder = new GifRecorder(source, gifScale,
                                    gifFps, context, callback, gifExecutor);
                                gifRecorder = newRecorder;
                                newRecorder
                                    .executeOnExecutor(gifExecutor, new Void[0]);
                            }
                        }
                        return 0;
                    }
                }
            } else {
                if ("3".equals(recordType) && videoRecorder.isRunning() && videoRecorder
                    .isFinished()) {
                    return 10070013;
                }
                // A task that is not running is always replaced unless the combined-session check
                // above returned first.
                gifExecutor.shutdownNow();
                gifRecorder.cancel(true);
                if (gifRecorder.isCancelled()) {
                    gifExecutor = ThreadPools.getInstance().newImageGifPool();
                    GifRecorder newRecorder = new GifRecorder(source, gifScale, gifFps,
                        context, callback, gifExecutor);
                    gifRecorder = newRecorder;
                    newRecorder.executeOnExecutor(gifExecutor, new Void[0]);
                }
                return 0;
            }
        }

        /**
         * Mirrors checkVideoParams for the "gif" object: scale errors give 10070003, fps errors
         * 10070004. Values are stored in gifScale and gifFps.
         */
        public final int checkGifParams(JSONObject params, RecordListener callback) {
            JSONObject gifObj;
            try {
                gifObj = params.getJSONObject("gif");
            } catch (JSONException e) {
                Log.w("HWRender", Logger.getInstance()
                    .buildMessage("LockScreenWrapper", e.getMessage()));
                callback.onRecordFailure(10070003, "GIF压缩参数类型异常");
                return 10070003;
            }

            try {
                gifScale = Double.parseDouble(gifObj.getString("gifScale"));
                // Same one-decimal rule as for video. For example "0.25" is rejected and "0.3" is
                // accepted.
                if (("" + gifScale).length() - (("" + gifScale).indexOf(".") + 1) > 1) {
                    Logger.getInstance().info("LockScreenWrapper", "gif 的压缩参数异常");
                    callback.onRecordFailure(10070003, "GIF压缩参数类型异常");
                    return 10070003;
                }
                // Accepted scale is 0.1 to 0.5 inclusive, with no remapping afterwards.
                if (gifScale > 0.5d || gifScale < 0.1d) {
                    Logger.getInstance().info("LockScreenWrapper", "gif 的压缩参数异常");
                    callback.onRecordFailure(10070003, "GIF压缩参数类型异常");
                    return 10070003;
                }
            } catch (Exception e) {
                Logger.getInstance().info("LockScreenWrapper", "gif Exception 的压缩参数异常");
                callback.onRecordFailure(10070003, "GIF压缩参数类型异常");
                return 10070003;
            }

            try {
                gifFps = Integer.parseInt(gifObj.getString("gifFps"));
                // Frame rate must lie in 10..20 inclusive, a narrower lower bound than video's 5.
                if (gifFps <= 20 && gifFps >= 10) {
                    return 0;
                }
                Logger.getInstance().info("LockScreenWrapper", "gif帧率参数异常");
                callback.onRecordFailure(10070004, "GIF帧率参数异常");
                return 10070004;
            } catch (Exception e) {
                Logger.getInstance().info("LockScreenWrapper", "gif Exception 帧率参数异常");
                callback.onRecordFailure(10070004, "GIF帧率参数异常");
                return 10070004;
            }
        }

        /**
         * 将Bitmap 裁切并写入指定的文件中
         */
        public static boolean cropBitmapToFile(Bitmap bitmap, Rect rect, File file, Rect rect2) {
            Bitmap bitmap2 = null;
            FileOutputStream fileOutputStream = null;
            try {
                bitmap2 = Bitmap
                    .createBitmap(rect2.width(), rect2.height(), Bitmap.Config.ARGB_8888);
                // A null Paint draws with default settings; rect2 starts at 0,0, so the whole new
                // bitmap is filled.
                new Canvas(bitmap2).drawBitmap(bitmap, rect, rect2, null);
                // The source is recycled as soon as it is drawn, so callers must not use it after
                // this call.
                bitmap.recycle();
                // Both delete and createNewFile must return true; a file that does not exist makes
                // delete return false, so nothing is written.
                if (file.delete() && file.createNewFile()) {
                    fileOutputStream = new FileOutputStream(file);
                    boolean compressSuccess = bitmap2
                        .compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    bitmap2.recycle();
                    // Nulling the reference keeps the cleanup paths below from recycling the same
                    // bitmap again.
                    bitmap2 = null;
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    if (!compressSuccess) {
                        Log.i("HWRender", Logger.getInstance().buildMessage("LockScreenWrapper",
                            "bitmap compress to file faied!"));
                    }
                    return compressSuccess;
                }
                // Reached when the file could not be replaced; only the new bitmap needs releasing
                // here.
                try {
                    if (bitmap2 != null) {
                        bitmap2.recycle();
                    }
                } catch (Throwable th) {
                    Log.e("HWRender", Logger.getInstance().buildMessage("LockScreenWrapper",
                        Util.newBuilder("Throwable:").append(th.getMessage()).toString()));
                }
                return false;
            } catch (Throwable e) {
                try {
                    Logger.getInstance().info(null, "Exception" + e.getMessage());
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Throwable th3) {
                            Log.e("HWRender", Logger.getInstance().buildMessage("LockScreenWrapper",
                                Util.newBuilder("Throwable:").append(th3.getMessage()).toString()));
                        }
                    }
                    try {
                        if (bitmap2 != null) {
                            bitmap2.recycle();
                        }
                    } catch (Throwable th32) {
                        Log.e("HWRender", Logger.getInstance().buildMessage("LockScreenWrapper",
                            Util.newBuilder("Throwable:").append(th32.getMessage()).toString()));
                    }
                }
                return false;
            }
        }

        /*开始录制视频或GIF*/
        public int startRecord(JSONObject mData, RecordListener callback) {
            Logger.getInstance().info("LockScreenWrapper", "startRecord");
            this.callback = callback;
            videoProgress = 0;
            gifProgress = 0;
            videoStartResult = 0;
            gifStartResult = 0;
            videoScale = 0.0;
            videoFps = 0;
            gifScale = 0.0;
            gifFps = 0;
            gifStopped = false;
            videoStopped = false;
            // The start time is taken before validation, so even a rejected request restarts the
            // 2-second window that stopRecord checks.
            recordStartTime = System.currentTimeMillis();
            try {
                recordType = mData.getString("recordType");
                // Only emptiness is checked here; values other than "1", "2" or "3" pass and are
                // left to RecordTask.
                if (TextUtils.isEmpty(recordType)) {
                    Logger.getInstance()
                        .info("LockScreenWrapper", "recordType = json.getString(\"recordType\")");
                    callback.onRecordFailure(10070005, "录制类型参数异常");
                    return 10070005;
                }
            } catch (Exception e) {
                Logger.getInstance().info("LockScreenWrapper", "recordType = JSONException");
                callback.onRecordFailure(10070005, "录制类型参数异常");
                return 10070005;
            }

            try {
                // The task runs on ThreadPools' singleThreadExecutor; a failure to queue it is
                // reported as 10060005.
                ThreadPools.getInstance().singleThreadExecutor
                    .execute(new RecordTask(this, mData, callback));
                return resultCode;
            } catch (Exception e) {
                Logger.getInstance().info("LockScreenWrapper", e.getMessage());
                callback.onRecordFailure(10060005, "开始录制视频GIF异常");
                return 10060005;
            }
        }

        /**
         * Returns true when path begins with the canonical external storage root or the canonical
         * app files directory. Callers pass a canonical path, so ".." and symbolic links are
         * resolved before the prefix test.
         */
        public final boolean isPathSecure(String path) {
            String secureDir1 = "";
            String secureDir2 = "";
            try {
                secureDir1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .getCanonicalPath();
                secureDir2 = new File(context.getFilesDir().getAbsolutePath()).getCanonicalPath();
            } catch (IOException e) {
                Logger.getInstance().error(null, e.getMessage());
            }
            return path.startsWith(secureDir1) || path.startsWith(secureDir2);
        }

        /**
         * 开始录制视频
         */
        public int startRecordToVideo(Double videoScale, int videoFps, RecordCallback videoCallback) {
            Logger.getInstance().info("LockScreenWrapper", "startRecordToVideo");
            // The path is cleared first, so an exception before it is rebuilt leaves videoPath
            // empty.
            videoPath = "";
            try {
                File videoPathFiler = new File(videoDir);
                // mkdir creates only the last level; the cache directory above it already exists.
                if (!videoPathFiler.exists()) {
                    videoPathFiler.mkdir();
                    Logger.getInstance()
                        .info("LockScreenWrapper", "videoDir" + videoPathFiler.exists());
                }
                // The file name is the current time in milliseconds. For example a start at
                // 1700000000000 writes 1700000000000.mp4 in videoDir.
                String videoName = System.currentTimeMillis() + ".mp4";
                videoPath = videoDir + "/" + videoName;
                // A null unlockView throws here, which the catch turns into 10060001; a null view
                // returns 0 without starting a task.
                View v = unlockView.view;
                if (v != null) {
                    if (videoRecorder == null) {
                        ExecutorService newImageGifPool = ThreadPools.getInstance().newImageGifPool();
                        videoExecutor = newImageGifPool;
                        // Arguments are the reuse flag, captured view, screen size, scale, fps,
                        // output path, a constant 0, context, callback and the task's own pool.
                        VideoEncoderTask videoEncoderTask = new VideoEncoderTask(videoRecording, v, screenWidth, screenHeight, videoScale, videoFps, videoPath, 0, context, videoCallback, newImageGifPool);
                        videoRecorder = videoEncoderTask;
                        videoEncoderTask.executeOnExecutor(videoExecutor, new Void[0]);
                        videoRecording = true;
                        return 0;
                    }
                    // An existing task is handled by restartVideoRecord, which reuses the
                    // videoPath just built.
                    return restartVideoRecord(videoScale, videoFps, videoCallback, v);
                }
                return 0;
            } catch (Exception e) {
                Log.w("HWRender", Logger.getInstance()
                    .buildMessage("LockScreenWrapper", e.getMessage()));
                return 10060001;
            }

        }

        /**
         * Returns 0 when the framework loaded, 22323 when every load attempt failed, and 35 when
         * the theme path is rejected. frameworkWrapper stays set even after a load failure.
         */
        public int create(String pkgName) {
            Log.i("HWRender", Logger.getInstance().buildMessage("LockScreenWrapper", "create"));

            // a bare file name without any path separator is not accepted as a theme path
            if (pkgName == null || pkgName.matches(
                "[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$")) {
                Log.w("HWRender", Logger.getInstance()
                    .buildMessage("LockScreenWrapper", "themePath is null or don't match the rules"));
                return 35;
            }
            try {
                File themeDir = new File(pkgName);
                // The canonical form must lie under external storage or the app files directory,
                // and it must be an existing directory; any exception also gives 35.
                if (!isPathSecure(themeDir.getCanonicalPath())) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("LockScreenWrapper", "file is not secure"));
                    return 35;
                }
                if (!themeDir.isDirectory() || !themeDir.exists()) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("LockScreenWrapper", "file is not dir or file not exist"));
                    return 35;
                }
            } catch (Exception e) {
                Log.e("HWRender", Logger.getInstance().buildMessage("LockScreenWrapper",
                    Util.newBuilder("LockScreenWrapper Exception : ").append(e.getMessage()).toString()));
                return 35;
            }
            // Config.provider is static, so the most recent successful create decides which skin
            // directory is resolved for every user of Config.
            Config.provider = new SkinDirectoryResolver(pkgName);
            Log.i("LockScreenWrapper", "noShow LockScreenWrapper create");
            Log.i("HWRender", Logger.getInstance().buildMessage("BaseWrapper", "create"));
            frameworkWrapper = new FrameworkWrapper();
            frameworkWrapper.context = context;
            frameworkWrapper.delegate = new LockscreenService();
            frameworkWrapper.resourceDir = resourceDir;
            try {
                // The receiver listens for USER_PRESENT and SCREEN_OFF; a registration failure is
                // only logged, and start() unregisters it.
                screenReceiver = new ScreenReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.USER_PRESENT");
                filter.addAction("android.intent.action.SCREEN_OFF");
                context.registerReceiver(screenReceiver, filter);
            } catch (Throwable e) {
                Log.e("HWRender", Logger.getInstance().buildMessage("BaseWrapper", e.getMessage()));
            }
            int iRet = 0;
            try {
                // The handler is bound to the main looper, so framework callbacks sent to it run
                // on the UI thread; if creation throws, handler may stay null and is passed on as
                // is.
                container = new WrapperFrameLayout(this, context);
                handler = new WrapperHandler(this, Looper.getMainLooper());
                paused = true;
                stopped = false;
            } catch (Exception e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("BaseWrapper", e.getMessage()));
            }
            FrameworkWrapper wrapper = frameworkWrapper;
            if (wrapper != null) {
                Handler callbackHandler = handler;
                LockscreenService loader = wrapper.delegate;
                boolean loaded;
                // Three load attempts, each turning an exception into false: initService with mode
                // 6 and true, then handleInit with 6, then handleInit with 0. The first success
                // ends the sequence.
                if (loader != null) {
                    // try the preferred load mode first, then fall back to the plainer ones
                    try {
                        Context loaderContext = wrapper.context;
                        loader.resourceDir = wrapper.resourceDir;
                        loaded = loader.initService(loaderContext, callbackHandler, 6, true);
                    } catch (Exception e) {
                        Log.e("HWRender", Logger.getInstance().buildMessage("FrameworkWrapper", e.getMessage()));
                        loaded = false;
                    }
                    if (!loaded) {
                        try {
                            loaded = wrapper.delegate.handleInit(wrapper.context, callbackHandler, 6);
                        } catch (Exception e) {
                            Log.e("HWRender", Logger.getInstance().buildMessage("FrameworkWrapper", e.getMessage()));
                            loaded = false;
                        }
                    }
                    if (!loaded) {
                        try {
                            loaded = wrapper.delegate.handleInit(wrapper.context, callbackHandler, 0);
                        } catch (Exception e) {
                            Log.e("HWRender", Logger.getInstance().buildMessage("FrameworkWrapper", e.getMessage()));
                            loaded = false;
                        }
                    }
                } else {
                    loaded = false;
                }
                // 22323 is returned only when every attempt failed.
                if (!loaded) {
                    iRet = 22323;
                }
            }
            return iRet;

        }

        /**
         * Only called when videoRecorder is non-null. Returns 10070013 when the current task must
         * not be disturbed; otherwise it keeps or replaces the task and returns 0.
         */
        public final int restartVideoRecord(Double videoScale, int videoFps, RecordCallback videoCallback,
                                       View source) {
            if (videoRecorder.isRunning()) {
                int resultCode=0;
                // A running task that has already finished is never replaced.
                if (videoRecorder.isFinished()) {
                    return 10070013;
                } else {
                    if ("3".equals(recordType)) {
                        // In a combined session, a running and ready GIF task blocks the video
                        // restart.
                        if (gifRecorder.running && gifRecorder.ready) {
                            return 10070013;
                        }
                    }
                    if ((videoRecorder.encoder!=null&&videoRecorder.encoder.stopping)) {
                        return 10070013;
                    }
                    // A running task is replaced only when its encoder reports a stall; otherwise
                    // it keeps running and 0 is returned.
                    if (videoRecorder.encoder!=null&&videoRecorder.encoder.isStalled()) {
                        if(videoRecorder.encoder!=null){
                            // stopRequested is set before the pool is shut down, so the encoder
                            // sees the request while its thread is being interrupted.
                            videoRecorder.encoder.stopRequested = true;
                        }
                        videoExecutor.shutdownNow();
                        videoRecorder.cancel(true);
                        // A replacement starts only when cancel took effect; it writes to the
                        // current videoPath.
                        if (videoRecorder.isCancelled()) {
                            ExecutorService newImageGifPool = ThreadPools.getInstance().newImageGifPool();
                            videoExecutor = newImageGifPool;
                            VideoEncoderTask videoEncoderTask = new VideoEncoderTask(videoRecording, source, screenWidth, screenHeight, videoScale, videoFps, videoPath, 0, context, videoCallback, newImageGifPool);
                            videoRecorder = videoEncoderTask;
                            videoEncoderTask.executeOnExecutor(videoExecutor, new Void[0]);
                        }
                    }
                    videoRecording = true;
                    return resultCode;
                }
            }
            // From here the task is not running; a ready GIF in a combined session blocks the
            // restart.
            if ("3".equals(recordType) && gifRecorder != null && gifRecorder.running
                && gifRecorder.ready){
                return 10070013;
            }
            videoExecutor.shutdownNow();
            videoRecorder.cancel(true);
            // For an AsyncTask that has already completed, cancel has no effect and isCancelled
            // stays false; such a task is kept without starting a new recording when its encoder
            // reports encoderSupported.
            if (!videoRecorder.isCancelled()) {
                VideoEncoder encoder = videoRecorder.encoder;
                if (encoder != null ? encoder.encoderSupported : false) {
                    videoRecording = true;
                    return 0;
                }
            }
            // In every other case, including a null encoder, a fresh pool and task replace the old
            // one.
            ExecutorService newImageGifPool = ThreadPools.getInstance().newImageGifPool();
            videoExecutor = newImageGifPool;
            VideoEncoderTask videoEncoderTask = new VideoEncoderTask(videoRecording, source, screenWidth, screenHeight, videoScale, videoFps, videoPath, 0, context, videoCallback, newImageGifPool);
            videoRecorder = videoEncoderTask;
            videoEncoderTask.executeOnExecutor(videoExecutor, new Void[0]);
            videoRecording = true;
            return 0;
        }


        @Override
        public boolean start() {
            Log.i("HWRender", Logger.getInstance().buildMessage("LockScreenWrapper", "destroy"));
            // gifExecutor and videoExecutor are set together with their recorders, so a non-null
            // recorder has a non-null pool here.
            if (gifRecorder != null) {
                gifExecutor.shutdownNow();
                gifRecorder.cancel(true);
            }
            if (videoRecorder != null) {
                videoExecutor.shutdownNow();
                videoRecorder.cancel(true);
            }
            unlockView = null;
            if (frameworkWrapper != null) {
                try {
                    paused = false;
                    stopped = false;
                    Message message = Message.obtain();
                    message.what = 104;
                    // Message 104 is sent before teardown; only an Intent reply is kept.
                    Object retObj = frameworkWrapper.dispatchMessage(message);
                    // A returned Intent is started below, before context is dropped, so the
                    // receiver is unregistered in either case.
                    if (retObj instanceof Intent) {
                        this.intent = (Intent) retObj;
                    }
                    try {
                        context.unregisterReceiver(screenReceiver);
                        screenReceiver = null;
                    } catch (Throwable th) {
                        Log.e("HWRender", Logger.getInstance().buildMessage("BaseWrapper", th.getMessage()));
                    }
                    message = Message.obtain();
                    message.what = 2;
                    // The reply to message 2 becomes the return value; the framework is still
                    // alive at this point, because destroy comes later.
                    Object obj = frameworkWrapper.dispatchMessage(message);
                    pendingTask = null;
                    container.removeAllViews();
                    container = null;
                    // Pending handler messages with codes 1, 2, 3 and 202 are dropped before the
                    // handler reference is cleared.
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    handler.removeMessages(3);
                    handler.removeMessages(202);
                    handler = null;

                    frameworkWrapper.destroy();
                    frameworkWrapper = null;

                    if (intent != null) {
                        // ThemeUtils.resolveIntent converts the stored intent before the activity
                        // is started with the still-valid context.
                        context.startActivity(ThemeUtils.resolveIntent(intent));
                    }
                    context = null;
                    if (obj != null) {
                        ((Boolean) obj).booleanValue();
                    }
                    // A reply that is not a Boolean throws a ClassCastException, which the catch
                    // below turns into false.
                    return obj != null && ((Boolean) obj).booleanValue();
                } catch (Exception e) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("BaseWrapper", e.getMessage()));
                }
                return false;
            }
            return true;

        }

        /*开始录制GIF*/
        public int startRecordToGif(Double gifScale, int gifFps, RecordCallback gifCallback) {
            Logger.getInstance().info("LockScreenWrapper", "startRecordToGif");
            try {
                View v = unlockView.view;
                if (v != null) {
                    if (gifRecorder == null) {
                        ExecutorService newImageGifPool = ThreadPools.getInstance().newImageGifPool();
                        gifExecutor = newImageGifPool;
                        // The new recorder gets the captured view, scale, fps, context, callback
                        // and its own pool.
                        GifRecorder newRecorder = new GifRecorder(v, gifScale, gifFps, context, gifCallback, newImageGifPool);
                        gifRecorder = newRecorder;
                        newRecorder.executeOnExecutor(gifExecutor, new Void[0]);
                        return 0;
                    }
                    return restartGifRecord(gifScale, gifFps, gifCallback, v);
                }
                return 0;
            } catch (Exception e) {
                Log.w("HWRender", Logger.getInstance()
                    .buildMessage("LockScreenWrapper", e.getMessage()));
                return 10060003;
            }

        }

        /**
         * Combines the two stop results into mapResult, which stopRecord supplies. Rules are
         * checked in order: both 0 gives 0; either repeat code gives 10070008; either "none" code
         * gives 10070011; anything else gives 10060006. For example video 0 with GIF 10070010
         * gives 10070011, while video 10070006 with GIF 10070010 gives 10070008.
         */
        public final Map<String, Object> mergeStopResults(Map<String, Object> videoResult,
                                                     Map<String, Object> gifResult, Map<String, Object> mapResult) {
            // Both stop methods store "code" as a boxed int, so the cast unboxes an Integer.
            int videoCode = (int) videoResult.get("code");
            int gifCode = (int) gifResult.get("code");
            if (videoCode == 0 && gifCode == 0) {
                mapResult.put("code", 0);
                mapResult.put("msg", "成功");
            } else if (videoCode == 10070006
                || gifCode == 10070007) {
                mapResult.put("code", 10070008);
                mapResult.put("msg", "重复调用结束录制GIF和视频");
            } else if (videoCode == 10070009
                || gifCode == 10070010) {
                mapResult.put("code", 10070011);
                mapResult.put("msg", "暂无正在录制的GIF或者视频进程");
            } else {
                mapResult.put("code", 10060006);
                mapResult.put("msg", "停止录制视频GIF异常");
            }
            return mapResult;
        }

        /**
         * Plain holder with public fields and no behavior.
         */
        public static class PathInfo {
            public String filePath;
            public String fileName;
        }

        /**
         * Plain holder with public fields and no behavior.
         */
        public static class RecordConfig {
            public String name;
            public String value;
            public int count;
        }

        /**
         * Sends event and obj as a KeyValuePair in message 200 through synchronous dispatch. The
         * field is copied to a local before the check, and the call does nothing once the
         * framework is gone.
         */
        public void postEvent(String event, Object obj) {
            FrameworkWrapper wrapper = frameworkWrapper;
            if (wrapper != null) {
                Message message = Message.obtain();
                message.what = 200;
                message.obj = new KeyValuePair(event, obj);
                wrapper.dispatchMessage(message);
            }
        }
    }
