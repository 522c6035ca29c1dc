/*
 * Opening a player needs two things that arrive separately: a file path, from notifyFileReady or
 * playSound, and a surface, from onSurfaceTextureAvailable. Each arrival calls openPlayer, so
 * whichever comes last actually builds the MediaPlayer. The playing and paused flags are kept
 * apart. Playback starts only when playing is true and paused is false, whether at open time, in
 * play or in setPaused. Completion counts a play and clears playing. Destroying the texture
 * releases both player and surface, so a new texture opens the same path again.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a theme video on a TextureView with MediaPlayer. The source is first copied into the
 * app's files by VideoCopyTask, which hands the copy back through notifyFileReady.
 */
public class VideoManager extends TextureView implements TextureView.SurfaceTextureListener,
    MediaPlayer.OnCompletionListener {
    public static final String TAG = "VideoTextureView";

    public interface VideoManagerListener {
    }

    public String name;
    /** True once the first frame is on screen; the container draws its cover until then. */
    public boolean started = false;
    /**
     * Keeps the uncopied source; videoPath is only filled once the copy is ready.
     */
    public String fallbackPath;
    /** "fill" keeps the view size; "fit_width" derives the height from the video's aspect. */
    public String scaleMode = "fill";
    /**
     * When set, getHeightValue reports its value in place of the view's height.
     */
    public ExpressionEvaluator scaler;
    /**
     * When set, getWidthValue reports its value in place of the view's width.
     */
    public ExpressionEvaluator baseSize;
    /**
     * The file openPlayer opens; null until notifyFileReady or playSound sets it.
     */
    public String videoPath;
    /**
     * playing is the request to play; paused overrides it without clearing it, so unpausing
     * restarts only while playing is still requested.
     */
    public boolean playing = false;
    public boolean paused = false;
    public float volume = 1.0f;
    /**
     * Raised on every completion and read through getCurPlayCount; it is never reset here.
     */
    public int playCount = 0;
    public MediaPlayer player;
    /**
     * Wraps the view's texture; while null, openPlayer returns without building a player.
     */
    public Surface surface;

    public VideoManager(Context context, String name) {
        super(context);
        this.name = name;
        setSurfaceTextureListener(this);
    }

    public static void notifyFileReady(VideoManager manager, String path) {
        // The copy finishes on a pool thread, so the path and the player are set on the view's UI
        // thread instead.
        manager.post(() -> {
            manager.videoPath = path;
            manager.openPlayer();
        });
    }

    public void setVideoPath(String path) {
        fallbackPath = path;
        // The single-thread executor runs copies one after another in submission order.
        ThreadPools.getInstance().singleThreadExecutor
            .execute(new VideoCopyTask(this, path, new NotifierListenerWrapper(this)));
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            play();
        } else {
            stop();
        }
    }

    /** Opens the current file on the surface; starts it when playback was asked for. */
    public void openPlayer() {
        // Every open starts from a released player, so a repeated notify or playSound never leaves
        // an old player bound to the surface.
        releasePlayer();
        // A missing path or surface is not an error: the event still to come calls openPlayer
        // again.
        if (videoPath == null || surface == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(videoPath);
            player.setSurface(surface);
            player.setVolume(volume, volume);
            player.setOnCompletionListener(this);
            player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            // started turns true on the first rendered frame; returning false leaves the event
            // marked as not handled.
            player.setOnInfoListener((mp, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    started = true;
                }
                return false;
            });
            // prepare is synchronous and blocks the calling thread until the file is ready.
            player.prepare();
            if (playing && !paused) {
                player.start();
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable file or a prepare error, drops the half-built
            // player, so player is null and the next play tries to open again.
            Log.w("HWRender", Logger.getInstance().buildMessage(TAG, e.getMessage()));
            releasePlayer();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void play() {
        playing = true;
        // With no player yet, playing is already true, so openPlayer starts playback itself once
        // path and surface exist.
        if (player == null) {
            openPlayer();
        } else if (!paused) {
            // A paused player only records the request; setPaused(false) starts it later.
            player.start();
        }
    }

    public void stop() {
        playing = false;
        // Pause and rewind instead of release, so the next play restarts from 0 without reopening
        // the file.
        if (player != null) {
            player.pause();
            player.seekTo(0);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (player == null) {
            return;
        }
        // Unpausing starts playback only if playing is still requested.
        if (paused) {
            player.pause();
        } else if (playing) {
            player.start();
        }
    }

    public void setSound(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /** Plays the named video file from the start. */
    public void playSound(String path) {
        videoPath = path;
        // Set before the open so openPlayer starts the file at once unless paused; no copy is made
        // first.
        playing = true;
        openPlayer();
    }

    public String getName() {
        return name;
    }

    public int getCurPlayCount() {
        return playCount;
    }

    public float getXValue() {
        return getX();
    }

    public float getYValue() {
        return getY();
    }

    public float getWidthValue() {
        return baseSize != null ? baseSize.value : getWidth();
    }

    public float getHeightValue() {
        return scaler != null ? scaler.value : getHeight();
    }

    /** Playback position as a fraction of the duration, 0 without a player. */
    public float getCurProcess() {
        // A zero or negative duration yields 0 and avoids a division by zero.
        if (player == null || player.getDuration() <= 0) {
            return 0.0f;
        }
        // For example, position 1500 of a 6000 ms duration gives 0.25.
        return (float) player.getCurrentPosition() / player.getDuration();
    }

    /** An animation of the same name ended: the video ends with it. */
    public void onEnd(String name) {
        stop();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is kept, so a later play starts it again; clearing playing stops
        // setPaused(false) from restarting it.
        playCount++;
        playing = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Opening here covers a file that became ready before the view had a texture.
        surface = new Surface(texture);
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player renders into the surface, so it is released first.
        releasePlayer();
        surface.release();
        surface = null;
        // Returning true tells TextureView that nothing more renders into the texture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
