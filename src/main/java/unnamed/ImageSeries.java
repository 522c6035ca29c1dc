/*
 * Draws a piece of text as a row of images, one per character. loadFromXml splits src into a name
 * prefix and extension, reads mapList into character-to-suffix pairs, binds each image named
 * prefix_suffix.ext into imageMap, and creates the string expression (reported through onResult)
 * and the space expression (reported through onValueChanged). Both callbacks rerun updateSize,
 * which measures the row. draw lays out the same images left to right from x = 0 using the current
 * spacing. Characters with no bound image take no room and draw nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/*
  Element：ImageSeries
 */
public class ImageSeries extends ElementView implements StringExpression.ResultListener{
    /**
     * Raw mapList attribute text, kept after parsing.
     */
    public String mapList;
    /**
     * Single-character key to the file-name suffix of its image.
     */
    public HashMap<String,String> charMap = new HashMap<>();

    //容器：存放Image组图
    public HashMap<String,BitmapSource> imageMap = new HashMap<String, BitmapSource>();//存储bitmap
    /**
     * Gap added after each image; its change callback arrives under the name "space".
     */
    public ExpressionEvaluator spaceValue;//空间表达式

    public String namePrefix;
    public String fileExtension;
    /**
     * Latest string from the expression; null until onResult runs, which makes draw a no-op and
     * the size 0×0.
     */
    public String text;
    /**
     * Stays null until onSetAlpha creates it, so drawing before that uses the canvas default.
     */
    public Paint paint = null;

    public ImageSeries(ViewEngine engine) {
        super(engine);
    }

    /**
     * Spacing changes the row width, so "space" triggers a re-measure instead of the base
     * handling.
     */
    @Override
    public void onValueChanged(String name, float value) {
        if ("space".equals(name)) {
            updateSize();
        }else
            super.onValueChanged(name, value);
    }

    @Override
    public void onResult(String text) {
        this.text = text;
        updateSize();
    }

    /**
     * Any exception while parsing, for example a null src attribute, is logged and the method
     * returns false.
     */
    @Override
    public boolean loadFromXml(XmlPullParser xppResult,String strName) {
        parseBaseAttributes(xppResult);
        try {
            String src = xppResult.getAttributeValue(null, "src");
            // A src without '.' gives index -1, and the substring then throws. For example,
            // "digit.png" gives prefix "digit" and extension ".png".
            int index = src.lastIndexOf('.');
            this.namePrefix = src.substring(0, index);
            this.fileExtension = src.substring(index);
            //初始化String
            new StringExpression(this.engine, xppResult.getAttributeValue(null, "string"), this);
            this.mapList = xppResult.getAttributeValue(null, "mapList");
            //String的组图匹配
            parseMapList(this.mapList);
            for(Map.Entry<String,String> entry : this.charMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // For example, prefix "digit", value "7" and ".png" give "digit_7.png".
                String srcString = namePrefix + "_" + value + fileExtension;
                BitmapSource bitmapSource = this.engine.bindTexture(srcString, this,0,"");
                // Images that fail to bind are left out of imageMap, so their characters are
                // skipped at draw and measure time; bound ones are also added to the inherited
                // bitmaps list.
                if (bitmapSource != null) {
                    imageMap.put(key, bitmapSource);
                    bitmaps.add(bitmapSource.getBitmap());
                }
            }

            this.spaceValue = new ExpressionEvaluator(engine,"space",xppResult.getAttributeValue(null, "space"),0.0f, this, false);

            // Measures with whatever text the string expression has reported so far.
            updateSize();

            return parseChildren(xppResult,strName);
        } catch (RuntimeException re) {
            Log.w("HWRender", Logger.getInstance().buildMessage("ImageSeries", re.getMessage()));
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("ImageSeries", e.getMessage()));
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            if (this.text == null) {
                return ;
            }
            // Running x position of the next image.
            int drawBitmapWidth = 0;
            for(int j=0; j < this.text.length(); j++) {
                Bitmap bitmap = null;
                String str = String.valueOf(this.text.charAt(j));
                BitmapSource bitmapSource = null;
                if (this.imageMap.containsKey(str)) {
                    bitmapSource = this.imageMap.get(str);
                }
                if (bitmapSource != null)
                    bitmap = bitmapSource.getBitmap();
                if(bitmap != null) {
                    canvas.drawBitmap(bitmap, drawBitmapWidth, 0, paint);

                    if(spaceValue != null) {
                        // For example, images 20 wide with space 4 land at x 0, 24 and 48; the int
                        // cast truncates the running total at each step.
                        drawBitmapWidth = (int) (bitmap.getWidth() + spaceValue.value + drawBitmapWidth);
                    }else {
                        drawBitmapWidth += bitmap.getWidth();
                    }

                }
            }
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("ImageSeries", e.getMessage()));
        }

    }

    /**
     * Uses the same advance as draw, so the spacing is also added after the last image. For
     * example, two images 20 wide with space 4 give width 48. Height is the tallest mapped image.
     */
    public final void updateSize() {
        try {
            int width = 0;
            int height = 0;//TODO 是否有更好的计算高度的方式

            String tmpTxt = "";//默认只写个empty的字符串
            if (this.text != null) {
                tmpTxt = this.text;
            }
            for (int j = 0; j < tmpTxt.length(); j++) {
                String str = "";
                if (this.text != null) {
                    str = String.valueOf(this.text.charAt(j));
                }
                if (this.imageMap.containsKey(str)) {
                    BitmapSource bitmapSource = this.imageMap.get(str);
                    if(spaceValue != null) {
                        width = (int) (bitmapSource.getWidth() + spaceValue.value + width);
                    }else {
                        width += bitmapSource.getWidth();
                    }
                    if (height < bitmapSource.getHeight()) {
                        height = bitmapSource.getHeight();
                    }
                }
            }
            setSize(width, height);
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("ImageSeries", e.getMessage()));
        }
    }

    /**
     * 从mapList获取每个图像所表示的image标签
     */
    public final void parseMapList(String map) {
        // The first character of each comma-separated entry is the key and the rest is the suffix,
        // so "a1,b2" maps a→"1" and b→"2". Later duplicate keys overwrite earlier ones. An empty
        // entry or a null map throws, which loadFromXml catches.
        String[] mapArray = map.split(",");
        for(int i = 0; i < mapArray.length; i++) {
            String key = mapArray[i].substring(0,1);
            String value = mapArray[i].substring(1);
            charMap.put(key,value);
        }
        Logger.getInstance().info("ImageSeries", "parseMapList success.");
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // On API 19 or lower this returns false and leaves paint untouched.
        if(Build.VERSION.SDK_INT <=19){
            return false;
        }
        Logger.getInstance().info("ImageSeries","ImageSeries Paint"+paint);
        if(paint == null){
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        // Alpha is clamped to 0–255 before it is applied to the shared paint used by draw.
        if(alpha < 0 ){
            alpha = 0;
        }
        if(alpha > 255){
            alpha = 255;
        }
        Logger.getInstance().info("ImageSeries","ImageSeries Alpha"+alpha);
        paint.setAlpha(alpha);
        return true;
    }
}
