package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a path element: its own x/y as the start, then each nested Position as an x/y pair until
 * the end tag named parent.
 */
public class PathXmlParser
{
  public ExpressionEvaluator startX;
  public ExpressionEvaluator startY;
  public float scaleX;
  public float scaleY;
  public boolean reversed;
  public ViewEngine ve;
  public ArrayList<PositionPair> positions;

  public PathXmlParser(ViewEngine ve)
  {
    this.ve = ve;
    this.positions = new ArrayList<>();
  }

  /**
   * True only on reaching parent's end tag with at least one position. False at end of document,
   * for a path with no position, or on a logged parse/IO error. Positions accumulate across
   * calls; the list is never cleared.
   */
  public boolean parsePositions(XmlPullParser parser, String parent)
  {
    try {
      this.startX = new ExpressionEvaluator(this.ve, null, parser.getAttributeValue(null, "x"), 0.0F, null, true);
      this.startY = new ExpressionEvaluator(this.ve, null, parser.getAttributeValue(null, "y"), 0.0F, null, true);
      while (true) {
        int event = parser.next();

        if (event == XmlPullParser.END_DOCUMENT) {
          return false;
        }
        if (event != XmlPullParser.START_TAG) {
          if (event != XmlPullParser.END_TAG || !parent.equals(parser.getName()))
            continue;
          PositionPair startPosition;
          PositionPair endPosition;
          // A path with no Position child has no points to follow.
          if (this.positions.isEmpty()) {
            return false;
          }
          startPosition = this.positions.get(0);
          endPosition = this.positions.get(this.positions.size() - 1);
          // Flag the path when its y extent exceeds its x extent
          if (Math.abs(startPosition.x.value - endPosition.x.value) < Math.abs(startPosition.y.value - endPosition.y.value)) {
            // First (0,0) and last (10,50) give 10 < 50, so reversed.
            // It is never reset to false here.
            this.reversed = true;
          }
          return true;
        }

        if (!"Position".equals(parser.getName())) {
          continue;
        }
        PositionPair pair;
        pair = new PositionPair(new ExpressionEvaluator(this.ve, null, parser.getAttributeValue(null, "x"), 0.0F, null, true), new ExpressionEvaluator(this.ve, null, parser.getAttributeValue(null, "y"), 0.0F, null, true));
        this.positions.add(pair);
      }
    } catch (XmlPullParserException e) {
      Log.e("HWRender", Logger.getInstance().buildMessage("Path", new StringBuilder().append("XmlPullParserException:").append(e.getMessage()).toString()));
    }
    catch (IOException e) {
      Log.e("HWRender", Logger.getInstance().buildMessage("Path", new StringBuilder().append("IOException:").append(e.getMessage()).toString()));
    }
    return false;
  }

  static class PositionPair
  {
    public ExpressionEvaluator x;
    public ExpressionEvaluator y;

    public PositionPair(ExpressionEvaluator x, ExpressionEvaluator y)
    {
      this.x = x;
      this.y = y;
    }
  }
}
