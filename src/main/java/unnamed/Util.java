/*
 * Static helpers for linear scaling, string concatenation, keyed Hashtable puts and a few combined
 * append-and-report steps.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;


public class Util {
    public static float scaleOffset(float value, float offset, float scale, float base) {
        // For value 5, offset 1, scale 2 and base 3 the result is (5 - 1) * 2 + 3 = 11.
        return ((value - offset) * scale) + base;
    }

    public static int scaleDiv(int value, int offset, int scale, int divisor) {
        // Uses integer math: value 10, offset 4, scale 3 and divisor 4 give 18 / 4 = 4, with the
        // remainder dropped; a zero divisor throws ArithmeticException.
        return (scale * (value - offset)) / divisor;
    }

    public static <T> T fromEnd(ArrayList<T> arrayList, int offset) {
        // An offset of 1 returns the last element; 0, or an offset larger than the size, throws
        // IndexOutOfBoundsException.
        return arrayList.get(arrayList.size() - offset);
    }

    public static String concat(String s1, String s2) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(s1);
        buffer.append(s2);
        return buffer.toString();
    }

    public static String concatThree(String s1, String s2, String s3) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(s1);
        buffer.append(s2);
        buffer.append(s3);
        return buffer.toString();
    }

    public static StringBuffer newBuffer(String s1) {
        return new StringBuffer().append(s1);
    }

    public static void appendRatioAndSet(float value, float scale, StringBuilder stringBuilder, ViewEngine engine, String name) {
        // A zero scale appends Infinity or NaN rather than throwing; anything already in the builder
        // stays before the ratio.
        stringBuilder.append(value / scale);
        engine.setVariable(name, stringBuilder.toString());
    }

    public static void putIntKey(int i, Hashtable hashtable, Object obj) {
        // The int is boxed, so later lookups must use an Integer key with the same value.
        hashtable.put(Integer.valueOf(i), obj);
    }

    public static void putErrorCode(String str, String str2, Hashtable hashtable, Object obj) {
        // Keyed by domain and key, compared by value (Xerces' own key class is not public).
        hashtable.put(java.util.Arrays.asList(str, str2), obj);
    }

    public static void appendAndLog(StringBuilder stringBuilder, String str, String str2) {
        stringBuilder.append(str);
        // The builder's full text, not only str, is passed on, with str2 as the first argument.
        com.huawei.hianalytics.g.b.c(str2, stringBuilder.toString());
    }

    public static void shutdownAndLog(ExecutorService executorService, String tag, String msg) {
        // shutdownNow interrupts running tasks and drops queued ones before the message is logged.
        executorService.shutdownNow();
        Logger.getInstance().info(tag, msg);
    }

    public static String join(String s1, String s2) {
        return s1 + s2;
    }

    public static String appendTwo(StringBuilder stringBuilder, String s1, String s2) {
        stringBuilder.append(s1);
        stringBuilder.append(s2);
        // Returns the whole builder content, including any text it held before.
        return stringBuilder.toString();
    }

    public static StringBuilder newBuilder(String s1) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(s1);
        return stringBuilder;
    }
}
