/*
 * Turns a text element's XML attributes into TextPaint and layout settings, then sizes and draws
 * the text once its string value arrives. loadFromXml reads the attributes in a fixed order (base,
 * size, color, bold, shadow, marquee, spacing, canPath) and captures font metrics. parseText then
 * registers a StringExpression or FormatBinding whose onResult callback stores the text, sets the
 * element size, publishes the measured size under the element's name and builds the marquee
 * gradient. draw renders the text along a path built from PathItem children, as a single line, or
 * through the StaticLayout, then advances scrolling and the marquee sweep. textPaint, fontMetrics,
 * text, staticLayout, gradient and shaderMatrix carry state from parsing into onResult and draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class TextPathNode extends ElementView implements StringExpression.ResultListener {
  /**
   * Read from the "Radius", "shadowDx" and "shadowDy" attributes, each 0 when absent; onResult
   * also uses them to pad the element size when the radius is non-zero.
   */
  public float shadowRadius;
  public float shadowDy, shadowDx;
  /**
   * Extra pixels added to each line's height; passed to StaticLayout and used in the
   * wrapped-height estimate.
   */
  public float spaceExtraAdd;
  /**
   * Line-height multiplier; 1 when the attribute is absent.
   */
  public float spaceTimes;

  /**
   * Built only in the autoLineFeed branch of onResult; draw uses it whenever the single-line case
   * does not apply.
   */
  public StaticLayout staticLayout;
  public Layout.Alignment alignment;
  public boolean autoLineFeed = false;

  /**
   * A non-numeric value makes Float.parseFloat throw, which loadFromXml's catch turns into a false
   * return.
   */
  public void parseSpacing(XmlPullParser xmlParser) {
    String times = xmlParser.getAttributeValue(null, "spaceTimes");
    if (times == null) {
      times = "1";
    }

    String extra = xmlParser.getAttributeValue(null, "spaceExtraAdd");
    if (extra == null) {
      extra = "0";
    }

    spaceTimes = Float.parseFloat(times);
    spaceExtraAdd = Float.parseFloat(extra);
  }


  /**
   * When true, loadFromXml returns before parseChildren; this class only ever sets it to false.
   */
  public boolean skipChildren = false;

  public TextPathNode(ViewEngine engine) {
    super(engine);
    autoLineFeed = false;
    // setFlags replaces all paint flags, leaving anti-aliasing as the only one set.
    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

  }

  @Override
  public void onValueChanged(String prop, float value) {
    // "size" goes to the text size, other named properties go to the superclass, and a null
    // property is ignored.
    if (prop != null && prop.equals("size")) {
      textPaint.setTextSize(value);
    } else if (prop != null) {
      super.onValueChanged(prop, value);
    }
  }

  @Override
  public boolean loadFromXml(XmlPullParser parser, String name) {
    parseBaseAttributes(parser);
    try {
      final String size = parser.getAttributeValue(null, "size");
      if (size != null) {
        // The evaluator is tagged "size", the property onValueChanged maps to the paint's text
        // size; 40 is passed as its fallback value.
        new ExpressionEvaluator(engine, "size", size, 40, this, true);
      }
      color = parser.getAttributeValue(null, "color");
      // Color.parseColor throws on a string it cannot read, and the catch below then fails the
      // whole element.
      color = resolveColor(color);
      if (color != null) {
        textPaint.setColor(Color.parseColor(color));
      }

      parseBold(parser);
      parseShadow(parser);
      parseMarquee(parser);
      parseSpacing(parser);
      parseCanPath(parser);

      // Metrics are read only here, so every height onResult computes uses the text size in effect
      // at this point.
      fontMetrics = textPaint.getFontMetrics();

      // parseText returns true when no format, textExp or text attribute exists, and the element
      // then counts as not loaded.
      if (parseText(parser)) {
        return false;
      }

      if (canPath) {
        int eventType;
        // Consumes the PathItem children up to this element's own end tag, so parseChildren is not run
        // for them.
        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
          switch (eventType) {
            case XmlPullParser.START_TAG:
              parsePathItem(parser);
              break;
            case XmlPullParser.END_TAG:
              // Only an end tag carrying this element's own name ends the loop; the end tags of
              // PathItem children are passed over.
              if (name.equals(parser.getName())) {
                return true;
              }
              break;
          }
        }
      }

      if (skipChildren) {
        return true;
      }
      return parseChildren(parser, name);
    } catch (Throwable e) {
      Log.w("HWRender", Logger.getInstance()
          .buildMessage("Text", e.getMessage()));
      return false;
    }
  }

  /**
   * Coordinates are evaluated once here and truncated to int, so the stored item keeps the values
   * read at parse time.
   */
  public final void parsePathItem(XmlPullParser parser) {
    String name = parser.getName();
    if ("PathItem".equals(name)) {
      PathItem pathItem = null;
      //路径类型
      String type = parser.getAttributeValue(null, "type");
      //x坐标
      ExpressionEvaluator x = new ExpressionEvaluator(engine, null, parser.getAttributeValue(null, "x"), 0.0f, this, false);
      //y坐标
      ExpressionEvaluator y = new ExpressionEvaluator(engine, null, parser.getAttributeValue(null, "y"), 0.0f, this, false);
      //画线
      if (type != null && "quadTo".equals(type)) {
        //控制点xy
        ExpressionEvaluator controlX = new ExpressionEvaluator(engine, null, parser.getAttributeValue(null, "controlX"), 0.0f, this, false);
        ExpressionEvaluator controlY = new ExpressionEvaluator(engine, null, parser.getAttributeValue(null, "controlY"), 0.0f, this, false);
        // For quadTo, x and y are the end point and controlX and controlY the control point,
        // matching Path.quadTo in draw.
        pathItem = new PathItem(type, (int) x.value,(int) y.value,(int) controlX.value,(int) controlY.value);
      } else if (type != null && "lineTo".equals(type)) {
        pathItem = new PathItem(type, (int) x.value,(int) y.value);
      }
      // A missing or unknown type adds no item.
      if (pathItem != null) {
        pathItems.add(pathItem);
      }
    }
  }


  /**
   * One path segment; controlX and controlY stay 0 for lineTo items.
   */
  private static class PathItem {

    public String type;
    public int x;
    public int y;
    public int controlX;
    public int controlY;

    public PathItem(String type, int x, int y) {
      this.type = type;
      this.x = x;
      this.y = y;
    }

    public PathItem(String type, int x, int y, int controlX, int controlY) {
      this.type = type;
      this.x = x;
      this.y = y;
      this.controlX = controlX;
      this.controlY = controlY;
    }

  }

  /**
   * Only the exact string "true" turns on fake bold.
   */
  public void parseBold(XmlPullParser xmlParser) {
    String bold = xmlParser.getAttributeValue(null, "bold");
    if (bold != null && bold.equals("true")) {
      textPaint.setFakeBoldText(true);
    }
  }

  public LinearGradient gradient;
  public Paint.FontMetrics fontMetrics;

  public final boolean parseText(XmlPullParser xmlParser) {
    // run defaults to 0 and speed to 1; draw scrolls the element only while run evaluates to 1.
    runAnim = new ExpressionEvaluator(engine, null, xmlParser.getAttributeValue(null, "run"), 0.0f, this, false);

    speed = new ExpressionEvaluator(engine, null, xmlParser.getAttributeValue(null, "speed"), 1.0f, this, false);
    final String autoLineFeed = xmlParser.getAttributeValue(null, "autoLineFeed");

    if (autoLineFeed != null && autoLineFeed.equals("true")) {
      this.autoLineFeed = true;
    } else {
      this.autoLineFeed = false;
    }

    String textAlign = xmlParser.getAttributeValue(null, "textalign");
    // "center" and "right" map to center and opposite alignment, anything else to normal; only
    // StaticLayout reads this.
    alignment = Layout.Alignment.ALIGN_NORMAL;
    if (textAlign != null && textAlign.equals("center")) {
      alignment = Layout.Alignment.ALIGN_CENTER;
    } else if (textAlign != null && textAlign.equals("right")) {
      alignment = Layout.Alignment.ALIGN_OPPOSITE;
    }

    // format takes precedence over textExp, and textExp over text.
    if (xmlParser.getAttributeValue(null, "format") != null) {
      new FormatBinding(engine, xmlParser.getAttributeValue(null, "format"),
          xmlParser.getAttributeValue(null, "paras"),
          this);
    } else {
      String textExp = xmlParser.getAttributeValue(null, "textExp");
      if (textExp == null) {
        textExp = xmlParser.getAttributeValue(null, "text");
      }
      if (textExp == null) {
        return true;
      }
      new StringExpression(engine, textExp, this);
    }
    return false;
  }

  public List<PathItem> pathItems = new ArrayList<>();

  public TextPaint textPaint = new TextPaint();

  public String color;
  public String tileMode;
  /**
   * Divides the marquee sweep range and multiplies the redraw delay in draw.
   */
  public int marqueeCount = 1;
  public boolean marquee = false;
  /**
   * Pixels the sweep moves per draw; its sign flips in bounce mode.
   */
  public float marqueeStep = 20f;
  public float marqueeOffset;
  public ExpressionEvaluator showTime;
  public ExpressionEvaluator showStyle;
  public ExpressionEvaluator runAnim;
  public ExpressionEvaluator speed;
  public String marqueeColor;
  public Matrix shaderMatrix;

  public void parseMarquee(XmlPullParser xmlParser) {
    String val = xmlParser.getAttributeValue(null, "marquee");
    if (val != null && val.equals("true")) {
      marquee = true;
      showTime = new ExpressionEvaluator(engine, null, xmlParser.getAttributeValue(null, "showTime"), 0.0f, this, false);
      showStyle = new ExpressionEvaluator(engine, null, xmlParser.getAttributeValue(null, "showStyle"), 0.0f, this, false);

      tileMode = xmlParser.getAttributeValue(null, "tileMode");

      // After this mapping only "REPEAT" or "CLAMP" remains, so Shader.TileMode.valueOf in
      // onResult gets a valid name: "LOOP" becomes REPEAT and everything else, including
      // "STRETCH", becomes CLAMP.
      tileMode = (tileMode == null) ? "CLAMP" : tileMode.toUpperCase(Locale.ENGLISH);
      if ("STRETCH".equals(tileMode)) {
        tileMode = "CLAMP";
      } else if ("LOOP".equals(tileMode)) {
        tileMode = "REPEAT";
      } else {
        tileMode = "CLAMP";
      }

      marqueeColor = xmlParser.getAttributeValue(null, "marqueeColor");

      marqueeColor = resolveColor(marqueeColor);
    }
  }

  public void parseShadow(XmlPullParser xmlParser) {
    final String color = xmlParser.getAttributeValue(null, "shadowColor");
    final String shadowDx = xmlParser.getAttributeValue(null, "shadowDx");
    final String shadowDy = xmlParser.getAttributeValue(null, "shadowDy");
    final String radius = xmlParser.getAttributeValue(null, "Radius");

    TextPathNode.this.shadowRadius = radius == null ? 0 : Float.parseFloat(radius);
    TextPathNode.this.shadowDx = shadowDx == null ? 0 : Float.parseFloat(shadowDx);
    TextPathNode.this.shadowDy = shadowDy == null ? 0 : Float.parseFloat(shadowDy);

    String resolvedColor = resolveColor(color);
    if (resolvedColor != null) {
      // The fields above are set regardless, but the paint gets a shadow layer only when a color
      // resolves and at least one of offset or radius is given.
      if (shadowDx != null || shadowDy != null || radius != null) {
        int argb = Color.parseColor(resolvedColor);
        textPaint.setShadowLayer(shadowRadius, shadowDx == null ? 0 : Float.parseFloat(shadowDx),
            shadowDy == null ? 0 : Float.parseFloat(shadowDy), argb);
      }
    }

  }

  public String text;
  //是否能沿路径绘制文本
  public boolean canPath = false;
  public final Path textPath = new Path();

  @Override
  public void onResult(String text) {
    String content = text;
    // The literal string "null" is shown as empty text.
    if ("null".equals(text)) {
      content = "";
    }
    this.text = content;
    if(canPath){
      // Text drawn on a path gets the full screen size, since the path extent is not measured.
      setSize(engine.screenWidth,engine.screenHeight);
    }else if(!autoLineFeed){
      int width = (int) textPaint.measureText(content);
      setSize(width, (int) (fontMetrics.bottom - fontMetrics.top));
    }else {
      // Example: width 300 and widest measured character 20 give 15 characters per row; 40
      // characters need ceil(40/15)=3 rows; with line height 30, spaceTimes 1.2 and spaceExtraAdd
      // 4 the height is (int)(40)*3=120. The widest character is taken from the first one and
      // those from index 1 up to but not including the last.
      if(width.value > 0 && content.length() > 0){
        //一行多少个字，算法不准确
        int maxWord = (int) textPaint.measureText(content.substring(0,1));
        for(int i=1;i<content.length() - 1;i++){
          int indexWord = (int) textPaint.measureText(content.substring(i,i+1));
          if(maxWord < indexWord){
            maxWord = indexWord;
          }
        }
        int maxWordNum = (int) (width.value/maxWord);
        // Clamping to 1 keeps the row division from dividing by zero when the width is narrower
        // than one character.
        maxWordNum = maxWordNum <=0 ? 1: maxWordNum;
        //多少行
        int row = (int) Math.ceil((content.length() * 1.0f) / maxWordNum);
        //宽度 = 分辨率支持最大宽度  高度 = 高度*行数
        setSize((int) width.value,
            (int) ((fontMetrics.bottom - fontMetrics.top) * spaceTimes + spaceExtraAdd) * row);
      }else {
        int width = (int) textPaint.measureText(content);
        setSize(width, (int) (fontMetrics.bottom - fontMetrics.top));
      }

      // The element width is the wrap width, and includepad is true.
      staticLayout = new StaticLayout(this.text, textPaint, (int) width.value, alignment,
          spaceTimes, spaceExtraAdd, true);
      postInvalidate();
    }

    // Publishes the final width and height, with engine.scale, under the keys name.text_width and
    // name.text_height.
    if (name != null) {
      final String width = Util.appendTwo(new StringBuilder(), name, ".text_width");
      Util.appendRatioAndSet(this.width.value,engine.scale,Util.newBuilder(""),engine,width);
      final String height = Util.appendTwo(new StringBuilder(), name, ".text_height");
      Util.appendRatioAndSet(this.height.value,engine.scale,Util.newBuilder(""),engine,height);
    }

    // Without a marqueeColor there is nothing to sweep; without a color the text is the paint's
    // default black.
    if (marquee && marqueeColor != null) {
      int textColor = color == null ? Color.BLACK : Color.parseColor(color);
      // Three times the average character width; for text 120 pixels wide over 6 characters this
      // is 60, so the gradient spans -60 to 60 with the marquee color at 0.
      int stepReal = (int) (textPaint.measureText(this.text) * 3.0f / this.text.length());
      //渐变按钮第一个位置就变成了：-stepReal  ~0
      gradient = new LinearGradient(-stepReal, 0, stepReal, 0, new int[] {
          textColor, Color.parseColor(marqueeColor), textColor
      }, new float[] {
          0, 0.5f, 1
      }, Shader.TileMode.valueOf(tileMode));
      textPaint.setShader(gradient);
      shaderMatrix = new Matrix();
    }

    // When a shadow radius is set and there is text, this size replaces the one computed above,
    // with room added for the blur and the offset.
    if (shadowRadius != 0 && content.length() > 0) {
      //一行多少个字，算法不准确
      int maxWord = (int) textPaint.measureText(content.substring(0,1));
      for(int i=1;i<content.length() - 1;i++){
        int indexWord = (int) textPaint.measureText(content.substring(i,i+1));
        if(maxWord < indexWord){
          maxWord = indexWord;
        }
      }
      int maxWordNum = (int) (width.value/maxWord);
      maxWordNum = maxWordNum <=0 ? 1: maxWordNum;
      //多少行
      int row = (int) Math.ceil((content.length() * 1.0f) / maxWordNum);
      setSize((int) (textPaint.measureText(content) + shadowRadius + shadowDx), (int) ((fontMetrics.bottom - fontMetrics.top + shadowRadius + shadowDy) * (row)));
    }

  }

  @Override
  public void draw(Canvas canvas) {

    if (canPath && pathItems.size()>0) {
      // The translation is not restored, so the drawText or staticLayout call below also draws
      // offset by 100,100.
      canvas.translate(100,100);

      // The path is rebuilt on each draw.
      textPath.reset();
      for(int i = 0;i<pathItems.size();i++){
        PathItem pathItem = pathItems.get(i);

        if("quadTo".equals(pathItem.type)){
          textPath.quadTo(pathItem.controlX, pathItem.controlY,pathItem.x, pathItem.y);
        }else if("lineTo".equals(pathItem.type)){
          //绘制线
          textPath.lineTo(pathItem.x, pathItem.y);
        }

      }

      canvas.drawTextOnPath(
          text,//需要绘制的文本
          textPath,//路径
          0, //偏移量
          0,
          textPaint);//画笔
    }

    if (!autoLineFeed && !canPath) {
      // A baseline at -fontMetrics.top puts the top of the glyphs at y 0.
      canvas.drawText(text, 0, -fontMetrics.top, textPaint);
    } else if (staticLayout != null) {
      staticLayout.draw(canvas);
    }

    if (runAnim != null && runAnim.value == 1) {

      // x moves left by speed each frame until the right edge passes 0, then jumps to
      // engine.screenHeight; invalidate keeps the animation running.
      if (x.value + width.value > 0 && speed != null) {
        x.setValue(x.value - speed.value);
      } else {
        x.setValue(engine.screenHeight);
      }

      invalidate();
    }

    if (TextPathNode.this.marquee) {
      // The sweep range is the text width divided by marqueeCount; a showStyle other than 0 or 1
      // lets the offset grow without a reset.
      float step = (textPaint.measureText(text) / (float) marqueeCount);
      marqueeOffset += marqueeStep;
      if (this.showStyle != null) {
        final int showStyle = (int) this.showStyle.value;
        switch (showStyle) {
          case 0:
            // restart the sweep once it leaves the text
            if (marqueeOffset > step + 1 || marqueeOffset < 1) {
              marqueeOffset = 0;
              marqueeOffset += marqueeStep;
            }
            break;
          case 1:
            // bounce the sweep back and forth
            if (marqueeOffset > step + 1 || marqueeOffset < 1) {
              marqueeStep = -marqueeStep;
            }
            break;
        }
        if (shaderMatrix != null && gradient != null) {
          shaderMatrix.setTranslate(marqueeOffset, 0);
          gradient.setLocalMatrix(shaderMatrix);
        }

        if (showTime != null) {
          // Redraw delay is showTime times marqueeCount milliseconds, and it is scheduled only
          // when showStyle exists.
          postInvalidateDelayed((int) showTime.value * marqueeCount);
        }
      }
    }
  }

  public void parseCanPath(XmlPullParser xmlParser) {
    String canPath = xmlParser.getAttributeValue(null, "canPath");
    this.canPath = canPath != null && "true".equals(canPath);

  }

  /**
   * On KitKat and older this returns false without touching the paint; otherwise alpha is clamped
   * to 0–255, applied to the paint, and true is returned.
   */
  @Override
  public boolean onSetAlpha(int alpha) {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      return false;
    }
    if (alpha > 255) {
      alpha = 255;
    }
    if (alpha < 0) {
      alpha = 0;
    }
    textPaint.setAlpha(alpha);
    return true;
  }
}
