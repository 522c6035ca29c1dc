/*
 * Parses text once, in the constructor, into a type code plus whatever that type needs: child
 * StringExpressions, ifelse conditions, a numeric ExpressionEvaluator or a literal result.
 * evaluate applies the typedFunctions handler for that code to text and passes result to listener.
 * onChanged and onValueChanged rerun evaluate, and this object is passed as listener to
 * host.variables and to most evaluators it creates. The helper methods read values through
 * getArgument and write result.
 */
package unnamed;

import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.function.Function;

public class StringExpression implements ValueChangeListener, ExpressionEvaluator.ValueListener, ResultProvider {
    /**
     * Returns "" whatever its input. It is registered for "ifelse" so that the constructor's name
     * lookup resolves that prefix, which the ifelse branch compares against.
     */
    private static class EmptyFunction implements Function<String, String> {
        @Override
        public String apply(String s) {
            return "";
        }
    }

    /**
     * Type codes key typedFunctions; codes 5 to 14 are used only as bare numbers.
     */
    private final static int TYPE_VARIABLE = 0;

    /**
     * No typedFunctions entry exists for this code, so evaluate leaves a literal's result as the
     * constructor set it.
     */
    private final static int TYPE_STRING = 1;

    private final static int TYPE_IF = 2;

    private final static int TYPE_NUMBER = 3;

    private final static int TYPE_ADD = 4;




    /**
     * For variables this becomes the lookup key, without its sigil and with any bracket index
     * already replaced by a number.
     */
    public String text;

    public String result;

    public ArrayList<Object> arguments;

    public ArrayList<ExpressionEvaluator> conditions;

    public ResultListener listener;

    public ViewEngine host;




    /**
     * Starts as 0, which is TYPE_VARIABLE; empty text leaves it there, so evaluate still applies
     * the type-0 handler.
     */
    public int type;




    public ArrayList<StringExpression> operands;

    public ExpressionEvaluator expression;

    public ResultListener childListener = new ChildResultListener(this);

    public HashMap<String, Function<String, String>> functions = null;

    // Evaluators selected by the expression type
    public HashMap<Integer, Function<String, String>> typedFunctions = null;

    /**
     * Stays false until the constructor finishes, so evaluate ignores callbacks fired while
     * children and evaluators are still being built.
     */
    public boolean ready;

    public StringExpression(ViewEngine host, String text, ResultListener listener) {
        // Keys are matched against the prefix before '(' or, failing that, the first character.
        // That is why "'" works as a key: quoted text such as "'hi'" resolves to it.
        functions = new HashMap<>();
        this.functions.put("ifelse", new EmptyFunction());

        functions.put("preciseeval", new PreciseEvalAction(this));

        functions.put("argb", new ArgbParser(this));


        functions.put("substr", new SubstrFunction(this));

        functions.put("strIndexOf", new StrIndexOfFunction(this));

        functions.put("strLastIndexOf", new LastIndexOfFunction(this));

        functions.put("strReplaceAll", new StrReplaceAllFunction(this));

        functions.put("strIsEmpty", new StrIsEmptyFunction(this));

        functions.put("strContains", new StrContainsHandler(this));

        functions.put("formatDate", new FormatDateFunction(this));

        functions.put("plus", new PlusFunction(this));

        functions.put("'", new QuoteFunction(this));


        typedFunctions = new HashMap<>();
        typedFunctions.put(TYPE_VARIABLE, new VariableResultAssigner(this));

        typedFunctions.put(TYPE_IF, new IfElseResultAssigner(this));


        typedFunctions.put(TYPE_NUMBER, new FloatToStringAssigner(this));

        typedFunctions.put(TYPE_ADD, new OperandConcatEvaluator(this));

        typedFunctions.put(5, new ColorFormatEvaluator(this));


        typedFunctions.put(6, new SubstringEvaluator(this));

        typedFunctions.put(7, new IndexOfEvaluator(this));

        typedFunctions.put(8, new LastIndexOfEvaluator(this));


        typedFunctions.put(9, new ReplaceAllEvaluator(this));

        typedFunctions.put(10, new RoundNumberEvaluator(this));

        typedFunctions.put(11, new IsEmptyEvaluator(this));

        typedFunctions.put(12, new ContainsEvaluator(this));


        typedFunctions.put(13, new DateFormatEvaluator(this));

        typedFunctions.put(14, new AddNumbersEvaluator(this));


        this.host = host;

        // Null text is treated as empty, and empty text skips all parsing with result "".
        this.text = text == null ? "" : text;
        this.listener = listener;
        if (!this.text.isEmpty()) {
            // functionName defaults to the first character and becomes the prefix before the first
            // '(' only when that prefix is registered: "substr('ab',0,1)" gives "substr", "#x"
            // gives "#", and "foo(1)" gives "f".
            int parentheseIndex = this.text.indexOf("(");
            String functionName = this.text.substring(0, 1);
            if (parentheseIndex >= 0) {
                String guessName = this.text.substring(0, parentheseIndex);
                if (functions.containsKey(guessName))
                    functionName = this.text.substring(0, parentheseIndex);
            }
            // Splitting happens before the branch checks, so text with a top-level '+' is a
            // concatenation even when it starts with "ifelse"; only "preciseeval" is tested first.
            ArrayList<String> ops = splitOperands(this.text);
            if (this.text.startsWith("preciseeval")) {
                applyFunction(functionName);
            } else if (ops.size() > 1) {
                type = TYPE_ADD;
                ArrayList<StringExpression> operands = new ArrayList<>();
                for (int i = 0; i < ops.size(); i++)
                    operands.add(new StringExpression(host, ops.get(i), childListener));
                this.operands = operands;
            } else if (this.text.startsWith("ifelse")) {
                // Arguments are taken between the first '(' and the final character, which is
                // assumed to be the closing ')'.
                ArrayList<String> arguments = ExpressionEvaluator.splitArguments(this.text.substring(this.text.indexOf("(") + 1, this.text.length() - 1));
                if (functionName.equals("ifelse")) {
                    type = TYPE_IF;
                    this.conditions = new ArrayList<>();
                    this.arguments = new ArrayList<>();
                    int argumentCount = arguments.size();
                    // The loop stops at count-1 so that i+1 stays in range: for (c1,'a',c2,'b',x),
                    // conditions get c1 and c2 and arguments get a and b, and the trailing odd
                    // entry is never a condition.
                    for (int i = 0; i < argumentCount - 1; i += 2) {
                        conditions.add(new ExpressionEvaluator(host, null, arguments.get(i), 0.0f, this, false));
                        addArgument(arguments.get(i + 1));
                    }
                    // The entry returned by Util.fromEnd(arguments, 1) is appended after the
                    // paired values.
                    addArgument((String) Util.fromEnd(arguments, 1));
                }
            } else if (functions != null && functions.containsKey(functionName)) {
                applyFunction(functionName);
            }
            else if (functionName.equals("#") || functionName.equals("@")) {
                type = TYPE_VARIABLE;
                // Resolve an index expression in brackets to its integer value
                if (this.text.contains("[")) {
                    // Assumes the text ends with ']'. The index is computed once and truncated, so
                    // "#list[#i+1]" with #i at 2.5 registers "list[3]", and later changes to #i do
                    // not move it.
                    String expressionText = this.text.substring(this.text.indexOf("[") + 1, this.text.length() - 1);
                    ExpressionEvaluator expression = new ExpressionEvaluator(host, null, expressionText, 0.0f, this, false);
                    String value = "" + (int) expression.value;
                    this.text = this.text.substring(0, this.text.indexOf("[") + 1) + value + "]";
                }
                this.text = this.text.substring(1);
                // The key is the name without its '#' or '@', so both sigils share one namespace.
                host.variables.addListener(this.text, this);
            } else {
                // Any '#' elsewhere, as in "max(#a,3)" when max is unregistered, makes the text a
                // numeric expression; otherwise it is a literal.
                if (this.text.contains("#")) {
                    type = TYPE_NUMBER;
                    expression = new ExpressionEvaluator(host, null, this.text, 0.0f, this, false);
                } else {
                    type = TYPE_STRING;
                    this.result = this.text;
                }
            }
        } else
            this.result = "";
        // Evaluation runs synchronously here, so listener receives the first result before the
        // constructor returns.
        ready = true;
        evaluate();
    }



    /**
     * Splits at each "+" outside quotes, parentheses and brackets, and drops the spaces outside
     * quotes: "'a b' + max(1+2,3)" gives ["'a b'", "max(1+2,3)"].
     */
    public static ArrayList<String> splitOperands(String text) {
        ArrayList<String> list = new ArrayList<>();
        StringBuilder operand = new StringBuilder();
        boolean quoted = false;
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Quotes toggle with no escaping, and brackets inside quotes leave depth unchanged; a
            // stray ')' makes depth negative, so later '+' signs stay in one operand.
            if (ch == '\'')
                quoted = !quoted;
            else if (!quoted && (ch == '(' || ch == '['))
                depth++;
            else if (!quoted && (ch == ')' || ch == ']'))
                depth--;
            // A character is kept inside quotes, or outside them when it is neither a space nor a
            // '+' at depth 0; quote marks themselves are kept.
            if (quoted || ch != ' ' && (ch != '+' || depth != 0)) {
                operand.append(ch);
            } else if (ch == '+') {
                list.add(operand.toString());
                operand.setLength(0);
            }
        }
        // The final operand is always added: empty text gives [""] and "a+" gives ["a", ""].
        list.add(operand.toString());
        return list;
    }

    /**
     * Fills `arguments` with the first `count` parsed entries. An out-of-range index is logged and
     * leaves the list partly filled.
     */
    public final void parseArguments(int count, ArrayList<String> parsedArguments) {
        try {
            arguments = new ArrayList<>();
            for (int i = 0; i < count; i++)
                addArgument(parsedArguments.get(i));
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    public final void evaluate() {
        if (!ready)
            return;
        try {
            // The handler's return value is discarded, so it has effect only through the object it
            // was built with.
            Function<String, String> action = typedFunctions.get(type);
            if (action != null) {
                action.apply(text);
            }

            // Normalized so that listener never receives null; a thrown exception also yields "".
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            result = "";
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
        if (this.listener != null)
            this.listener.onResult(this.result);
    }

    public final void formatColor() {
        try {
            // Each of the four arguments is parsed as a float, truncated, clamped to 0..255 and
            // written as two lowercase hex digits: (255, 16, 0, 300) gives "#ff1000ff".
            result = "#";
            for (int i = 0; i < 4; i++) {
                int value = (int) Float.parseFloat(getArgument(i));
                String hex = "";
                if (value < 0)
                    hex += Integer.toHexString(0);
                else if (value <= 0xFF)
                    hex += Integer.toHexString(value);
                else
                    hex += Integer.toHexString(0xFF);
                result += hex.length() == 1 ? "0" + hex : hex;
            }
        } catch (Exception e) {
            // A missing or unparsable argument replaces the partial text with "#000000".
            result = "#000000";
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    /**
     * Argument 1 must match "yyyy-MM-dd HH:mm:ss:SSS", which uses a 24-hour hour and puts the
     * milliseconds after a colon. On failure `result` keeps its previous value.
     */
    public final void formatDate() {
        try {
            String format = getArgument(0);
            String dateText = getArgument(1);
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            Date date = in.parse(dateText);
            // Argument 0 is a SimpleDateFormat pattern such as "HH:mm"; parsing and formatting
            // both use the default locale and time zone.
            result = new SimpleDateFormat(format).format(date);
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    public final void addNumbers() {
        try {
            String op0 = getArgument(0);
            String op1 = getArgument(1);
            // The sum is truncated toward zero: "1.5" and "2.9" give "4", and "-1.5" and "0" give
            // "-1".
            result = "" + (int) (Float.parseFloat(op0) + Float.parseFloat(op1));
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    public final void roundNumber() {
        try {
            String op0 = getArgument(0);
            // The scale is truncated, and the operand is evaluated as a numeric expression rather
            // than parsed literally.
            int scale = (int) Float.parseFloat(getArgument(1));
            ExpressionEvaluator operand = new ExpressionEvaluator(host, null, op0, 0.0f, null, true);
            BigDecimal bd = new BigDecimal(operand.value);
            // HALF_UP acts on the exact binary value: 2.25 at scale 1 gives "2.3", and a negative
            // scale yields exponent form, with 25 at -1 giving "3E+1".
            bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
            result = bd.toString();
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    public final void containsText() {
        try {
            String container = getArgument(0);
            String contained = getArgument(1);
            // An empty second argument counts as contained and gives "true".
            result = container.contains(contained) ? "true" : "false";
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    public final void indexOfText() {
        try {
            String container = getArgument(0);
            String contained = getArgument(1);
            // Yields "-1" when the text is absent and "0" for an empty search string.
            result = Integer.toString(container.indexOf(contained));
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    public final void isEmptyText() {
        try {
            String container = getArgument(0);

            result = container.isEmpty() ? "true" : "false";
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    public final void lastIndexOfText() {
        try {
            String container = getArgument(0);
            String contained = getArgument(1);
            // An empty search string yields the container's length, for example "3" for "abc".
            result = Integer.toString(container.lastIndexOf(contained));
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    public final void replaceAllText() {
        try {
            String container = getArgument(0);
            String contained = getArgument(1);
            String replaced = getArgument(2);
            // String.replace swaps every literal occurrence, not a regex match: "a.c" with "." and
            // "-" gives "a-c".
            result = container.replace(contained, replaced);
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    public final void substringText() {
        try {
            String source = getArgument(0);
            int start = (int) Float.parseFloat(getArgument(1));
            int count = (int) Float.parseFloat(getArgument(2));
            if (start < 0)
                start = 0;
            if (count < 0)
                count = 0;
            // Argument 2 is a length, not an end index: ("hello", 1, 3) gives "ell". Negatives
            // clamp to 0, and an end past the text throws and leaves result as it was.
            result = source.substring(start, start + count);
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    public final void applyFunction(String methodName) {
        try {
            // Unknown names do nothing; the handler receives the whole text, not just its
            // arguments, and its return value is discarded.
            Function<String, String> action = functions.get(methodName);
            if (action != null) {
                action.apply(text);
            }
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("StringExpression", e.getMessage()));
        }
    }

    @Override
    public String getResult() {
        return result;
    }

    public final String getArgument(int i) {
        // A nested argument returns the child's latest value, never null; a missing index throws,
        // which the helper methods here catch and log.
        Object value = arguments.get(i);
        if (value instanceof String)
            return (String) value;
        else
            return ((StringExpression) value).getValue();
    }

    @Override
    public void onValueChanged(String key, float newValue) {
        // Key and value are ignored; any change triggers a full re-evaluation.
        evaluate();
    }

    @Override
    public void onChanged(String key, String newValue) {
        evaluate();
    }

    public String getValue() {
        return result == null ? "" : result;
    }

    // Quoted arguments are literals, anything else is a nested expression
    public final void addArgument(String expressionValue) {
        // Requires arguments to exist already. The first and last characters are stripped, so
        // "'ab'" becomes "ab", and a lone "'" throws.
        if (expressionValue.startsWith("'"))
            arguments.add(expressionValue.substring(1, expressionValue.length() - 1));
        else
            arguments.add(new StringExpression(host, expressionValue, childListener));
    }



    public interface ResultListener {
        void onResult(String result);
    }
}
