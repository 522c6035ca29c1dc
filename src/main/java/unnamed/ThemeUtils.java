/*
 * Static helpers for reading theme XML attributes with defaults and clamping, validating colors,
 * and calling the hidden FileUtils.setPermissions by reflection. They also read the lock name from
 * the lockscreen skin directory and filter and classify intents. The attribute readers treat a
 * missing attribute as empty and return the default, or false, for empty or non-numeric text.
 * resolveIntent rebuilds the shared ALLOWED_ACTIONS set and fallbackIntent on every call.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class ThemeUtils
{

  /**
   * Null until the first resolveIntent, which then recreates it on every call.
   */
  public static HashSet<String> ALLOWED_ACTIONS;
  public static Intent fallbackIntent;

  public static boolean isNumber(String s)
  {
    // Optional minus, digits, then an optional fraction with at least one digit. "-3.5" matches;
    // "3.", ".5" and "+3" do not.
    return Pattern.matches("-?[0-9]+(\\.[0-9]+)?", s);
  }

  public static boolean approxEquals(double d1, double d2) {
    // Absolute tolerance of 1e-6, whatever the magnitudes.
    return Math.abs(d1 - d2) < 1.E-6D;
  }

  public static boolean isDecimal(String s) {
    // A dot is required and the fraction is optional: "3." matches, "3" does not.
    return Pattern.matches("-?[0-9]+\\.([0-9]+)?", s);
  }

  public static boolean isInteger(String s) {
    return Pattern.matches("-?[0-9]+", s);
  }

  public static int getIntAttribute(XmlPullParser parser, String attributeKey, int dflt, int min, int max) {
    int result = dflt;

    String val = parser.getAttributeValue(null, attributeKey);
    if (val == null) {
      val = "";
    }
    // Text such as "3." or "abc" fails isNumber and gives dflt.
    if (("".equals(val)) || (!isNumber(val))) {
      return dflt;
    }

    if ((isDecimal(val)) && (val.contains("."))) {
      // Drops the fraction, truncating toward zero: "7.9" becomes "7" and "-2.5" becomes "-2".
      val = val.substring(0, val.indexOf("."));
    }

    if (!isInteger(val)) {
      return dflt;
    }
    // Digits beyond int range, such as "99999999999", pass isInteger, and parseInt then throws
    // NumberFormatException out of this method.
    result = Integer.parseInt(val);

    // Clamps into [min, max]; with min 0 and max 100, "150" gives 100.
    if (result < min)
      result = min;
    else if (result > max) {
      result = max;
    }
    return result;
  }

  public static float getFloatAttribute(XmlPullParser parser, String attributeKey, float dflt, float min, float max) {
    float result = dflt;

    String value = parser.getAttributeValue(null, attributeKey);
    if (value == null) {
      value = "";
    }
    // The default is returned without clamping.
    if (("".equals(value)) || (!isNumber(value)))
      return result;

    // isNumber rules out exponents such as "1e5". A value too long for float becomes Infinity and
    // is clamped to max.
    result = Float.parseFloat(value);
    if (result < min)
      result = min;
    else if (result > max) {
      result = max;
    }
    return result;
  }

  public static boolean getBooleanAttribute(XmlPullParser parser, String attributeKey)
  {
    String value = parser.getAttributeValue(null, attributeKey);
    if (value == null) {
      value = "";
    }
    if (!"".equals(value)) {
      String normed = value.toLowerCase(Locale.US);
      // Accepts "true" or "false" in any case, or a numeric string; anything else gives false.
      Boolean check = Boolean.valueOf(("true".equals(normed)) || ("false".equals(normed)) || (isNumber(value)));

      if (check.booleanValue()) {
        if (!isNumber(value)) {
          // parseBoolean ignores case, so "TRUE" gives true.
          return Boolean.parseBoolean(value);
        }
        // Numbers are true only when above zero: "0.5" is true, "0" and "-1" are false.
        return Double.valueOf(value).doubleValue() > 0.0D;
      }
    }

    return false;
  }

  public static String getColorAttribute(XmlPullParser parser, String attribute)
  {
    String value = parser.getAttributeValue(null, attribute);
    value = value == null ? "" : value;

    String match = value.toLowerCase(Locale.US);

    // Only #RRGGBB or #AARRGGBB hex, in either case, is accepted, and the original text keeps its
    // case. "#abc" or a missing attribute gives opaque white.
    if (!Pattern.matches("#([0-9a-f]{8}|[0-9a-f]{6})", match)) {
      value = "#FFFFFFFF";
    }
    return value;
  }

  public static int setPermissions(final String file, final int mode,
      final int uid, final int gid) {

    try {
      Method m = Class.forName("android.os.FileUtils")
          .getDeclaredMethod("setPermissions", String.class, int.class, int.class, int.class);
      AccessController.doPrivileged(new MethodAccessAction(m));
      // Returns the invoked method's int. Any throwable, including a missing method, is logged and
      // gives -1.
      return ((Integer) m.invoke(null, file, mode, uid, gid)).intValue();
    } catch (Throwable e) {
      Log.w("HWRender", Logger.getInstance().buildMessage("ClassProxy", e.getMessage()));
    }
    return -1;
  }

  public static String readLockName(Context ctx) {
    File lockDir = Config.provider.getSkinDir(ctx, "lockscreen");
    String lockDirPath = "";

    try
    {
      lockDirPath = new StringBuilder().append(lockDir.getCanonicalPath()).append("/").toString();
    }
    catch (Exception e) {
      Log.w("HWRender", Logger.getInstance().buildMessage("ThemeUtils", e.getMessage()));
    }

    FileInputStream inputStream = null;
    String lockName = "";
    try {
      // lockInfo.xml is read only when a file named success exists in the skin directory;
      // otherwise "" is returned.
      File file = new File(new StringBuilder().append(lockDirPath).append("success").toString());
      if (file.exists()) {
        File lockInfo = new File(new StringBuilder().append(lockDirPath).append("lockInfo.xml").toString());
        inputStream = new FileInputStream(lockInfo);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
          // Takes the text of the first LockName element and ignores any later ones.
          if (event == XmlPullParser.START_TAG && "LockName".equals(parser.getName())) {
            lockName = parser.nextText();
            break;
          }

          event = parser.next();
        }
      }
    }
    catch (Exception e) {
      // A missing lockInfo.xml or malformed XML is logged, and lockName keeps the value it had.
      Log.w("HWRender", Logger.getInstance().buildMessage("ThemeUtils", e.getMessage()));
    } finally {
      // The stream is closed whether parsing succeeded or not.
      if (inputStream != null)
        try {
          inputStream.close();
        }
        catch (Exception e) {
          Log.w("HWRender", Logger.getInstance().buildMessage("ThemeUtils", e.getMessage()));
        }
    }
    return lockName;
  }

  public static Intent resolveIntent(Intent intent) {
    ALLOWED_ACTIONS = new HashSet<>();
    ALLOWED_ACTIONS.add("android.media.action.STILL_IMAGE_CAMERA");
    ALLOWED_ACTIONS.add("android.media.action.STILL_IMAGE_CAMERA_SECURE");
    ALLOWED_ACTIONS.add("android.intent.action.DIAL");

    fallbackIntent = new Intent();
    fallbackIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

    String action = intent.getAction();

    // Whitelisted actions are returned unchanged.
    if ((action != null) && (ALLOWED_ACTIONS.contains(action))) {
      return intent;
    }

    if ((action != null) && ("android.intent.action.MAIN".equals(action))) {
      String target = intent.getType();
      // A MAIN intent passes only when it carries a type, a package or a component.
      if ((target != null) || (intent.getPackage() != null) || (intent.getComponent() != null)) {
        return intent;
      }
    }
    // Everything else, including an intent with no action, is replaced by the freshly built
    // fallback intent.
    return fallbackIntent;
  }

  public static String classifyIntent(Intent intent) {
    String intentStr = intent.toUri(0);
    Log.i("HWRender", Logger.getInstance().buildMessage("IntentUtil", intentStr));
    if (intentStr == null) {
      return null;
    }
    // This is a substring test on the URI form, so the _SECURE camera action also counts as
    // camera.
    if (intentStr.contains("action=android.media.action.STILL_IMAGE_CAMERA")) {
      return "camera";
    }
    if (intentStr.contains("type=vnd.android.cursor.dir/calls")) {
      return "call";
    }
    if (intentStr.contains("type=vnd.android-dir/mms-sms")) {
      return "mms";
    }
    // No known marker in the URI gives null.
    return null;
  }
}
