/*
 * Converts a Gregorian date by setting a ChineseCalendar to that day's instant and reading back
 * the lunar year and day. The month is the position of the current month's name in the list
 * getMonthNames builds for that year, so a leap month and every month after it get one more than
 * their plain number. monthName builds the label both paths compare.
 */
package unnamed;

import android.icu.util.ChineseCalendar;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Gregorian to Chinese lunar dates, on android.icu's ChineseCalendar. The lunar year is the
 * Gregorian-numbered year of the lunar new year; lunarMonth is the 1-based position in
 * getMonthNames(lunarYear), which holds 13 names in a year with a leap month.
 */
public class LunarConverter {
    // ChineseCalendar's EXTENDED_YEAR counts from 2637 BC.
    public static final int EPOCH_OFFSET = 2637;

    public static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };

    public static class LunarInput {
        public int year;
        public int month;
        public int day;
    }

    public static class LunarResult {
        public int lunarYear;
        public int lunarMonth;
        public int lunarDay;
    }

    public static void convert(LunarInput input, LunarResult result) {
        ChineseCalendar calendar = new ChineseCalendar();
        // GregorianCalendar takes a 0-based month, hence input.month - 1; the instant is midnight
        // in the default time zone.
        calendar.setTimeInMillis(new GregorianCalendar(input.year, input.month - 1, input.day).getTimeInMillis());
        result.lunarYear = calendar.get(ChineseCalendar.EXTENDED_YEAR) - EPOCH_OFFSET;
        result.lunarDay = calendar.get(ChineseCalendar.DAY_OF_MONTH);
        // A name that is not in the list gives indexOf -1 and so lunarMonth 0.
        result.lunarMonth = getMonthNames(result.lunarYear).indexOf(monthName(calendar)) + 1;
    }

    public static ArrayList<String> getMonthNames(int lunarYear) {
        ChineseCalendar calendar = new ChineseCalendar();
        calendar.clear();
        calendar.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EPOCH_OFFSET);
        // Starting at month 0, day 1 of the target year, months are added until EXTENDED_YEAR
        // rolls over, so the list holds 12 or 13 names in calendar order.
        calendar.set(ChineseCalendar.MONTH, 0);
        calendar.set(ChineseCalendar.DAY_OF_MONTH, 1);
        ArrayList<String> names = new ArrayList<>();
        while (calendar.get(ChineseCalendar.EXTENDED_YEAR) == lunarYear + EPOCH_OFFSET) {
            names.add(monthName(calendar));
            calendar.add(ChineseCalendar.MONTH, 1);
        }
        return names;
    }

    public static String monthName(ChineseCalendar calendar) {
        String leap = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        // MONTH runs from 0 to 11 and indexes MONTH_NAMES directly. A leap month shares the
        // preceding month's MONTH value and differs only by the prefix.
        return leap + MONTH_NAMES[calendar.get(ChineseCalendar.MONTH)] + "月";
    }
}
