/*
 * Loads a lock wallpaper element from layout XML. After the base image attributes load, it picks a
 * wallpaper file from the view directory, sizes the element to the screen, reports the chosen name
 * through onResult and passes the full path to the engine manager. getTrueWallpaper chooses among
 * files named default_lock_wallpaper_<w>_<h>.jpg and falls back to default_lock_wallpaper.jpg when
 * none are listed.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;

import org.xmlpull.v1.XmlPullParser;

public class LockWallpaper extends ImageLayerView {

    public LockWallpaper(ViewEngine viewEngine) {
        super(viewEngine);
    }

    @Override
    public boolean loadFromXml(XmlPullParser parser, String ignored) {
        boolean bLoadOk = super.loadFromXml(parser, ignored);

        if (bLoadOk) {
            ActivityRef host;
            String wallpaperPath;
            try {
                // An exception anywhere up to the path assignment is logged and returns false. A
                // missing chosen file also returns false, before anything is sized.
                String wallpaper = getTrueWallpaper();
                Log.i("HWRender", Logger.getInstance().buildMessage("Wallpaper", "Wallpaper file=" + wallpaper));
                File wallpaperFile = new File(engine.viewPath + wallpaper);
                if (!wallpaperFile.exists()) {
                    Log.i("HWRender", Logger.getInstance().buildMessage("Wallpaper", "Wallpaper file not exists"));
                    return false;
                }
                BitmapFactory.Options mOptions = new BitmapFactory.Options();
                mOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(engine.viewPath + wallpaper, mOptions);
                // The element takes the full screen size whatever the image's own bounds are.
                width.setValue(engine.screenWidth);
                height.setValue(engine.screenHeight);
                if (height.value == 853f) {
                    height.setValue(854f);
                }
                onResult(wallpaper);
                host = engine.engineHost;
                wallpaperPath = engine.viewPath + wallpaper;
            } catch (Throwable th) {
                Log.w("HWRender", Logger.getInstance().buildMessage("Wallpaper", th.getMessage()));
                return false;
            }
            // A failing setWallpaperPath does not return at once: it turns the result false after
            // onResult has already run.
            EngineManager engineManager = (EngineManager) host;
            try {
                engineManager.setWallpaperPath(wallpaperPath, -1f);
            } catch (Throwable th) {
                Log.w("HWRender", Logger.getInstance().buildMessage("Wallpaper", th.getMessage()));
                bLoadOk = false;
            }
        }

        return bLoadOk;
    }

    @Override
    public boolean loadSource() {
        boolean result;
        try {
            // An exception while binding the texture makes loadSource return false without
            // invalidating.
            bitmapSource = engine.bindTexture(path, this, 0, "");
            invalidate();
            result = true;
        } catch (Exception ignored) {
            result = false;
        }
        return result;
    }

    /**
     * Picks the wallpaper file whose width/height ratio, taken from its name, is closest to the screen's.
     */
    private String getTrueWallpaper() {
        File[] matched = new File(engine.viewPath).listFiles(new WallpaperFileFilter());
        String targetBmp = "default_lock_wallpaper.jpg";
        // listFiles returns null for a missing or unreadable directory, and that case returns the
        // default name just as an empty match does.
        if (matched != null && matched.length != 0) {
            float targetAspectRatio = 1.7777778f;
            float screenAspectRatio = (float) engine.screenHeight / (float) engine.screenWidth;
            float delta = screenAspectRatio > targetAspectRatio ? screenAspectRatio - targetAspectRatio : targetAspectRatio - screenAspectRatio;

            for (File file : matched) {
                try {
                    // For default_lock_wallpaper_1080_1920.jpg the prefix and suffix are removed,
                    // leaving "1080_1920", which splits into width 1080 and height 1920, a ratio
                    // of 0.5625.
                    String[] wh = file.getName().replace("default_lock_wallpaper_", "").replace(".jpg", "").split("_");
                    float width = Float.parseFloat(wh[0]);
                    float height = Float.parseFloat(wh[1]);
                    targetAspectRatio = width / height;
                    float tAspectRatio = screenAspectRatio > targetAspectRatio ? screenAspectRatio - targetAspectRatio : targetAspectRatio - screenAspectRatio;

                    // Because the comparison is <=, a tie goes to the file that comes later in
                    // listing order. A name that does not split into two numbers throws, is logged
                    // and is skipped.
                    if (tAspectRatio <= delta) {
                        delta = tAspectRatio;
                        targetBmp = file.getName();
                    }
                } catch (RuntimeException e) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("Wallpaper", e.getMessage()));
                } catch (Exception e) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("Wallpaper", e.getMessage()));
                }
            }

            return targetBmp;
        } else {
            return targetBmp;
        }
    }

    private static class WallpaperFileFilter implements FileFilter {
        private WallpaperFileFilter() {
        }

        @Override
        public boolean accept(File file) {
            String fname = file.getName();
            // Accepts the sized variants and excludes the plain default name, which
            // getTrueWallpaper keeps as its fallback.
            return fname.startsWith("default_lock_wallpaper") && !fname.equals("default_lock_wallpaper.jpg");
        }
    }
}
