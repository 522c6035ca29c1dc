/*
 * Keeps a formatted string in step with a list of expressions. The constructor builds one
 * StringExpression or ExpressionEvaluator per para and registers itself as their listener. Every
 * callback from any of them reruns update, which reads all current values, matches each one to its
 * conversion in format and pushes the formatted text to the listener.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text of the form format="%02d:%02d" paras="#hour,#minute": each comma-separated para is an
 * expression ("@name" a string one, anything else numeric), and every change of one of them
 * formats the text again and hands it to the listener.
 */
public class FormatBinding implements ExpressionEvaluator.ValueListener, StringExpression.ResultListener {
    /**
     * Group 1 is the conversion character. Flags, width, precision and an argument index such as
     * 1$ may come before it.
     */
    public static final Pattern CONVERSION = Pattern.compile("%[-#+ 0,(\\d.$]*([a-zA-Z%])");

    public String format;
    public ArrayList<Object> params = new ArrayList<>();
    public StringExpression.ResultListener listener;
    /**
     * False while the constructor fills params, so a callback from a param still being built
     * cannot format with a partial list.
     */
    public boolean ready;

    public FormatBinding(ViewEngine engine, String format, String paras, StringExpression.ResultListener listener) {
        this.format = format;
        this.listener = listener;
        if (paras != null) {
            // Spaces are stripped first, so "#hour, #minute" yields "#hour" and "#minute".
            for (String para : ExpressionEvaluator.splitArguments(paras.replace(" ", ""))) {
                params.add(para.startsWith("@") ? new StringExpression(engine, para, this)
                        : new ExpressionEvaluator(engine, null, para, 0.0F, this, false));
            }
        }
        ready = true;
        update();
    }

    /**
     * Integer conversions (d, o, x, X, c) get the truncated value, other conversions the float,
     * and string paras their text. A format that does not fit its paras is shown as it is written.
     */
    public final void update() {
        if (!ready) {
            return;
        }
        Object[] values = new Object[params.size()];
        Matcher matcher = CONVERSION.matcher(format);
        // The matcher is shared across iterations, so param i takes the i-th conversion, skipping
        // %% and %n. For example, "%02d:%02d" gives d for both params, and params past the last
        // conversion keep "s".
        for (int i = 0; i < values.length; i++) {
            String conversion = "s";
            while (matcher.find()) {
                conversion = matcher.group(1);
                if (!"%".equals(conversion) && !"n".equals(conversion)) {
                    break;
                }
            }
            Object param = params.get(i);
            if (param instanceof StringExpression) {
                values[i] = ((StringExpression) param).getValue();
            } else if ("doxXc".contains(conversion)) {
                // The cast truncates toward zero, so 7.9 becomes 7. A Float would make
                // String.format throw on an integer conversion.
                values[i] = (int) ((ExpressionEvaluator) param).value;
            } else {
                values[i] = ((ExpressionEvaluator) param).value;
            }
        }
        try {
            // Locale.ROOT keeps digits and decimal separators independent of the device locale.
            listener.onResult(String.format(Locale.ROOT, format, values));
        } catch (IllegalFormatException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("FormatBinding", e.getMessage()));
            listener.onResult(format);
        }
    }

    @Override
    public void onValueChanged(String name, float value) {
        // The name and value are ignored, and every param is read again.
        update();
    }

    @Override
    public void onResult(String result) {
        update();
    }
}
