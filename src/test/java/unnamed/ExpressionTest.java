/*
 * Exercises the formula engines directly on a ViewEngine built with a null second argument and no
 * loaded theme. num builds an ExpressionEvaluator and reads its value, str builds a
 * StringExpression and reads getValue, and parseVar feeds one Var tag to the engine's tag parser.
 * Tests set variables before building an expression and read its result right after construction.
 * They then change variables to check that evaluators, string expressions, Var tags and format
 * bindings follow through their listeners. Other cases cover fallback results for malformed input,
 * the lunar calendar formatter and a persisted array variable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * The expression engines as the theme engine creates them: numeric formulas (ExpressionEvaluator),
 * string expressions (StringExpression) and the variables (EntryStore, VariableNode) they read.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionTest {
    /**
     * A distinctive default, so the default-value path can be told apart from real results such as
     * 0 or -1.
     */
    private static final float FALLBACK = -99f;

    private ViewEngine engine;

    @Before
    public void setUp() {
        // A new engine per test, so variables set in one test never reach another.
        engine = new ViewEngine(RuntimeEnvironment.getApplication(), null);
    }

    private float num(String formula) {
        // No name, FALLBACK as default, no listener, and not scaled (the last argument false).
        return new ExpressionEvaluator(engine, null, formula, FALLBACK, null, false).value;
    }

    private String str(String text) {
        return new StringExpression(engine, text, null).getValue();
    }

    /** A theme's Var tag, handed to the engine as its "Var" tag parser does. */
    private void parseVar(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Moves the parser from the start of the document onto the Var start tag, which is where
        // parseVar expects to be.
        parser.next();
        engine.parseVar(parser);
    }

    @Test
    public void numericFormulasReadOperatorsAndVariables() {
        engine.setVariable("a", "4");
        engine.setVariable("i", "2");
        engine.setVariable("list[3]", "7");
        // Multiplication binds tighter: 2*3 = 6 first, then 1+6 = 7.
        assertEquals(7f, num("1+2*3"), 0f);
        assertEquals(9f, num("(1 + 2) * 3"), 0f);
        assertEquals(2f, num("10%4"), 0f);
        assertEquals(2f, num("-3+5"), 0f);
        // #a = 4, so 4*1.5/4 = 1.5.
        assertEquals(1.5f, num("#a*1.5/4"), 1e-6f);
        // The index is an expression of its own: #i+1 = 3 reads list[3].
        assertEquals(7f, num("#list[#i+1]"), 0f);
        // Unknown and non-numeric variables read as 0.
        engine.setVariable("word", "abc");
        // Both unknown and non-numeric read as 0, so 0+0+1 = 1.
        assertEquals(1f, num("#nothing+#word+1"), 0f);
        assertEquals(1f, num("true"), 0f);
        assertEquals(0f, num("false"), 0f);
        // Scaled formulas are multiplied by the engine's scale.
        engine.scale = 2f;
        // #a*2 = 8, times scale 2 = 16.
        assertEquals(16f, new ExpressionEvaluator(engine, null, "#a*2", 0f, null, true).value, 0f);
    }

    @Test
    public void registeredFunctionsGiveTheirValues() {
        engine.setVariable("a", "-2.5");
        assertEquals(1f, num("not(0)"), 0f);
        assertEquals(0f, num("not(3)"), 0f);
        assertEquals(2.5f, num("abs(#a)"), 0f);
        assertEquals(1f, num("eq(2,2)"), 0f);
        assertEquals(0f, num("ne(2,2)"), 0f);
        assertEquals(1f, num("ge(2,2)"), 0f);
        assertEquals(0f, num("gt(2,2)"), 0f);
        assertEquals(1f, num("le(2,2)"), 0f);
        assertEquals(0f, num("lt(2,2)"), 0f);
        // ifelse takes condition/value pairs and a last default.
        assertEquals(7f, num("ifelse(0,5,1,7,9)"), 0f);
        assertEquals(9f, num("ifelse(0,5,0,7,9)"), 0f);
        assertEquals(-2.5f, num("min(3,#a)"), 0f);
        assertEquals(3f, num("max(3,#a)"), 0f);
        // 2.5 rounds up to 3, and int truncates -2.5 toward zero to -2.
        assertEquals(3f, num("round(2.5)"), 0f);
        assertEquals(-2f, num("int(#a)"), 0f);
        // Counts digits from the right: in 472 they are 2, 7, 4, so the 3rd is 4.
        assertEquals(4f, num("digit(472,3)"), 0f);
        float random = num("rand(1)");
        assertTrue(random >= 0f && random < 1f);
        assertEquals(4f, num("sqrt(16)"), 0f);
        assertEquals((float) Math.sin(1), num("sin(1)"), 1e-6f);
        assertEquals((float) Math.cos(1), num("cos(1)"), 1e-6f);
        assertEquals((float) Math.tan(1), num("tan(1)"), 1e-6f);
        assertEquals((float) (Math.PI / 2), num("asin(1)"), 1e-6f);
        assertEquals(0f, num("acos(1)"), 1e-6f);
        assertEquals((float) (Math.PI / 4), num("atan(1)"), 1e-6f);
        assertEquals(8f, num("pow(2,3)"), 0f);
        assertEquals(3.5f, num("plus(1.5,2)"), 0f);
        // len counts the argument's characters without '-' and '.'.
        assertEquals(3f, num("len(-12.5)"), 0f);
        // #a+10 = 7.5, min(5,7.5) = 5, max(1,5) = 5.
        assertEquals(5f, num("max(1,min(5,#a+10))"), 0f);
        assertEquals(1f, num("isnull(#never_set)"), 0f);
        assertEquals(0f, num("isnull(#a)"), 0f);
        // String functions are delegated to the string engine: "true" is 1, numbers are read.
        assertEquals(1f, num("strContains('abc','b')"), 0f);
        // strIndexOf is zero-based, so the first 'c' is at 2, plus 1 is 3.
        assertEquals(3f, num("strIndexOf('abcabc','c')+1"), 0f);
        assertEquals(5f, num("strLastIndexOf('abcabc','c')"), 0f);
        assertEquals(1f, num("strIsEmpty('')"), 0f);
    }

    @Test
    public void stringFunctionsGiveTheirText() {
        engine.setVariable("name", "Ann");
        engine.setVariable("n", "3.7");
        assertEquals("Ann", str("@name"));
        assertEquals("abc", str("'abc'"));
        assertEquals("Hi,Ann", str("'Hi,'+@name"));
        // Text holding '#' elsewhere is a numeric formula, truncated: 2*3.7-4 = 3.4.
        assertEquals("3", str("2*#n-4"));
        // Components above 255 become 255, so 300.7 gives ff; 255, 16 and 0 give ff, 10 and 00.
        assertEquals("#ff1000ff", str("argb(255,16,0,300.7)"));
        // The arguments are start and length: from index 1, three characters of "abcdef" give
        // "bcd".
        assertEquals("bcd", str("substr('abcdef',1,3)"));
        assertEquals("An", str("substr(@name,0,2)"));
        assertEquals("2", str("strIndexOf('abcabc','c')"));
        assertEquals("5", str("strLastIndexOf('abcabc','c')"));
        assertEquals("a_b_c", str("strReplaceAll('a-b-c','-','_')"));
        assertEquals("true", str("strContains('abc','b')"));
        assertEquals("false", str("strContains('abc','x')"));
        assertEquals("true", str("strIsEmpty('')"));
        assertEquals("2024/03/05", str("formatDate('yyyy/MM/dd','2024-03-05 10:20:30:000')"));
        // The sum 4.4 comes back as text truncated to "4".
        assertEquals("4", str("plus(1.5,2.9)"));
        // 10/3 = 3.333…, kept to 2 decimals.
        assertEquals("3.33", str("preciseeval(10/3,2)"));
        // #n = 3.7 is greater than 1, so the first branch is taken.
        assertEquals("big", str("ifelse(gt(#n,1),'big','small')"));
        assertEquals("small", str("ifelse(gt(#n,5),'big','small')"));
    }

    @Test
    public void variableChangeReachesDependentExpressions() throws Exception {
        engine.setVariable("n", "3");
        ArrayList<Float> numbers = new ArrayList<>();
        // Named "t", with a listener that records each new value.
        ExpressionEvaluator twice = new ExpressionEvaluator(engine, "t", "#n*2", 0f, (name, value) -> numbers.add(value), false);
        ArrayList<String> texts = new ArrayList<>();
        // @unit is still unset here and adds nothing to the text.
        StringExpression label = new StringExpression(engine, "ifelse(gt(#n,5),'high','low')+@unit", texts::add);
        // Variables declared by the theme follow their expressions too.
        parseVar("<Var name=\"total\" expression=\"#n*2+1\"/>");
        parseVar("<Var name=\"title\" type=\"string\" expression=\"'n='+@n\"/>");
        // A variable whose expression reads itself gets no listener, so it never loops.
        parseVar("<Var name=\"self\" expression=\"#self+1\"/>");
        // #n = 3 gives 3*2+1 = 7, stored as float text "7.0".
        assertEquals("7.0", engine.variables.getValue("total"));
        assertEquals("low", label.getValue());

        engine.setVariable("unit", "!");
        // unit is set before n, so the last change on n produces "high!" and #n = 6 gives 12 and
        // 13 below.
        engine.setVariable("n", "6");
        assertEquals(12f, twice.value, 0f);
        assertEquals(Float.valueOf(12f), numbers.get(numbers.size() - 1));
        assertEquals("high!", label.getValue());
        assertEquals("high!", texts.get(texts.size() - 1));
        assertEquals("13.0", engine.variables.getValue("total"));
        assertEquals("n=6", engine.variables.getValue("title"));
        // With no listener and no usable value, self stays unset.
        assertNull(engine.variables.getValue("self"));
    }

    @Test
    public void formattedTextFollowsItsParas() throws Exception {
        engine.setVariable("h", "7.9");
        engine.setVariable("m", "ok");
        XmlPullParser parser = Xml.newPullParser();
        // paras is a comma-separated list. The numeric #h = 7.9 fills %02d as "07", and the string
        // @m fills %s.
        parser.setInput(new StringReader("<Text format=\"%02d:%s\" paras=\"#h, @m\"/>"));
        parser.next();
        TextPathNode text = new TextPathNode(engine);
        text.loadFromXml(parser, "Text");
        assertEquals("07:ok", text.text);
        engine.setVariable("h", "12");
        assertEquals("12:ok", text.text);
        // A format that does not fit its paras is shown as it is written.
        new FormatBinding(engine, "%d:%d", "#h", text);
        assertEquals("%d:%d", text.text);
    }

    @Test
    public void malformedExpressionsFallBackInsteadOfThrowing() {
        // Unknown function: 0.
        assertEquals(2f, num("foo(1)+2"), 0f);
        // A missing argument, an empty formula or no formula give the default value.
        assertEquals(FALLBACK, num("max(1)+2"), 0f);
        assertEquals(FALLBACK, num(""), 0f);
        assertEquals(FALLBACK, num(null), 0f);
        // Unbalanced parentheses give -1.
        assertEquals(-1f, num("(1+2"), 0f);
        assertEquals(-1f, num("1+2)"), 0f);
        // A string function that fails inside a numeric formula gives -1.
        assertEquals(-1f, num("strIndexOf('abc')"), 0f);
        // Unknown string functions stay literal text; failed functions give "" or their fallback.
        assertEquals("foo(1)", str("foo(1)"));
        assertEquals("", str("substr('abc',1)"));
        assertEquals("", str("substr('abc',2,5)"));
        assertEquals("", str("formatDate('yyyy','not a date')"));
        // Too few components give black, "#000000".
        assertEquals("#000000", str("argb(1,2)"));
        assertEquals("", str(null));
    }

    @Test
    public void chineseCalendarNamesLunarMonthsAndDays() {
        ChineseCalendarFormatter formatter = new ChineseCalendarFormatter();
        // The formatter's own date is now; the lunar helper overrides year, month and day for each
        // case.
        formatter.date = new Date();
        // 2024-02-10 is the lunar new year; 2023 has a leap second month from 2023-03-22.
        assertEquals("正月初一", lunar(formatter, 2024, 2, 10, "Ne"));
        assertEquals("闰二月初一", lunar(formatter, 2023, 3, 22, "Ne"));
        assertEquals("四月初一", lunar(formatter, 2023, 5, 19, "Ne"));
        // 2024-02-29 and 2024-03-01 are the 20th and 21st days of the first lunar month.
        assertEquals("二十", lunar(formatter, 2024, 2, 29, "e"));
        assertEquals("廿一", lunar(formatter, 2024, 3, 1, "e"));
        // The day's stem-branch is that of the date given, not of the formatter's creation.
        assertEquals("乙丑", lunar(formatter, 2024, 1, 2, "ee"));
        assertEquals("戊辰", lunar(formatter, 2024, 3, 5, "ee"));
        // In a leap year the January terms move, July's do not.
        String[] terms = formatter.getSolarTermDates(2024);
        // Indices 10 and 11 hold the July terms and 22 and 23 the January terms, each as month-day
        // text.
        assertEquals("07-06 07-22 01-06 01-20", terms[10] + " " + terms[11] + " " + terms[22] + " " + terms[23]);
    }

    /**
     * month is passed as it is written in a date, 1-based, and the pattern chooses month-and-day
     * ("Ne"), day ("e") or the day's stem-branch ("ee").
     */
    private static String lunar(ChineseCalendarFormatter formatter, int year, int month, int day, String pattern) {
        formatter.year = year;
        formatter.month = month;
        formatter.day = day;
        formatter.formatPattern = pattern;
        return formatter.format();
    }

    @Test
    public void indexedReadsAddNoListenersAndNotifyOnlyTheirName() {
        engine.setVariable("i", "1");
        engine.setVariable("list[1]", "7");
        ArrayList<String> names = new ArrayList<>();
        ExpressionEvaluator pick = new ExpressionEvaluator(engine, "pick", "#list[#i]", 0f, (name, value) -> names.add(name), false);
        // Listeners on i before the updates. Re-evaluating the indexed read must not add one on
        // every change.
        int listeners = engine.variables.getEntry("i").valueListeners.size();
        engine.setVariable("list[1]", "8");
        engine.setVariable("list[1]", "9");
        engine.setVariable("i", "0");
        assertEquals(9f, pick.value, 0f);
        assertEquals(listeners, engine.variables.getEntry("i").valueListeners.size());
        // Every notification carries the evaluator's name "pick", never null.
        assertFalse(names.contains(null));
    }

    @Test
    public void stringOperandsKeepTheirPlusSpacesAndHour() {
        engine.setVariable("n", "5");
        engine.setVariable("name", "Ann");
        // A plus inside a call's arguments or inside quotes is not a concatenation.
        assertEquals("big", str("ifelse(gt(#n+1,5),'big','small')"));
        // The '+' between quotes is searched for, and it sits at index 1 of "a+b".
        assertEquals("1", str("strIndexOf('a+b','+')"));
        assertEquals("Hi, dear Ann", str("'Hi, dear ' + @name"));
        // HH is the 24-hour hour, so 12 stays 12.
        assertEquals("12:20", str("formatDate('HH:mm','2024-03-05 12:20:30:000')"));
    }

    @Test
    public void persistedArrayVarComesBackUnderItsName() throws Exception {
        // A two-element number array, persisted. With no theme loaded the values file is named
        // null.values, as the next lines show.
        parseVar("<Var name=\"arr\" type=\"number[]\" size=\"2\" expression=\"5\" persist=\"true\"/>");
        engine.setVariable("arr", "9");
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "null.values");
        for (int i = 0; i < 200 && saved.length() == 0; i++) {
            Thread.sleep(10);
        }
        // A new engine whose stored values are loaded before the theme's Var tag is read.
        engine = new ViewEngine(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 200 && engine.loadPersistedValue("arr") == null; i++) {
            Thread.sleep(10);
        }
        // The stored 9 wins over the tag's expression 5 because it was loaded before the tag was
        // parsed.
        parseVar("<Var name=\"arr\" type=\"number[]\" size=\"2\" expression=\"5\" persist=\"true\"/>");
        assertEquals("9", engine.variables.getValue("arr"));
    }
}
