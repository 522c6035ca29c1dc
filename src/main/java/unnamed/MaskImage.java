/*
 * Masks an owning image layer with a second bitmap. loadFromXml reads the mask source, blend mode
 * and alignment and binds the mask texture. When the engine has a bitmap loader, it also creates
 * an offscreen bitmap the size of the owner. Each drawMask call redraws that bitmap, first with
 * the owner's image and then with the mask drawn over it in the configured transfer mode, and
 * getMaskedBitmap hands out the result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class MaskImage extends ElementView {

    public ImageLayerView owner;
    public BitmapSource maskSource;
    public String maskSrc;
    public Paint maskPaint;
    public int maskAlign;
    public Canvas maskCanvas;
    public Bitmap maskBitmap;
    public BitmapSource maskLayer;

    @Override
    public boolean loadFromXml(XmlPullParser parser, String ignored) {
        parseBaseAttributes(parser);

        maskSrc = parser.getAttributeValue(null, "src");
        String xfermode = parser.getAttributeValue(null, "xfermode");
        // A missing or empty xfermode attribute falls back to hybridMode; when neither is set,
        // XferModeParser.parse receives null.
        if (xfermode==null||xfermode.isEmpty()){
            xfermode = parser.getAttributeValue(null, "hybridMode");
        }
        String maskAlignStr = parser.getAttributeValue(null, "align");
        // Only the exact value "absolute" selects alignment 1; any other or missing value gives 0.
        if (null != maskAlignStr && "absolute".equals(maskAlignStr)) {
            maskAlign = 1;
        } else {
            maskAlign = 0;
        }

        boolean loaded = false;
        try {
            maskSource = engine.bindTexture(maskSrc, owner, 0, "");
            // When either dimension is unset, the element takes the mask texture's size.
            if ((width.value == 0.0F) || (height.value == 0.0F)) {
                setSize(maskSource.getWidth(), maskSource.getHeight());
            }
            loaded = true;
        } catch (RuntimeException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Mask", e.getMessage()));
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("Mask", e.getMessage()));
        }

        // A failed bind ends loading here, so maskPaint and maskLayer stay unset.
        if (!loaded) {
            return false;
        }

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);

        maskPaint.setXfermode(XferModeParser.parse(xfermode));

        // The offscreen layer has the owner's size and is only available when a bitmap loader is attached
        ActivityRef host = engine.engineHost;
        int layerWidth = (int) owner.width.value;
        int layerHeight = (int) owner.height.value;
        ViewBitmapLoader loader = ((EngineManager) host).viewLoader;
        maskLayer = loader != null
                ? ((EngineBitmapManager) loader).createBitmap(layerWidth, layerHeight, Bitmap.Config.ARGB_8888)
                : null;

        return true;
    }

    public void drawMask() {
        if (maskLayer == null) {
            return;
        }

        Bitmap sBmp = maskLayer.getBitmap();
        if (sBmp == null){
            return;
        }

        // A new canvas is made only when the layer returns a different bitmap, and each new bitmap
        // is added to bitmaps.
        if (sBmp != maskBitmap) {
            maskBitmap = sBmp;
            bitmaps.add(maskBitmap);
            maskCanvas = new Canvas(maskBitmap);
        }

        // Clearing to fully transparent stops the previous frame's pixels from showing through.
        maskBitmap.eraseColor(0);

        // The layer is merged back by restoreToCount at the end, so the mask's transfer mode
        // combines only with the owner pixels drawn inside the layer.
        int saveCount = maskCanvas.saveLayer(0, 0, engine.screenWidth, engine.screenHeight, null, Canvas.ALL_SAVE_FLAG);
        Bitmap sSrcBmp = owner.getBitmap();
        if (sSrcBmp != null) {
            maskCanvas.drawBitmap(sSrcBmp, null, owner.bounds, null);
        }
        maskCanvas.save();

        if (maskAlign == 1) {
            // Absolute alignment subtracts the owner's translation, so the owner's offset does not
            // move the mask.
            maskCanvas.translate(((float) x.value - owner.getTranslationX()),
                                 ((float) y.value - owner.getTranslationY()));
        } else {
            maskCanvas.translate(((float) x.value), ((float) y.value));
        }

        maskCanvas.rotate(rotation.value,
                          (float) pivotX.value,
                          (float) pivotY.value);

        Bitmap sSrc = maskSource.getBitmap();
        if (sSrc != null) {
            maskCanvas.drawBitmap(sSrc, null, bounds, maskPaint);
        }
        maskCanvas.restore();

        maskCanvas.restoreToCount(saveCount);
    }

    public int getMaskAlign() {
        return maskAlign;
    }

    public Bitmap getMaskedBitmap() {
        return maskBitmap;
    }

    @Override
    public void onValueChanged(final String key, float value) {
        super.onValueChanged(key, value);

        // With absolute alignment any changed value repaints the owner; otherwise only width and
        // height changes do.
        if ((1 == maskAlign)
                || "width".equals(key)
                || "height".equals(key)) {
            owner.invalidate();
        }
    }

    public MaskImage(ViewEngine viewEngine, ImageLayerView lv) {
        super(viewEngine);
        this.owner = lv;
    }
}
