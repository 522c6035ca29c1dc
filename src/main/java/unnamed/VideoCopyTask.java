/*
 * Copies a video into the app's private files directory under lockscreenvideo, naming the copy by
 * the hex hash FileCopyUtil.sha256Hex computes over the source. The copy's path is then passed to
 * VideoManager.notifyFileReady. An existing file with that name is reused without copying;
 * otherwise every entry already in the directory is deleted before the copy. The listener must be
 * a NotifierListenerWrapper, since its notifier is what gets notified.
 */
package unnamed;

import android.util.Log;

import java.io.File;

public class VideoCopyTask implements Runnable {
    public final VideoManager manager;
    public final String path;
    public final VideoManager.VideoManagerListener listener;

    @Override
    public void run() {
        // Start time for the copy-duration log line.
        long startTime = System.currentTimeMillis();
        // A null, empty or missing source returns without notifying the listener.
        if (this.path == null || "".equals(this.path)) {
            return;
        }
        File sourceFile = new File(this.path);
        if (!sourceFile.exists()) {
            return;
        }
        try {
            String targetDirPath = this.manager.getContext().getFilesDir().getPath() + File.separator + "lockscreenvideo";
            String fileHash = FileCopyUtil.sha256Hex(sourceFile);
            String targetFilePath = targetDirPath + File.separator + fileHash;
            File targetDir = new File(targetDirPath);
            File targetFile = new File(targetFilePath);
            Logger.getInstance().info("VideoTextureView", "FileName = " + fileHash);
            // Same content gives the same name, so an existing target means this video is already
            // in place and its path is reported at once.
            if (targetDir.exists()) {
                if (targetFile.exists()) {
                    if (this.listener != null) {
                        VideoManager.notifyFileReady(((NotifierListenerWrapper) this.listener).notifier, targetFilePath);
                    }
                    Logger.getInstance().info("VideoTextureView", "Same Video, Return.");
                    return;
                }
                // Other cached entries are removed before the new copy is written.
                if (targetDir.isDirectory()) {
                    File[] files = targetDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            FileUtil.deleteRecursively(file);
                        }
                    }
                }
            }
            // A false result neither notifies nor logs.
            if (FileCopyUtil.copyRecursively(sourceFile, targetDir, fileHash, true, false)) {
                if (this.listener != null) {
                    VideoManager.notifyFileReady(((NotifierListenerWrapper) this.listener).notifier, targetFilePath);
                }
                Logger.getInstance().info("VideoTextureView", "CopyMediaFile Usetime= " + (System.currentTimeMillis() - startTime) + "; FileName = " + fileHash);
            }
        } catch (Throwable e) {
            if (this.listener != null) {
                VideoManager.notifyFileReady(((NotifierListenerWrapper) this.listener).notifier, this.manager.fallbackPath);
            }
            Log.w("HWRender", Logger.getInstance().buildMessage("VideoTextureView", e.getMessage()));
        }
    }

    public VideoCopyTask(VideoManager videoManager, String path, VideoManager.VideoManagerListener videoManagerListener) {
        this.manager = videoManager;
        this.path = path;
        this.listener = videoManagerListener;
    }
}
