/*
 * Substring and replace helpers that return "" or the unchanged input instead of throwing.
 */
package unnamed;

import android.util.Log;

public class StringUtil {

  public static final String TAG = "T";

  public static String substringFrom(String s, int start) {
    String result = "";
    // For "abc", start 3 returns "". Start 4, start -1 or a null string also return "".
    if (s != null && s.length() >= start && start >= 0) {
      try {
        result = s.substring(start);
      }
      catch (Exception e) {
        Log.e(TAG, "substring exception: " + e.getMessage());
        result = "";
      }
    }
    return result;
  }

  public static String substringRange(String s, int start, int end) {
    String result = "";
    // Needs 0 <= start <= end <= length. For "abc", (1, 3) gives "bc", while (2, 1) gives "".
    if (s != null && start >= 0 && end <= s.length() && end >= start) {
      try {
        result = s.substring(start, end);
      }
      catch (Exception e) {
        Log.e(TAG, "substring: " + e.getMessage());
        result = "";
      }
    }
    return result;
  }

  public static String replaceText(String replace, CharSequence target, CharSequence subject) {
    // Any null argument returns replace as it is, including null.
    String result = replace;
    if (replace != null && target != null && subject != null) {
      try {
        result = replace.replace(target, subject);
      }
      catch (Exception e) {
        Log.e(TAG, "replace: " + e.getMessage());
      }
    }
    return result;
  }
}
