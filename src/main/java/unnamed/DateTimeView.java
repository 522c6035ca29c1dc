/*
 * The parent's onResult is reached only through refreshTime, so TextPathNode always shows the
 * formatted time and never the raw pattern. The clock listeners make it format again on every hour
 * or minute change.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A <DateTime>: a text whose format (or text) is a date pattern, shown with the current date and
 * time and formatted again each time the clock's hour or minute changes. The Chinese calendar
 * tokens of ChineseCalendarFormatter are replaced first.
 */
public class DateTimeView extends TextPathNode implements ValueChangeListener {
    public String formatPattern;

    public DateTimeView(ViewEngine engine) {
        super(engine);
        // The listeners are added before any pattern exists; their calls return at once until
        // onResult supplies one.
        engine.variables.addListener("hour24", this);
        engine.variables.addListener("minute", this);
    }

    /** The text the format yields is the pattern, not the text shown. */
    @Override
    public void onResult(String pattern) {
        this.formatPattern = pattern;
        refreshTime();
    }

    @Override
    public void onChanged(String name, String value) {
        refreshTime();
    }

    public void refreshTime() {
        // Until a pattern arrives, clock changes do nothing.
        if (formatPattern == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        String pattern;
        // The formatter is one shared object whose fields are set here and then read by format, so
        // the lock stops another view from changing them in between.
        synchronized (ChineseCalendarFormatter.INSTANCE) {
            ChineseCalendarFormatter formatter = ChineseCalendarFormatter.INSTANCE;
            formatter.date = calendar.getTime();
            formatter.year = calendar.get(Calendar.YEAR);
            formatter.month = calendar.get(Calendar.MONTH) + 1;
            formatter.day = calendar.get(Calendar.DAY_OF_MONTH);
            formatter.hour = calendar.get(Calendar.HOUR_OF_DAY);
            formatter.formatPattern = formatPattern;
            pattern = formatter.format();
        }
        // What remains after the calendar tokens must be a valid SimpleDateFormat pattern, or
        // IllegalArgumentException reaches the caller; "HH:mm" at 9:05 shows "09:05".
        super.onResult(new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime()));
    }
}
