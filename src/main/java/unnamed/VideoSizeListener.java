/*
 * For every non-fill change with non-zero sides, requests layout. In fit_width mode it first
 * rescales to the video's aspect ratio.
 */
package unnamed;

import android.media.MediaPlayer;

/**
 * Resizes the video view when the video's dimensions change.
 */
public class VideoSizeListener
implements MediaPlayer.OnVideoSizeChangedListener {
    public final VideoManager owner;

    @Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if(!"fill".equals(owner.scaleMode) && width != 0 && height != 0){
            if("fit_width".equals(owner.scaleMode)){
                // scaler = baseSize * height / width, so base 960 with a 1920x1080 video gives
                // 540.
                owner.scaler.setValue(owner.baseSize.value * height / width);
            }
            owner.requestLayout();

        }
    }

    public VideoSizeListener(VideoManager owner){
        this.owner = owner;
    }
}
