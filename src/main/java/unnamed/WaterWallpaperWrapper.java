package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads a wallpaper image from XML and also reports its full path to the engine host through
 * setWallpaperPath.
 */
public class WaterWallpaperWrapper extends WaterImage {
    @Override
    public boolean loadFromXml(XmlPullParser parser, String elementName) {
        // When the base parse fails, both setters below are still filled before false is returned.
        boolean hasSize = super.loadFromXml(parser, elementName);
        EngineManager manager;
        String fullPath;
        try {
            int width = engine.screenHeight;
            int height = engine.screenWidth;
            // One screen size is adjusted by a pixel: 480 by 853 is stored as 480 by 854.
            if (width == 480 && height == 853) {
                height++;
            }
            this.width.setValue(width);
            this.height.setValue(height);
            if (!hasSize) {
                return false;
            }
            String path = parser.getAttributeValue(null, "src");
            // An src beginning with '@' is replaced by the resolved src, but only when it is set.
            if (path != null && !path.isEmpty() && path.charAt(0) == '@' && src != null) {
                path = src;
            }
            // With no src, default_lock_wallpaper.jpg wins over background.jpg. If neither file
            // exists, the empty path still goes to onResult.
            if (TextUtils.isEmpty(path)) {
                File f2 = new File(engine.viewPath + "default_lock_wallpaper.jpg");
                if (f2.exists()) {
                    path = "default_lock_wallpaper.jpg";
                }
                else {
                    File f1 = new File(engine.viewPath + "background" + ".jpg");
                    if (f1.exists()) {
                        path = "background.jpg";
                    }
                }
            }
            onResult(path);

            manager = (EngineManager) this.engine.engineHost;
            StringBuilder b = new StringBuilder();
            b.append(engine.viewPath);
            b.append(path);
            fullPath = b.toString();
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("WaterWallpaper", e.getMessage()));
            return false;
        }
        // engineHost is expected to be an EngineManager; the first try block casts it, so another
        // host is logged and gives false.
        try {
            manager.setWallpaperPath(fullPath, -1.0f);
            return true;
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("WaterWallpaper", e.getMessage()));
            return false;
        }
    }

    public WaterWallpaperWrapper(ViewEngine engine) {
        super(engine);
    }
    @Override // unnamed.WaterImage
    public boolean loadSource() {
        try {
            // Returns true only when bindTexture and invalidate do not throw. Any exception gives
            // false without logging.
            this.bitmapSource = this.engine.bindTexture(this.path, this, 0, "");
            invalidate();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
