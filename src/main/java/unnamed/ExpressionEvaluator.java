/*
 * Evaluates numeric formulas over an engine's string variables and keeps the result current. The
 * constructor strips spaces, treats null, "true" and "false" as constants, otherwise subscribes to
 * each #name the formula references and computes the first value through onChanged. evaluate is an
 * operator-precedence parser: numbers, variable values and function results go on an operand
 * stack, operators on an operator stack, and precedenceTable decides whether to push, reduce or
 * drop parentheses. Function calls go through evaluateFunction, and each new value reaches the
 * ValueListener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;
import java.util.function.Function;

/**
 * 封装公式执行细节
 */
public class ExpressionEvaluator implements ValueChangeListener, ValueSource {
    /**
     * Told of each new value together with this evaluator's name.
     */
    public ValueListener listener;
    public String name;
    public ViewEngine context;
    /**
     * 公式
     */
    public String formula;
    /**
     * 关联变量存储
     */
    public HashSet<String> dependencies;
    /**
     * Last computed value, multiplied by the engine scale when scaled is set.
     */
    public float value;
    public boolean scaled;
    /**
     * Returned by evaluate when parsing throws, and used as the value when there is no formula.
     */
    public float defaultValue = 0.0F;
    /**
     * Name-to-implementation table shared by all instances; evaluateFunction looks names up here
     * and yields 0 for unknown ones.
     */
    public static HashMap<String, Function<float[], Float>> functions = null;
    /**
     * Rows are the operator on top of the stack and columns the incoming one, both indexed by
     * operatorIndex (+ - * / % ( ) ~ ]). '<' pushes, '>' reduces the top, '=' pops a matched pair
     * such as '(' with ')', '!' marks a mismatch and ']' in the last column lets a closing bracket
     * pass. For example '+' on top meeting '*' gives '<', so multiplication binds tighter.
     */
    public static final char[][] precedenceTable = new char[][]{{'>', '>', '<', '<', '<', '<', '>', '>', ']'}, {'>', '>', '<', '<', '<', '<', '>', '>', ']'},
            {'>', '>', '>', '>', '>', '<', '>', '>', ']'}, {'>', '>', '>', '>', '>', '<', '>', '>', ']'}, {'>', '>', '>', '>', '>', '<', '>', '>', ']'},
            {'<', '<', '<', '<', '<', '<', '=', '!', ']'}, {'>', '>', '>', '>', '>', '!', '>', '>', ']'}, {'<', '<', '<', '<', '<', '<', '!', '=', ']'}};

    static {
        // Filled once when the class loads; each entry takes the evaluated argument array and
        // returns a Float.
        functions = new HashMap();
        functions.put("not", new BooleanInvertFunction());
        functions.put("abs", new AbsFirstFunction());
        functions.put("eq", new NearlyEqualFunction());
        functions.put("ne", new NotEqualFunction());
        functions.put("ge", new GreaterOrEqualFunction());
        functions.put("gt", new GreaterThanFunction());
        functions.put("le", new LessEqualFunction());
        functions.put("lt", new LessThanFunction());
        functions.put("ifelse", new IfElseFunction());
        functions.put("min", new MinOperator());
        functions.put("max", new MaxOperator());
        functions.put("round", new RoundOperator());
        functions.put("int", new IntFromFloatArray());
        functions.put("digit", new DigitExtractor());
        functions.put("rand", new RandomFloatFunction());
        functions.put("sqrt", new SqrtFunction());
        functions.put("sin", new SinFunction());
        functions.put("cos", new CosineFunction());
        functions.put("tan", new TanFunction());
        functions.put("asin", new ArcSinFunction());
        functions.put("acos", new AcosFunction());
        functions.put("atan", new AtanFunction());
        functions.put("pow", new PowFunction());
        functions.put("plus", new FloatSumFunction());
    }

    @Override
    public String valueString() {
        // Uses Java's default float text, e.g. "2.0" for two.
        return "" + this.value;
    }

    public void setValue(float value) {
        // Stores the value without evaluating the formula, then notifies.
        this.value = value;
        if (this.listener != null) {
            this.listener.onValueChanged(this.name, this.value);
        }

    }
/**
 * 初始化公式解析：登记公式中引用的变量（#name、#name[expr]）并计算初值
 */
    public ExpressionEvaluator(ViewEngine context, String name, String formula, float defaultValue, ValueListener listener, boolean stretch) {
        this.context = context;
        this.name = name;
        this.listener = listener;
        this.dependencies = new HashSet();
        this.defaultValue = defaultValue;
        boolean constant;
        if (formula == null) {
            //无公式时直接使用默认值
            this.value = defaultValue;
            constant = true;
            if (this.listener != null) {
                this.listener.onValueChanged(this.name, this.value);
            }
        } else {
            // Only spaces are removed, once, so later evaluations and the scan below see the
            // compacted formula.
            this.formula = formula.replace(" ", "");
            // Exact "true" and "false" become 1 and 0 and subscribe to no variables.
            if (this.formula.equals("true")) {
                this.setValue(1.0F);
                constant = true;
            } else if (this.formula.equals("false")) {
                this.setValue(0.0F);
                constant = true;
            } else {
                constant = false;
            }
        }

        // Only real formulas subscribe to variables and get an initial evaluation.
        if (!constant) {
            this.scaled = stretch;
            String lastWord;
            String expressionInner;
            int expressionEnd;
            int expressionSize;
            int i;
            char ch;

            // A name runs from '#' to the next operator, comma, ')' or ']'; e.g. "#a+#b*2"
            // subscribes to a and b and records both in dependencies.
            if (this.formula.contains("#")) {
                // The '~' end marker is an operator per isOperator, so a name at the very end of
                // the formula is still closed and registered.
                expressionInner = Util.appendTwo(new StringBuilder(), this.formula, "~");
                expressionSize = expressionInner.length();
                lastWord = null;
                for (expressionEnd = 0; expressionEnd < expressionSize; ++expressionEnd) {
                    ch = expressionInner.charAt(expressionEnd);
                    if (!isOperator(ch) && ch != ',' && ch != ')' && ch != ']') {
                        if (ch == '#') {
                            //当前字节为公式变量引用符
                            lastWord = "";
                        } else if (lastWord != null) {
                            lastWord = lastWord + ch;
                        }
                    } else {
                        // For "#list[#i+1]" with #i = 2, this listens to "list[3]". The index is
                        // evaluated once here, with no listener, so later changes to #i neither
                        // move the subscription nor reach this listener. Indexed names are also
                        // not added to dependencies.
                        if (ch == '[') {
                            if (lastWord != null) {
                                i = findClosingBracket(expressionInner, expressionEnd);
                                String inner = expressionInner.substring(expressionEnd + 1, i);
                                StringBuilder builder = new StringBuilder();
                                builder.append(lastWord);
                                builder.append("[");
                                builder.append((int)evaluate(context, inner, 0.0F));
                                builder.append("]");
                                this.context.variables.addListener(builder.toString(), this);
                                // Scanning resumes after the closing ']', so names inside the
                                // index are not subscribed by this scan.
                                expressionEnd = i;
                            }
                        } else {
                            // An operator with no pending name, such as the '+' in "1+2", changes
                            // nothing.
                            if (lastWord == null) {
                                continue;
                            }
                            this.context.variables.addListener(lastWord, this);
                            this.dependencies.add(lastWord);
                        }
                        lastWord = null;
                    }
                }
            }

            // Computes and publishes the starting value; onChanged ignores both null arguments.
            this.onChanged(null, null);
        }

    }

    /**
     * Returns defaultValue for a null expression or any exception, and -1 when applyOperator
     * reports a mismatch. Trace of "2+3*4": '~' starts the operator stack; 2 is pushed; '+' meets
     * '~' and is pushed; 3 is pushed; '*' meets '+' and is pushed; 4 is pushed; the final '~'
     * reduces 3*4 to 12, then 2+12 to 14, and the loop stops when '~' meets '~'.
     */
    public static float evaluate(ViewEngine context, String expression, float defaultValue) {
        if (expression == null) {
            return defaultValue;
        } else {
            try {
                Stack<Float> operandStack = new Stack();
                Stack<Character> operatorStack = new Stack();
                operatorStack.add('~');
                String expr = expression + "~";
                char ch = expr.charAt(0);
                // A leading minus gets a 0 operand, so "-5" is read as 0-5.
                if (ch == '-') {
                    operandStack.push(0.0F);
                }

                String variableName = null;
                String collectionName = null;
                int position = 0;
                // Stops when the appended '~' meets the bottom '~', once every operator is
                // reduced; each branch leaves position on the next character to read.
                for (; ch != '~' || operatorStack.peek() != '~'; ch = expr.charAt(position)) {
                    // Digits are read up to the next operator, so "1.5" becomes one number.
                    if (variableName == null && ch >= '0' && ch <= '9') {
                        StringBuffer number = new StringBuffer();

                        do {
                            ch = expr.charAt(position);
                            if (isOperator(ch)) {
                                break;
                            }

                            number.append(ch);
                            ++position;
                        } while(true);

                        operandStack.push(Float.parseFloat(number.toString()));
                    } else if (isOperator(ch)) {
                        // The pending variable or indexed value is pushed inside applyOperator
                        // before the operator is handled, then cleared here.
                        position = applyOperator(operandStack, operatorStack, ch, position, variableName, collectionName, context);
                        if (position < 0) {
                            return -1.0F;
                        }

                        variableName = null;
                        collectionName = null;
                    } else if (ch == '#') {
                        StringBuffer variableBuffer = new StringBuffer();

                        // Collects the name after '#' up to the next operator.
                        for (variableBuffer.append(""); !isOperator(ch = expr.charAt(++position)); variableBuffer.append(ch)) {
                        }

                        ch = expr.charAt(position);
                        variableName = variableBuffer.toString();
                        // For "#list[#i]" with #i = 2 the value of "list[2]" is used; (int)
                        // truncates, so an index of 1.9 reads list[1]. position lands on the ']',
                        // whose operator step pushes that value.
                        if (ch == '[') {
                            int closingBracketIndex = findClosingBracket(expression, position);
                            String innerExpression = expression.substring(position + 1, closingBracketIndex);
                            StringBuilder builder = new StringBuilder();
                            builder.append(variableName);
                            builder.append("[");
                            builder.append((int)evaluate(context, innerExpression, 0.0F));
                            builder.append("]");
                            collectionName = builder.toString();
                            variableName = null;
                            position = closingBracketIndex;
                        }
                    } else {
                        // Any other character starts a function call such as "max(1,2)"; the whole
                        // balanced call text is evaluated and skipped.
                        String functionExpression = extractParenthesized(expression, position);
                        operandStack.push(evaluateFunction(context, functionExpression, 0.0F));
                        position += functionExpression.length();
                    }
                }

                // A name still pending at the end, as in the lone formula "#a", is read here
                // because the loop stops before its operator step.
                if (variableName != null) {
                    operandStack.push(parseFloatOr(context.variables.getValue(variableName), 0.0F));
                }

                // The top operand is the result; an empty stack, as for an empty expression,
                // throws and yields defaultValue.
                return operandStack.peek();
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * Re-evaluates the whole formula on any change of a watched variable, ignoring both arguments.
     * With scaled set, a formula value of 10 and an engine scale of 1.5 give 15.
     */
    @Override
    public void onChanged(String name, String value) {
        if (this.formula != null) {
            if (this.scaled) {
                this.value = evaluate(this.context, this.formula, this.defaultValue) * this.context.scale;
            } else {
                this.value = evaluate(this.context, this.formula, this.defaultValue);
            }

            if (this.listener != null) {
                this.listener.onValueChanged(this.name, this.value);
            }
        }

    }

    /**
     * Characters that end a number or name; '.' is not among them, so decimal points stay inside
     * numbers, and neither is ',', which splitArguments handles.
     */
    public static boolean isOperator(char ch) {
        if (ch == '+') {
            return true;
        } else if (ch == '-') {
            return true;
        } else if (ch == '*') {
            return true;
        } else if (ch == '/') {
            return true;
        } else if (ch == '%') {
            return true;
        } else if (ch == '(') {
            return true;
        } else if (ch == ')') {
            return true;
        } else if (ch == '~') {
            return true;
        } else if (ch == '[') {
            return true;
        } else {
            return ch == ']';
        }
    }

    /**
     * Copies from startIndex up to and including the ')' that balances the first '(' seen, e.g.
     * "max(2,(3))*4" from 0 gives "max(2,(3))". Without parentheses it copies to the end of the
     * string.
     */
    public static String extractParenthesized(String expr, int startIndex) {
        int length = expr.length();
        StringBuffer buffer = Util.newBuffer("");

        char ch;
        boolean completed;
        int parenthesesCount = 0;
        for (completed = false; !completed && startIndex != length; ++startIndex) {
            ch = expr.charAt(startIndex);

            buffer.append(ch);
            if (ch == '(') {
                ++parenthesesCount;
            } else if (ch == ')') {
                --parenthesesCount;
                if (parenthesesCount == 0) {
                    completed = true;
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Returns the index of the ']' matching the '[' at startPosition, e.g. 6 for "a[b[1]]" from 1;
     * if none matches, the last index of the text.
     */
    public static int findClosingBracket(String text, int startPosition) {
        int length = text.length();
        boolean found = false;

        int depth;
        char ch;
        for (depth = 0; !found && startPosition != length; ++startPosition) {
            ch = text.charAt(startPosition);
            if (ch == '[') {
                ++depth;
            } else if (ch == ']') {
                --depth;
                if (depth == 0) {
                    found = true;
                }
            }
        }

        return startPosition - 1;
    }

    /**
     * Returns 0 when there is no '('. The argument string runs from after the first '(' to before
     * the last character, so the call text must end with ')'.
     */
    public static float evaluateFunction(ViewEngine context, String expr, float defaultValue) {
        int openParen = expr.indexOf('(');
        if (openParen >= 0 && openParen <= expr.length()) {
            String function = expr.substring(0, openParen);
            String arguments = expr.substring(openParen + 1, expr.length() - 1);
            float result;
            // The argument is "#name", so the '#' is cut off. Returns 1 when the entry's value is
            // null.
            if (function.equals("isnull")) {
                context.variables.getEntry(arguments.substring(1));
                if (context.variables.getEntry(arguments.substring(1)).currentValue == null) {
                    result = 1.0F;
                } else {
                    result = 0.0F;
                }

                return result;
            } else {
                // -1 is the result when a string helper yields null or empty text or throws; -2
                // marks that the name is not a string helper.
                result = -1.0F;

                try {
                    if (!function.equals("strContains") && !function.equals("strIndexOf") && !function.equals("strLastIndexOf") && !function.equals("strIsEmpty")) {
                        result = -2.0F;
                    } else {
                        // The call is rebuilt as text for StringExpression; "true" and "false" map
                        // to 1 and 0, and other text must parse as a float.
                        StringExpression stringExpression = new StringExpression(context, function + "(" + arguments + ")", null);
                        String stringValue = stringExpression.getValue();
                        if (stringValue != null && !stringValue.equals("")) {
                            if (stringValue.equals("true")) {
                                result = 1.0F;
                            } else if (stringValue.equals("false")) {
                                result = 0.0F;
                            } else {
                                result = Float.parseFloat(stringValue);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                if (result != -2.0F) {
                    return result;
                } else if (function.equals("len")) {
                    // len counts the raw argument characters after dropping '-' and '.', so
                    // len(-12.5) is 3.
                    return (float)arguments.replace("-", "").replace(".", "").length();
                } else {
                    // Other names evaluate each top-level argument with the caller's default and
                    // apply the table's function; unknown names give 0.
                    ArrayList<String> argumentList = splitArguments(arguments);
                    float[] args = new float[argumentList.size()];

                    for(int i = 0; i < argumentList.size(); ++i) {
                        args[i] = evaluate(context, argumentList.get(i), defaultValue);
                    }

                    Function<float[], Float> funcRef = functions.get(function);
                    return funcRef != null ? funcRef.apply(args) : 0.0F;
                }
            }
        } else {
            return 0.0F;
        }
    }

    /**
     * Pending variable and indexed values are pushed first, as 0 if missing or non-numeric.
     * Returns the next position (the same one after a reduction, so the operator is compared
     * again), or -1 on a mismatch.
     */
    public static int applyOperator(Stack<Float> operandStack, Stack<Character> operatorStack, char operator, int position, String variableName, String collectionPath, ViewEngine context) {
        if (variableName != null) {
            operandStack.push(parseFloatOr(context.variables.getValue(variableName), 0.0F));
        }

        if (collectionPath != null) {
            operandStack.push(parseFloatOr(context.variables.getValue(collectionPath), 0.0F));
        }

        char topOperator = operatorStack.peek();
        int topIndex = operatorIndex(topOperator);
        int currentIndex = operatorIndex(operator);
        float result;
        // A '[' maps to -1 and makes this lookup throw, which evaluate turns into its default
        // value; brackets after a name are consumed before reaching here.
        switch(precedenceTable[topIndex][currentIndex]) {
            case ']':
                return position + 1;
            case '=':
                operatorStack.pop();
                return position + 1;
            case '<':
                operatorStack.push(operator);
                return position + 1;
            case '>':
                // The right operand is popped first, so 8-3 gives 5, not -3. Float division by
                // zero gives an infinity or NaN rather than an exception.
                float rightExpression = operandStack.pop();
                float leftExpression = operandStack.pop();
                char operatorSymbol = operatorStack.pop();
                result = 0.0F;
                switch(operatorSymbol) {
                    case '%':
                        // Java float remainder, e.g. 7.5 % 2 is 1.5.
                        result = leftExpression % rightExpression;
                        break;
                    case '(':
                    case ')':
                    default:
                        break;
                    case '*':
                        result = leftExpression * rightExpression;
                        break;
                    case '+':
                        result = leftExpression + rightExpression;
                        break;
                    case '-':
                        result = leftExpression - rightExpression;
                        break;
                    case '/':
                        result = leftExpression / rightExpression;
                }

                operandStack.push(result);
                break;
            case '!':
                return -1;
        }

        return position;
    }

    /**
     * Maps an operator to its table row and column; '[' and any other character give -1.
     */
    public static int operatorIndex(char ch) {
        int operatorIndex = -1;
        switch(ch) {
            case '%':
                operatorIndex = 4;
                break;
            case '(':
                operatorIndex = 5;
                break;
            case ')':
                operatorIndex = 6;
                break;
            case '*':
                operatorIndex = 2;
                break;
            case '+':
                operatorIndex = 0;
                break;
            case '-':
                operatorIndex = 1;
                break;
            case '/':
                operatorIndex = 3;
                break;
            case '[':
            default:
                break;
            case ']':
                operatorIndex = 8;
                break;
            case '~':
                operatorIndex = 7;
        }

        return operatorIndex;
    }

    /**
     * Also returns fallback for null, since Float.parseFloat throws on it, as happens for an unset
     * variable.
     */
    public static float parseFloatOr(String text, float fallback) {
        try {
            return Float.parseFloat(text);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Splits at commas outside parentheses, e.g. "max(1,2),3" gives "max(1,2)" and "3"; only
     * parentheses count for nesting. An empty last piece is dropped, so "1," yields one argument,
     * but an empty piece before a comma is kept.
     */
    public static ArrayList<String> splitArguments(String args) {
        ArrayList<String> list = new ArrayList();
        int length = args.length();
        String currentArgument = "";
        int parenthesesCount = 0;

        for(int i = 0; i < length; ++i) {
            char ch = args.charAt(i);
            if (ch == '(') {
                currentArgument = "" + currentArgument + ch;
                ++parenthesesCount;
            } else if (ch == ')') {
                currentArgument = "" + currentArgument + ch;
                --parenthesesCount;
            } else if (ch == ',' && parenthesesCount == 0) {
                list.add(currentArgument);
                currentArgument = "";
            } else {
                currentArgument = "" + currentArgument + ch;
            }
        }

        if (!currentArgument.equals("")) {
            list.add(currentArgument);
        }

        return list;
    }

    /**
     * Receives the evaluator's name and each value it publishes, from setValue, the constructor
     * and onChanged.
     */
    public interface ValueListener {
        void onValueChanged(String name, float value);
    }
}
