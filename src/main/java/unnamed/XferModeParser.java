/*
 * Turns a theme's blend-mode name into a PorterDuffXfermode. The name is trimmed, upper-cased in
 * the root locale and looked up in PorterDuff.Mode, so " src_in " gives SRC_IN.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Blend-mode names of the theme (xfermode / hybridMode attributes) to Xfermodes: a PorterDuff
 * mode name in any case, e.g. "clear", "src_in", "multiply".
 */
public class XferModeParser {
    /** Null for a null, empty or unknown name. */
    public static Xfermode parse(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // Locale.ROOT keeps the lookup independent of the device language. Under a Turkish
            // locale, "multiply" would upper-case to a dotted İ and miss MULTIPLY.
            return new PorterDuffXfermode(PorterDuff.Mode.valueOf(name.trim().toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
