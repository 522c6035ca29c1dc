/*
 * Draws an integer as a row of digit images. loadFromXml derives ten file names from the src
 * attribute, binds one texture per digit and builds an expression for the number attribute.
 * Whenever that value is reported under the key "number", onValueChanged resizes the element to
 * the digits' total width and tallest height. draw paints the digits left to right with the
 * optional alpha paint set by onSetAlpha.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Required attributes for NumberImage: "src", "number"
 */
public class NumberImage extends ElementView {
    public String baseName;
    public String extension;
    public BitmapSource[] digitImages = new BitmapSource[10];
    public ExpressionEvaluator numberValue;
    public Paint paint = null;

    @Override
    public boolean loadFromXml(XmlPullParser parser, String ignored) {

        parseBaseAttributes(parser);

        try {
            String src = parser.getAttributeValue(null, "src");
            // "***_0.png" -> "***", ".png"
            int index = src.lastIndexOf('.');
            // Splitting src "num.png" at its last '.' gives "num" and ".png", so the digits load
            // from num_0.png through num_9.png. A src without '.', or a missing attribute, throws,
            // and loading returns false after logging.
            baseName = src.substring(0, index);
            extension = src.substring(index);

            String numberStr = parser.getAttributeValue(null, "number");
            numberValue = new ExpressionEvaluator(engine, "number", numberStr, 0.0F, null, false);

            for (int i = 0; i < digitImages.length; i++) {
                String filename = baseName + '_' + i + extension;
                // Slot i of digitImages holds the texture for digit i, which draw and
                // onValueChanged rely on when they map characters to images.
                digitImages[i] = engine.bindTexture(filename, this, textureFlags, textureGroup);
                bitmaps.add(digitImages[i].getBitmap());

            }

            // Make sure init value is set
            numberValue.listener = this;
            if (numberValue.listener != null) {
                // Reports the starting value once so the element has its size before the first
                // draw.
                numberValue.listener.onValueChanged(numberValue.name, numberValue.value);
            }

            return parseChildren(parser, ignored);
        } catch (RuntimeException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("ImageNumber", e.getMessage()));
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("ImageNumber", e.getMessage()));
        }

        return false;
    }

    @Override
    public void draw(Canvas canvas) {

        try{
            String strX = "";
            if (numberValue != null) {
                // The value is truncated toward zero before conversion, so 42.9 is drawn as "42".
                strX = strX + (int)numberValue.value;
            }
            int xOffset = 0;
            for (int i = 0; i < strX.length(); i++) {
                // Subtracting 0x30, the code of '0', turns each digit character into its index, so
                // '7' becomes 7.
                int number = strX.charAt(i) - 0x30;
                BitmapSource tex =  digitImages[number];
                Bitmap bitmap = tex.getBitmap();
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, xOffset, 0, paint);
                    // A digit whose bitmap is null is skipped without advancing x, so the digits
                    // after it shift left.
                    xOffset = xOffset+bitmap.getWidth();
                }

            }

        }catch (Exception e){
            Log.w("HWRender", Logger.getInstance().buildMessage("ImageNumber", e.getMessage()));
        }

    }

    @Override
    public void onValueChanged(final String key, float value) {
        if (key.equals("number")) {
            try {
                int w = 0;
                int h = 0;

                String strTmp = "";
                if (numberValue != null) {
                    strTmp = strTmp + (int)numberValue.value;
                }

                for (int i = 0; i < strTmp.length(); i++) {
                    int num = strTmp.charAt(i) - 0x30;
                    BitmapSource tex = digitImages[num];

                    // For "42", with images 20 and 18 wide and 30 and 32 tall, the element becomes
                    // 38 by 32.
                    w += tex.getWidth();

                    if (h < tex.getHeight()) {
                        h = tex.getHeight();
                    }
                }
                setSize(w, h);
            } catch (Exception e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("ImageNumber", e.getMessage()));
            }
        } else {
            super.onValueChanged(key, value);
        }
    }

    public NumberImage(ViewEngine viewEngine) {
        super(viewEngine);
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // On KitKat and earlier the alpha is not applied here and false is returned.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return false;
        }

        Logger.getInstance().info("ImageNumber", Util.newBuilder("ImageNumber Paint").append(paint).toString());

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        // Values are clamped to 0..255, so 300 becomes 255 and -5 becomes 0.
        if (alpha < 0) {
            alpha = 0;
        }

        if (alpha > 255) {
            alpha = 255;
        }

        Logger.getInstance().info("ImageNumber", "ImageNumber Alpha" + alpha);
        paint.setAlpha(alpha);

        return true;
    }
}
