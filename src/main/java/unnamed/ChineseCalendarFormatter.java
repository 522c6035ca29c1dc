/*
 * Formats the date held in the public fields as Chinese text by replacing letter tokens in
 * formatPattern with the zodiac animal, an era label, the solar term, the lunar month and day,
 * stem-branch year, month, day and hour, Chinese-digit year, month and day, the day of year, time
 * zone text and a part-of-day label. format runs the replacements in a fixed order, stores each
 * intermediate result back in formatPattern, and handles a longer token before any shorter token
 * it contains: YY before Y, ee and II before e and I, DD before D, and ZZZZZ down to Z.
 * getSolarTermDates computes a year's 24 term start dates with a per-century formula; these dates
 * supply the boundaries for the t, YY and NN tokens. The lunar date comes from LunarConverter.
 * Some tokens read the system clock instead of the fields.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The inputs are public fields: year, month (1–12), day, hour (0–23), date and formatPattern must
 * be set before calling format.
 */
public class ChineseCalendarFormatter {

    /**
     * Holds the pattern on entry and is overwritten step by step with the result, so it must be
     * set again before each call. Tokens are matched as plain substrings with no escaping, so
     * literal text that contains letters such as t, e, D, I, N, Y, G or Z is replaced too.
     */
    public String formatPattern;

    /**
     * Only the YY and NN tokens check it for null. The zzzz and Z tokens format it in the default
     * time zone.
     */
    public Date date;
    /**
     * Reused inside format for the day-of-year lookup and for the DD token, which reset it with
     * set and setTime.
     */
    public Calendar calendar;
    public int year;
    /**
     * Must be 1 to 12. CM reads monthDigits[month - 1], and Calendar.set receives month - 1.
     */
    public int month;
    public int day;
    public int hour;

    /**
     * The lunar fields are written by format from LunarConverter on each call. lunarMonth indexes
     * lunarMonthNames one-based for N, and lunarDay feeds e.
     */
    public int lunarYear;
    public int lunarMonth;
    public ArrayList<String> lunarMonthNames;
    public int lunarDay;

    /**
     * Each index equals its digit value, so Y maps decimal digits directly. Index 10 gives 十 for
     * lunar day 10.
     */
    public String[] chineseDigits = { "〇", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
    /**
     * Index 0 of this array and of earthlyBranches is the pair for 1924 in the YY token, so (year
     * - 1924) % 10 and % 12 select a year's stem and branch.
     */
    public String[] heavenlyStems = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
    public String[] earthlyBranches = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
    /**
     * Starts at 立春 and lists two terms per Gregorian month from February, the same order
     * getSolarTermDates returns. Index 0 is also the YY year boundary.
     */
    public String[] solarTerms = { "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分",
        "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒" };
    // 0 - 59个
    public String[] sexagenaryCycle = { "甲子", "乙丑", "丙寅", "丁卯", "戊辰", "己巳", "庚午", "辛未", "壬申", "癸酉", "甲戌", "乙亥", "丙子", "丁丑",
        "戊寅", "己卯", "庚辰", "辛巳", "壬午", "癸未", "甲申", "乙酉", "丙戌", "丁亥", "戊子", "己丑", "庚寅", "辛卯", "壬辰", "癸巳", "甲午", "乙未", "丙申",
        "丁酉", "戊戌", "己亥", "庚子", "辛丑", "壬寅", "癸卯", "甲辰", "乙巳", "丙午", "丁未", "戊申", "己酉", "庚戌", "辛亥", "壬子", "癸丑", "甲寅", "乙卯",
        "丙辰", "丁巳", "戊午", "己未", "庚申", "辛酉", "壬戌", "癸亥" };

    /**
     * One shared object. format writes into its fields, so callers using it must set the fields
     * and call format as one sequence.
     */
    public static ChineseCalendarFormatter INSTANCE = new ChineseCalendarFormatter();

    public ChineseCalendarFormatter() {
        // This calendar is shared by every format call on the object.
        calendar = Calendar.getInstance();

        // 二十四节气开始的日期
        String[] solarNonLeapYearStart =
            { "02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-21,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-24,11-08,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-05,03-20,04-04,04-19,05-05,05-20,06-05,06-21,07-06,07-22,08-07,08-22,09-07,09-22,10-08,10-23,11-07,11-22,12-07,12-21,01-06,01-20",
            "02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-21,01-05,01-20",
            "02-04,02-19,03-05,03-20,04-05,04-20,05-05,05-21,06-06,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-21,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-24,11-08,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-05,03-20,04-04,04-19,05-05,05-20,06-05,06-21,07-06,07-22,08-07,08-22,09-07,09-22,10-08,10-23,11-07,11-22,12-06,12-21,01-06,01-20",
            "02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-21,01-05,01-20",
            "02-04,02-18,03-05,03-20,04-05,04-20,05-05,05-21,06-05,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-21,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-05,03-20,04-04,04-19,05-05,05-20,06-05,06-21,07-06,07-22,08-07,08-22,09-07,09-22,10-08,10-23,11-07,11-22,12-06,12-21,01-06,01-20",
            "02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-21,01-05,01-20",
            "02-04,02-18,03-05,03-20,04-05,04-20,05-05,05-21,06-05,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-21,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-22,07-07,07-23,08-08,08-23,09-08,09-23,10-09,10-24,11-08,11-23,12-07,12-22,01-06,01-20",
            "02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-21,01-05,01-20",
            "02-04,02-18,03-05,03-20,04-05,04-20,05-05,05-21,06-05,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-05,05-21,06-06,06-21,07-07,07-23,08-07,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-22,07-07,07-23,08-08,08-23,09-08,09-23,10-09,10-24,11-08,11-23,12-07,12-22,01-06,01-20",
            "02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-21,01-05,01-20",
            "02-04,02-18,03-05,03-20,04-05,04-20,05-05,05-21,06-05,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-05,05-21,06-06,06-21,07-07,07-23,08-07,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-22,07-07,07-23,08-08,08-23,09-08,09-23,10-09,10-24,11-08,11-23,12-07,12-22,01-06,01-20",
            "02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-20,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-22,10-08,10-23,11-07,11-22,12-07,12-21,01-05,01-20",
            "02-04,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-05,05-21,06-06,06-21,07-07,07-23,08-07,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-22,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-24,11-08,11-23,12-07,12-22,01-06,01-20",
            "02-03,02-18,03-05,03-20,04-04,04-19,05-05,05-20,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-22,10-08,10-23,11-07,11-22,12-07,12-21,01-05,01-20",
            "02-04,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-05,05-21,06-06,06-21,07-07,07-23,08-07,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20",
            "02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-21,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-24,11-08,11-22,12-07,12-22,01-06,01-20",
            "02-03,02-18,03-05,03-20,04-04,04-19,05-05,05-20,06-05,06-21,07-06,07-22,08-07,08-22,09-07,09-22,10-08,10-23,11-07,11-22,12-07,12-21,01-05,01-19",
            "02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22,01-05,01-20" };

        // 公历星座
        String[] solarTermZodiac =
            { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座", "水瓶座", "双鱼座" };
        String[] solarTermZodiacTime = { "0321-0420", "0421-0521", "0522-0621", "0622-0722", "0723-0822", "0823-0923", "0924-1023",
            "1024-1122", "1123-1221", "1222-0120", "0121-0219", "0220-0320" };
    }

    /**
     * Each step tests formatPattern as earlier steps left it, so moving a step can let a shorter
     * token consume part of a longer one. The final text is returned and also left in
     * formatPattern.
     */
    public String format() {
        // 公历生肖
        String[] zodiacYears = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
        // Index 0 corresponds to 1900. For 2024, 124 % 12 = 4, which gives 龙.
        int zodiacInx = (year - 1900) % zodiacYears.length;
        formatPattern = formatPattern.replace("AA", zodiacYears[zodiacInx]);
        // 公元纪年,用中文汉字替换
        if (formatPattern.contains("G")) {
            formatPattern = formatPattern.replace("G", "公元");
        }

        // 处理24节气
        if (formatPattern.contains("t")) {
            // The term dates come from the year field but are matched against the current system
            // date. t becomes a term name only on a term's exact start day and is removed on other
            // days.
            String[] dayParseSeasons = getSolarTermDates(year);
            boolean match = false;
            SimpleDateFormat osdf = new SimpleDateFormat("MM-dd");
            Date dt = new Date();
            Logger.getInstance().info("DateUtil", Util.newBuilder("ParseSolarTerms:").append(dt.toString()).toString());
            for (int i = 0; i < solarTerms.length; i++) {
                if (osdf.format(dt).equals(dayParseSeasons[i])) {
                    formatPattern = formatPattern.replace("t", solarTerms[i]);
                    match = true;
                    break;
                }
            }
            if (!match) {
                formatPattern = formatPattern.replace("t", "");
            }
        }

        // 获取农历
        LunarConverter.LunarResult lunarResult = new LunarConverter.LunarResult();
        LunarConverter.LunarInput lunarInput = new LunarConverter.LunarInput();
        lunarInput.year = year;
        lunarInput.month = month;
        lunarInput.day = day;
        LunarConverter.convert(lunarInput, lunarResult);
        lunarYear = lunarResult.lunarYear;
        lunarMonth = lunarResult.lunarMonth;
        lunarDay = lunarResult.lunarDay;
        // Conversion runs on every call, whatever the pattern, so the lunar fields are refreshed
        // even when no lunar token is used.
        lunarMonthNames = LunarConverter.getMonthNames(lunarYear);

        // 农历干支年
        if (date != null && formatPattern.contains("YY")) {
            // Builds the 立春 date (index 0) of this year, e.g. 2024-02-04, as the boundary between
            // stem-branch years.
            String chineseNewYearStart = year + "-" + getSolarTermDates(year)[0];
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date stemYearStart = null;
            try {
                // If parsing fails, stemYearStart stays null and the current year's pair is used.
                stemYearStart = format.parse(chineseNewYearStart);
            } catch (Exception e) {
                Log.e("HWRender",
                    Logger.getInstance().buildMessage("DateUtil", Util.newBuilder("Exception:").append(e.getMessage()).toString()));
            }

            // Before 立春 the previous year's pair is used. For 2024 that is index 99, giving 9 and
            // 3, 癸卯. From 2024-02-04 at midnight on it is index 100, giving 0 and 4, 甲辰.
            if (stemYearStart != null && date.before(stemYearStart)) {
                formatPattern = formatPattern
                    .replace("YY", heavenlyStems[(year - 1924 - 1) % 10] + "" + earthlyBranches[(year - 1924 - 1) % 12]);
            } else {
                formatPattern = formatPattern
                    .replace("YY", heavenlyStems[(year - 1924) % 10] + "" + earthlyBranches[(year - 1924) % 12]);
            }

        }

        // 农历干支月
        if (date != null && formatPattern.contains("NN")) {
            // Branches of the twelve months, starting with the 寅 month that begins at 立春.
            String[] afterNewYearInxBeforeStartDayEarthlyBranches = { "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥", "子", "丑" };
            // Stem index of the 寅 month. Years with stem index 0 or 5 give 2 (丙), and each
            // following stem pair adds 2, so 1925 (乙) gives 4 (戊).
            int afterNewYearInxBeforeStartDayHeavenlyStems = ((((year - 1924) % 10) % 5 * 2 + 2) % 10);
            String[] solarTerm = getSolarTermDates(lunarYear);
            // First term of the Gregorian month: 小寒 (index 22) for January, otherwise index (month
            // - 2) * 2, so March gives 2 (惊蛰). The dates come from lunarYear's table.
            String dayOfLevelTerms = this.month == 1 ? solarTerm[22] : solarTerm[(this.month - 2) * 2];
            // The boundary is checked against the current system date, not the day field.
            // Zero-padded MM-dd strings compare correctly as text.
            String nowDate = new SimpleDateFormat("MM-dd").format(new Date());
            // 如果现在的日子大于等于本月节气日期，则按本月排
            if (nowDate.compareTo(dayOfLevelTerms) >= 0) {
                int monthCyclicalIndexHeavenlyStems = afterNewYearInxBeforeStartDayHeavenlyStems + this.month;
                // Both branches compute (base + month - 2) mod 10 and (month - 2) mod 12 without
                // negatives, since +8 and +10 equal -2 in those moduli. March 2024 after 惊蛰 gives
                // stem 3 (丁) and branch 1 (卯), so 丁卯.
                monthCyclicalIndexHeavenlyStems =
                    (monthCyclicalIndexHeavenlyStems - 2 <= 0 ? monthCyclicalIndexHeavenlyStems + 8 : monthCyclicalIndexHeavenlyStems - 2) % 10;
                int monthCyclicalIndexEarthlyBranches = this.month;
                monthCyclicalIndexEarthlyBranches = (this.month - 2 <= 0 ? monthCyclicalIndexEarthlyBranches + 10 : this.month - 2) % 12;
                formatPattern = formatPattern
                    .replace("NN", heavenlyStems[monthCyclicalIndexHeavenlyStems] + "" + afterNewYearInxBeforeStartDayEarthlyBranches[
                        monthCyclicalIndexEarthlyBranches]);
            } else {
                int monthCyclicalIndexHeavenlyStems = afterNewYearInxBeforeStartDayHeavenlyStems + this.month;
                // Before the month's term the previous month applies, so the offset is 3. March
                // 2024 before 惊蛰 gives stem 2 (丙) and branch 0 (寅), so 丙寅.
                monthCyclicalIndexHeavenlyStems =
                    (monthCyclicalIndexHeavenlyStems - 3 <= 0 ? monthCyclicalIndexHeavenlyStems + 7 : monthCyclicalIndexHeavenlyStems - 3) % 10;
                int monthCyclicalIndexEarthlyBranches = this.month;
                monthCyclicalIndexEarthlyBranches = (this.month - 3 <= 0 ? monthCyclicalIndexEarthlyBranches + 9 : this.month - 3) % 12;
                formatPattern = formatPattern
                    .replace("NN", heavenlyStems[monthCyclicalIndexHeavenlyStems] + "" + afterNewYearInxBeforeStartDayEarthlyBranches[
                        monthCyclicalIndexEarthlyBranches]);
            }
        }

        // 替换日期干支 或 时辰干支
        if (year > 1900 && formatPattern.contains("ee") || formatPattern.contains("II")) {
            int temYear = year % 100;
            // Cycle offset of the day before 1 January, from the year's last two digits. For 2024:
            // 43 / 4 = 10, plus 31 * 5 + 15 = 170, gives 180, and 180 % 60 = 0.
            int dcur = ((temYear + 19) / 4 + ((temYear + 7) * 5 + 15)) % 60;
            // The day of year of year, month and day.
            calendar.set(year, month - 1, day);
            int index = calendar.get(Calendar.DAY_OF_YEAR);
            int daytemp = dcur + index;
            // A zero remainder wraps to index 59. For 2024-01-01: 0 + 1 = 1, so index 0, 甲子.
            int dayindex = (daytemp % 60 - 1 < 0 ? 59 : daytemp % 60 - 1);
            String dayStemBranch = sexagenaryCycle[dayindex];
            String heavenlyStemStr = dayStemBranch.substring(0, 1);

            // Maps the day stem to the stem index of that day's 子 hour. Stems five apart share a
            // start, e.g. 甲 and 己 both start at 0 (甲).
            HashMap<String, Integer> map = new HashMap<>();
            map.put("甲", 0);
            map.put("己", 0);
            map.put("乙", 2);
            map.put("庚", 2);
            map.put("丙", 4);
            map.put("辛", 4);
            map.put("丁", 6);
            map.put("壬", 6);
            map.put("戊", 8);
            map.put("癸", 8);
            Integer heavenlyStemInx = map.get(heavenlyStemStr);
            // Hours 23 and 0 give 1, so index 0 (子). Each later two-hour block adds one: 13 gives
            // 14 / 2 = 7 (未), and on a 甲 day the stem is 7 (辛), so 辛未. Hour 23 keeps the same
            // day's stem.
            int afterHour = (hour >= 23 ? hour - 23 : hour) + 1;
            int hourCyclicalIndex = afterHour / 2;
            formatPattern = formatPattern
                .replace("II", heavenlyStems[(heavenlyStemInx + hourCyclicalIndex) % 10] + "" + earthlyBranches[hourCyclicalIndex]);
            formatPattern = formatPattern.replace("ee", dayStemBranch);

        }

        // 解析时辰
        if (formatPattern.contains("I")) {
            int timeOfDay = hour < 23 ? hour + 1 : hour - 23;
            formatPattern = formatPattern.replace("I", earthlyBranches[timeOfDay / 2]);
        }
        // 解析农历月
        if (formatPattern.contains("N")) {
            // Takes the name at one-based lunarMonth from the list fetched for lunarYear.
            formatPattern = formatPattern.replace("N", lunarMonthNames.get(lunarMonth - 1));
        }
        // 解析农历日
        if (formatPattern.contains("e")) {
            String day;
            // Days 0 to 10 give 初 plus a digit (10 → 初十), 11 to 19 give 十 plus a digit (15 →
            // 十五), and 21 to 29 give 廿 plus a digit (25 → 廿五). Values above 30 leave the token
            // empty.
            if (lunarDay < 11) {
                day = Util.newBuilder("初").append(chineseDigits[lunarDay]).toString();
            } else if (lunarDay < 20) {
                day = Util.newBuilder("十").append(chineseDigits[lunarDay - 10]).toString();
            } else if (lunarDay == 20) {
                day = "二十";
            } else if (lunarDay < 30) {
                day = Util.newBuilder("廿").append(chineseDigits[lunarDay - 20]).toString();
            } else if (lunarDay == 30) {
                day = "三十";
            } else {
                day = "";
            }
            formatPattern = formatPattern.replace("e", day);
        }

        // 解析年
        if (formatPattern.contains("Y")) {
            // Each decimal digit becomes one Chinese digit, so 2024 gives 二〇二四 with no place
            // words.
            char[] c = String.valueOf(year).toCharArray();
            StringBuilder y = new StringBuilder();

            for (char a : c) {
                y.append(chineseDigits[a - '0']);
            }
            formatPattern = formatPattern.replace("Y", y.toString());
        }

        // 解析月
        String[] monthDigits = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };
        if (formatPattern.contains("CM")) {
            // For example, 12 gives 十二. There is no single-M token.
            formatPattern = formatPattern.replace("CM", monthDigits[month - 1]);
        }
        // 解析日
        String[] dayDigits = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
        if (formatPattern.contains("DD")) {
            StringBuilder d = new StringBuilder(4);
            // Reads the day of month from the current system date, not the day field, and leaves
            // the shared calendar set to now.
            calendar.setTime(new Date());
            int dInt = calendar.get(Calendar.DAY_OF_MONTH);
            // The tens word comes first, then the unit digit: 25 gives 二十五, 10 gives 十 and 7 gives
            // 七. A zero unit adds nothing.
            int dInt_ten = dInt / 10;
            if (dInt_ten == 1) {
                d.append(dayDigits[9]);
            } else if (dInt_ten == 2) {
                d.append(dayDigits[1]).append(dayDigits[9]);
            } else if (dInt_ten == 3) {
                d.append(dayDigits[2]).append(dayDigits[9]);
            }
            if (dInt % 10 > 0) {
                d.append(dayDigits[dInt % 10 - 1]);
            }
            formatPattern = formatPattern.replace("DD", d.toString());
        }

        // 解析一年中的第几天
        if (formatPattern.contains("D")) {
            Calendar dt = Calendar.getInstance();
            // Day of year of the current system date, in decimal digits, for any single D left
            // after DD.
            int index = dt.get(Calendar.DAY_OF_YEAR);
            formatPattern = formatPattern.replace("D", index + "");
        }

        // 字符串形式的时区名称，例如：中国标准时间。
        if (formatPattern.contains("zzzz")) {
            // The zone name depends on the default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("zzzz");
            formatPattern = formatPattern.replace("zzzz", dateFormat.format(date));
        }

        // ISO 8601 时区
        if (formatPattern.contains("ZZZZZ")) {
            // Longer Z runs are replaced first so a shorter replacement cannot split them. Each
            // run is passed unchanged as a SimpleDateFormat pattern.
            SimpleDateFormat dateFormat = new SimpleDateFormat("ZZZZZ");
            formatPattern = formatPattern.replace("ZZZZZ", dateFormat.format(date));
        }

        if (formatPattern.contains("ZZZZ")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("ZZZZ");
            formatPattern = formatPattern.replace("ZZZZ", dateFormat.format(date));
        }

        if (formatPattern.contains("ZZZ")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("ZZZ");
            formatPattern = formatPattern.replace("ZZZ", dateFormat.format(date));
        }

        if (formatPattern.contains("ZZ")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("ZZ");
            formatPattern = formatPattern.replace("ZZ", dateFormat.format(date));
        }

        if (formatPattern.contains("Z")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("Z");
            formatPattern = formatPattern.replace("Z", dateFormat.format(date));
        }

        if (formatPattern.contains("aa")) {
            String ap = "";
            // Hours 0–4 give 凌晨, 5–10 上午, 11–12 中午, 13–16 下午, 17–18 傍晚 and 19–23 晚上. Any other
            // hour leaves aa empty.
            if (hour >= 0 && hour < 5) {
                ap = "凌晨";
            } else if (hour < 11) {
                ap = "上午";
            } else if (hour < 13) {
                ap = "中午";
            } else if (hour < 17) {
                ap = "下午";
            } else if (hour < 19) {
                ap = "傍晚";
            } else if (hour < 24) {
                ap = "晚上";
            }
            formatPattern = formatPattern.replace("aa", ap);
        }

        return formatPattern;
    }

    /**
     * Returns 24 zero-padded "MM-dd" strings in solarTerms order, running from February to
     * January. Day = (int)(0.2422*K + C) - L/4, where K is the last two digits of the year, L is K
     * (K - 1 for the terms before March of a leap year) and C comes from the century row. Every
     * year before 2000 uses the first row.
     */
    public String[] getSolarTermDates(int year) {
        // 20世纪24节气数据
        double[][] solarTermsDates = { { 4.6295, 19.4599, 6.3826, 21.4155, 5.59, 20.888, 6.318, 21.86, 6.5, 22.2, 7.928, 23.65, 8.35, 23.95,
            8.44, 23.822, 9.098, 24.218, 8.218, 23.08, 7.9, 22.6, 6.11, 20.84 },
        // 21世纪24节气数据
            { 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438,
                22.36, 7.18, 21.94, 5.4055, 20.12 } };
        // 日期表
        String[] dates = new String[solarTerms.length];

        for (int i = 0; i < solarTerms.length; i++) {
            double[] dateSource;

            // Row 1 applies to 2000 and later and row 0 to every earlier year. Only year % 100
            // enters the formula, so within a row the dates repeat every hundred years.
            if (year >= 2000) {
                dateSource = solarTermsDates[1];
            } else {
                dateSource = solarTermsDates[0];
            }

            int coefficientK;
            // In years divisible by 4, the terms before March (indices 0, 1, 22 and 23, February
            // and January) count the leap days up to the year before.
            if ((year % 4 == 0 || year % 100 == 0 || year % 400 == 0) && (i == 0 || i == 22 || i == 23 || i == 1)) {
                coefficientK = year % 100 - 1;
            } else {
                coefficientK = year % 100;
            }

            // For 2024, index 0: (int)(5.8128 + 3.87) = 9, minus 23/4 = 5, gives day 4.
            // For 2025, index 2: (int)(6.055 + 5.63) = 11, minus 6, gives day 5.
            int termDay = (int) ((0.2422 * (year % 100)) + dateSource[i]) - (coefficientK / 4);

            // 个别年份的节气日期修正
            HashMap<Integer, Integer> greater = new HashMap<>();
            HashMap<Integer, Integer> less = new HashMap<>();

            // Per-term corrections: when the year matches the entry for index i, the day moves one
            // later (greater) or one earlier (less). Each index lists one year, and 17 and 18
            // share 2089.
            greater.put(3, 2084);
            greater.put(7, 2008);
            greater.put(10, 2016);
            greater.put(12, 2002);
            greater.put(17, 2089);
            greater.put(18, 2089);
            greater.put(19, 1978);
            greater.put(23, 2082);

            less.put(21, 2021);
            less.put(1, 2026);
            less.put(22, 2019);
            // For 2026 at index 1: (int)(6.2972 + 18.73) = 25, minus 26 / 4 = 6, gives 19. The
            // less entry then lowers it to 18, giving 02-18.
            if (greater.get(i) != null && (greater.get(i) == year)) {
                termDay += 1;
            } else {
                if (less.get(i) != null && less.get(i) == year)
                    termDay -= 1;
            }
            // Two terms per month from February, so i = 5 gives 4 (April). Indices 22 and 23 give
            // 13, which wraps to January.
            int startDayMonth = i / 2 + 2;
            if (startDayMonth == 13) {
                startDayMonth = 1;
            }
            // Locale.ROOT keeps ASCII digits with two-digit padding, the shape that the MM-dd
            // comparisons and the yyyy-MM-dd parse in format expect.
            dates[i] = String.format(Locale.ROOT, "%02d", startDayMonth) + "-" + String.format(Locale.ROOT, "%02d", termDay);
        }
        return dates;
    }

}
