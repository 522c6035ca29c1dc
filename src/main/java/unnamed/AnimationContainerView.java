/*
 * Wraps a VideoManager player in a ViewGroup and passes playback, sound, name and geometry calls
 * straight to it. The container takes the player's measured size and lays the player over its
 * whole area. Until the player reports started, dispatchDraw paints a cover image from bitmapPath
 * over the children, decoding it once into cachedBitmap; release recycles that bitmap and
 * schedules a later task. player must be assigned before any of these calls, since each of them
 * except onBegin and onProgress dereferences it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.ViewGroup;

public class AnimationContainerView extends ViewGroup implements StateListener {
    public VideoManager player;

    public String bitmapPath;
    public Bitmap cachedBitmap;

    @Override
    public void onBegin(String name) {
    }

    @Override
    public void onProgress(String name) {
    }

    protected AnimationContainerView(Context context) {
        super(context);
    }

    public void setSound(float volume) {
        player.setSound(volume);
    }

    public void playSound(String name) {
        player.playSound(name);
    }

    public void setPaused(boolean paused) {
        player.setPaused(paused);
    }

    public String getName() {
        return player.getName();
    }

    /**
     * Only a bitmap that is not already recycled is recycled, and the field is cleared, so a draw
     * before playback starts decodes the cover again. The InvalidateTask is posted 200 ms later,
     * and only when the view has a handler, which it lacks while detached.
     */
    public void release() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        Handler handler = getHandler();
        if (handler != null) {
            handler.postDelayed(new InvalidateTask(this), 200);
        }
    }

    public void setVideoPath(String path) {
        player.setVideoPath(path);
    }

    public void setPlaying(boolean playing) {
        player.setPlaying(playing);
    }

    public void stop() {
        player.stop();
    }

    public void play() {
        player.play();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        player.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(player.getMeasuredWidth(), player.getMeasuredHeight());
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        player.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Show the cover bitmap until the player has started rendering
        if (!player.started && bitmapPath != null) {
            if (cachedBitmap == null) {
                // If decoding returns null the field stays null, so decoding is tried again on the
                // next draw.
                cachedBitmap = ViewEngine.decodeBitmap(bitmapPath);
            }
            if (cachedBitmap != null) {
                canvas.drawBitmap(cachedBitmap, null,
                        new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), null);
            }
        }
    }

    public int getCurPlayCount() {
        return player.getCurPlayCount();
    }

    public float getXValue() {
        return player.getXValue();
    }

    public float getYValue() {
        return player.getYValue();
    }

    public float getWidthValue() {
        return player.getWidthValue();
    }

    public float getHeightValue() {
        return player.getHeightValue();
    }

    public float getCurProcess() {
        return player.getCurProcess();
    }

    @Override
    public void onEnd(String name) {
        player.onEnd(name);
    }
}
