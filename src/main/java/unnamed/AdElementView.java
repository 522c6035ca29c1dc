/*
 * An element that can be switched on or off and can draw an image before the base element draws.
 * While it is off, touches are not dispatched and isClickable reports false. It also builds file
 * paths under the engine's resource directory and exposes a scale, a URL and a show count as
 * stored.
 */
package unnamed;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.io.File;

public class AdElementView extends ElementView {
    public String adFileName;
    public BitmapSource image;
    public boolean enabled;

    public float needScale;
    public String resourceFile;
    public String adUrl;
    public int showAdCount;

    public AdElementView(ViewEngine viewEngine) {
        super(viewEngine);
        needScale = 1;
        adUrl = null;
        adFileName = null;
		enabled = true;
		showAdCount =1;
    }

    /**
     * Only "true", "false" or "toggle" change the flag; any other string, including null, leaves
     * it as it is.
     */
    public void setEnabled(String v) {
        if ("true".equals(v)) {
            enabled = true;
        } else if ("false".equals(v)) {
            enabled = false;
        } else if ("toggle".equals(v)) {
            enabled = !enabled;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While disabled the event is reported as not handled and never reaches the base class.
        if (!enabled) return false;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void draw(Canvas cv) {
        // The image goes at the canvas origin first, so whatever super.draw paints lands on top of
        // it.
        if (image != null && image.getBitmap() != null) {
            cv.drawBitmap(image.getBitmap(), 0, 0, null);
        }
        super.draw(cv);
    }

    public String getAdResourceName() {
        if (adFileName != null) {
            // The separator is always inserted here, unlike getResourcePath.
            return engine.resourceDir + File.separator + adFileName;
        } else {
            return null;
        }
    }

    public String getAdUrl() {
        return adUrl;
    }

    public float getNeedScale() {
        return needScale;
    }

    public String getResourcePath() {

        // A separator is added only when resourceDir lacks one, so both "/res" and "/res/" with
        // resourceFile "a.png" give "/res/a.png".
        return (engine.resourceDir.endsWith(File.separator) ? engine.resourceDir : engine.resourceDir + File.separator) + resourceFile;
    }

    public int getShowAdCount() {
        return showAdCount;
    }

    @Override
    public boolean isClickable() {
        return enabled;
    }
}
