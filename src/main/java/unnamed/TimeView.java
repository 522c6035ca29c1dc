/*
 * Draws the time as five bitmap glyphs, two hour digits, a dot and two minute digits, read from
 * the hour24 and minute variables. loadFromXml binds the glyph images from a base file name and
 * registers for both variables. Each change reruns computeSize, which sizes the element from glyph
 * widths, spacing and the tallest digit. draw lays the glyphs out left to right through a Paint
 * whose alpha onSetAlpha sets.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class TimeView extends ElementView implements ValueChangeListener {
	public BitmapSource[] digits;
	public String baseName, extension;
	public ExpressionEvaluator space;
	public Paint paint = null;

	@Override
	public boolean loadFromXml(XmlPullParser parser, String includeNames) {
		parseBaseAttributes(parser);
		try {
			String src = parser.getAttributeValue(null, "src");
			// Glyph names come from src: for time.png the names run from time_0.png to time_9.png,
			// plus time_dot.png. A src with no dot throws into the outer catch, which logs the
			// error and still parses children.
			int pos = src.lastIndexOf('.');
			space = new ExpressionEvaluator(engine, null,
					parser.getAttributeValue(null, "space"), 0, null, false);
			baseName = src.substring(0, pos);
			extension = src.substring(pos);
			try {
				// digits are accessible from 0...10 (0, 1, ..., 9, dot)
				for (int i = 0; i < 10; i++) {
					digits[i] = engine.bindTexture(baseName + "_" + i + extension, this,
							0, "");
					bitmaps.add(digits[i].getBitmap());
				}
				digits[10] = engine.bindTexture(baseName + "_dot" + extension, this, 0, "");
				bitmaps.add(digits[10].getBitmap());
			} catch (Exception ex) {
				// A failed texture bind ends parsing with false and skips the listeners and
				// children.
				return false;
			}
			// Registering for both variables makes onChanged recompute the size when
			// either one changes; it comes first, as computeSize throws until both are set.
			engine.variables.addListener("hour24", this);
			engine.variables.addListener("minute", this);
			computeSize();
		} catch (Throwable ex) {
			Log.w("HWRender", Logger.getInstance().buildMessage("Time", ex.getMessage()));
		}
		return parseChildren(parser, includeNames);
	}

	@Override
	public void onChanged(String name, String value) {
		computeSize();
	}

	@Override
	public void draw(Canvas c) {
		try {
			// hour
			String s = engine.variables.getValue("hour24");
			// '0' is 48 in ASCII: converts the digit character to an index
			BitmapSource img = digits[s.charAt(0) - 48];
			Bitmap b = img.getBitmap();
			if (b != null)
				c.drawBitmap(b, 0, 0, paint);
			// x is an int, so each x += width + spacing truncates: a 20 pixel glyph with space 2.5
			// advances x by 22. A glyph whose bitmap is null is not drawn but still takes its
			// width.
			int x = 0;

			float spval = space != null ? space.value : 0;
			x += img.getWidth() + spval;
			img = digits[s.charAt(1) - 48];
			b = img.getBitmap();
			if (b != null)
				c.drawBitmap(b, x, 0, paint);
			x += img.getWidth() + spval;
			img = digits[10];
			b = img.getBitmap();
			if (b != null)
				c.drawBitmap(b, x, 0, paint);
			x += img.getWidth() + spval;
			s = engine.variables.getValue("minute");
			img = digits[s.charAt(0) - 48];
			b = img.getBitmap();
			if (b != null)
				c.drawBitmap(b, x, 0, paint);

			x += img.getWidth() + spval;
			img = digits[s.charAt(1) - 48];
			b = img.getBitmap();
			if (b != null)
				c.drawBitmap(b, x, 0, paint);
		} catch (RuntimeException ex) {
			Log.w("HWRender", Logger.getInstance().buildMessage("Time", ex.getMessage()));
		} catch (Exception ex) {
			Log.w("HWRender", Logger.getInstance().buildMessage("Time", ex.getMessage()));
		}
	}

	public final void computeSize() {
		String s = engine.variables.getValue("hour24");
		// Width sums all five glyphs plus four gaps, and height is the tallest of the four digits,
		// ignoring the dot. With 20 pixel digits, an 8 pixel dot and space 3, the width is 88 + 12
		// = 100.
		int x = 0;
		int y = 0;
		BitmapSource img = digits[s.charAt(0) - 48];
		x += img.getWidth();
		if (y < img.getHeight())
			y = img.getHeight();

		img = digits[s.charAt(1) - 48];
		x += img.getWidth();
		if (y < img.getHeight())
			y = img.getHeight();

		img = digits[10];
		x += img.getWidth();

		s = engine.variables.getValue("minute");
		img = digits[s.charAt(0) - 48];
		x += img.getWidth();
		if (y < img.getHeight())
			y = img.getHeight();

		img = digits[s.charAt(1) - 48];
		x += img.getWidth();
		if (y < img.getHeight())
			y = img.getHeight();

		if (space != null) {
			// The cast binds before the multiply, so a space of 2.7 adds 2 * 4 = 8.
			x += (int) space.value * 4;
		}
		setSize(x, y);
	}

	public TimeView(ViewEngine engineUtil) {
		super(engineUtil);
		engine.startTimeTracking();
		// All eleven slots are allocated here, before loadFromXml fills them.
		digits = new BitmapSource[11];
	}

	@Override
	public boolean onSetAlpha(int alpha) {
		// On API 19 and below, returning false leaves alpha to the framework; above that, the
		// clamped value goes into the Paint used by draw.
		if (Build.VERSION.SDK_INT <= 19) {
			return false;
		}
		if (paint==null){
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		if (alpha<0) alpha = 0;
		if (alpha>255) alpha = 255;

		Logger.getInstance().info("Time", "TimeView Alpha" + alpha);
		paint.setAlpha(alpha);
		return true;
	}
}
