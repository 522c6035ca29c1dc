/*
 * Builds a variable from a Var element and keeps its value current. parseVariable reads the
 * attributes, creates element entries named like "a[0]" for array types, and hands the expression
 * to a string or numeric evaluator that calls back into onResult or onValueChanged. Both callbacks
 * end in setValue, which stores the text, saves it when persisting, informs value listeners and
 * fires triggers on a large enough numeric change. Nested VariableAnimation and Trigger tags are
 * read by parseChild until the closing Var tag.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VariableNode implements ExpressionEvaluator.ValueListener, StringExpression.ResultListener {
    public String type;
    public String currentValue;
    public String index;
    public String size;
    /**
     * Smallest absolute change between the previous and new numeric values that fires the
     * triggers; 0 when the attribute is absent or not numeric, so any parseable change fires.
     */
    public float threshold;
    /**
     * Stays null until a threshold attribute or a Trigger child is seen; setValue only fires
     * triggers when this list exists.
     */
    public ArrayList<TriggerElement> expressionListeners;
    /**
     * Compared as text against "true"; any other string means the value is not saved.
     */
    public String persistValue = "false";
    /**
     * Set after the first stored value; together with isConst it blocks every later change.
     */
    public boolean valueSet = false;
    public boolean isConst = false;
    public ViewEngine owner;
    public String varName;
    public EntryStore manager;
    public ArrayList<ValueChangeListener> valueListeners;
    public ArrayList<Animation> animations;

    /**
     * Returns true only on reaching the matching end tag of Var, and false at end of document or
     * when child parsing throws. Attribute handling runs before the try, so a non-integer size
     * throws NumberFormatException to the caller.
     */
    public boolean parseVariable(XmlPullParser parser) {
        index = parser.getAttributeValue(null, "index");
        type = parser.getAttributeValue(null, "type");
        String thresholdStr = parser.getAttributeValue(null, "threshold");
        if (thresholdStr != null) {
            boolean isNumeric = ThemeUtils.isNumber(thresholdStr) || ThemeUtils.isDecimal(thresholdStr);
            if (isNumeric) {
                threshold = Float.parseFloat(thresholdStr);
                expressionListeners = new ArrayList<>();
			} else {
                 threshold = 0.0f;
                 expressionListeners = new ArrayList<>();
			      }
        }
        size = parser.getAttributeValue(null, "size");
        
        
        String constStr = parser.getAttributeValue(null, "const");
        if (constStr != null) {
            isConst = Boolean.parseBoolean(constStr);
        }
        String expressionStr = parser.getAttributeValue(null, "expression");
 		// For arrays, values "1,2" on a variable named "a" create "a[0]" with expression "1" and
 		// "a[1]" with expression "2"; without values, size alone creates that many empty elements.
 		if ("string[]".equals( type ) || "number[]".equals( type ) )
         {
			     String valuesStr = parser.getAttributeValue( null, "values" );
			     if ( valuesStr != null )
			     {
			     	  String[] split = valuesStr.split( "," );
			          int i = 0;
			          while ( i < split.length )
			          {
			          	  	String elementName = this.varName + "[" + i + "]";
			                // Removes any entry already held under the element name, so the fresh
			                // node added next takes its place.
			                this.registerVariable( elementName );
			                VariableNode element = new VariableNode(this.owner, elementName);
			                this.manager.addEntry(element);
					        // The type is copied before setExpression, because setExpression picks
					        // the string or numeric evaluator from it.
					        element.type = this.type;
					        element.setExpression(split[i]);
					        element.isConst = this.isConst;
					        ++i;
			          }
			     }
			     else if ( this.size != null && this.index == null )
			     {
			        for ( int n = 0, count = Integer.parseInt( this.size ); n < count; ++n )
			        {
				            final String elementName = this.varName + "[" + n + "]";
				            this.registerVariable( elementName );
				            final VariableNode element = new VariableNode(this.owner, elementName);
				            this.manager.addEntry( element );
				            element.type = this.type;
			                element.isConst = this.isConst;
				    }
			     }
			     else if ( this.size != null && this.index != null )
			     {
			     	  for ( int k = 0, count = Integer.parseInt(this.size); k < count; ++k )
			                {
			                    final String elementName = this.varName + "[" + k + "]";
			                    this.registerVariable( elementName );
			                    final VariableNode element = new VariableNode(this.owner, elementName); 
				                this.manager.addEntry( element );
				                element.type = this.type;
			                }
			     }
        }
			    // With an index, the expression and const flag go to the element, e.g. "a[2]" for
			    // name "a" and index "2", not to this node.
			    if ( this.index != null )
			    {
			    	final VariableNode entry = this.manager.getEntry(this.varName + "[" + this.index + "]");
				       entry.setExpression(expressionStr);
				       entry.isConst = this.isConst;
			    }
			    else
			    {
   				 // A null expression leaves the value unset, since setExpression ignores null.
   				 this.setExpression(expressionStr);
			    }
        String persistStr = parser.getAttributeValue(null, "persist");
        if (persistStr != null) {
            persistValue = persistStr;
        } else {
            String persistDefault = this.owner.persistDefault;
            persistValue = persistDefault != null ? persistDefault : "false";
        }
        // values that depend on randomness or screen size are never persisted
        if (expressionStr != null && (expressionStr.indexOf("rand") != -1
                || expressionStr.indexOf("screen_width") != -1 || expressionStr.indexOf("screen_height") != -1)) {
            persistValue = "false";
        }
        // Restoring a saved value runs setValue now, so const variables keep the restored value
        // and ignore their expression's later results.
        if ("true".equals(persistValue)) {
            // Every variable, arrays included, reads under its plain name, the key setValue saves
            // under.
            String key = this.varName;
            String saved = owner.loadPersistedValue(key);
            if (saved != null) {
                setValue(saved);
            }
        }
        try {
            // START_TAG events go to parseChild; other events, including end tags of nested
            // elements, are skipped until the end tag of Var.
            while (true) {
                int next = parser.next();
                if (next == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
                if (next != XmlPullParser.START_TAG) {
                    if (next != XmlPullParser.END_TAG || !parser.getName().equals("Var")) {
                        continue;
                    }
                    return true;
                }
                parseChild(parser);
            }
        } catch (Throwable e) {
            Log.e("HWRender", Logger.getInstance().buildMessage("Var", "Throwable:" + e.getMessage()));
        }
        return false;
	}

    /**
     * A null type, "number" or "number[]" selects the numeric evaluator; any other type gets a
     * string expression that reports to onResult.
     */
    public final void setExpression(String expression) {
        if (expression != null) {
            if (type != null && !"number".equals(type) && !"number[]".equals(type)) {
                new StringExpression(owner, expression, this);
                return;
            }
            ExpressionEvaluator numberExpression = new ExpressionEvaluator(owner, this.varName, expression, 0.0F, null, false);
            // When checkDependency rejects the dependencies, no listener is attached and this node
            // never receives the expression's values.
            if (this.varName != null && owner.checkDependency(this.varName, numberExpression.dependencies)) {
                numberExpression.listener = this;
                // Pushes the evaluator's current value right away, so the variable holds a value
                // before its first change.
                ExpressionEvaluator.ValueListener listener = numberExpression.listener;
                if (listener != null) {
                    listener.onValueChanged(numberExpression.name, numberExpression.value);
                }
            } else {
                Log.i("HWRender", Logger.getInstance().buildMessage("Var",
                        this.varName + " has recursion, no need to add expressionListener"));
            }
        }
    }

    /**
     * Order matters: an unchanged value returns before anything runs, then the page-change reset,
     * the const check, storing, saving, value listeners and triggers follow.
     */
    public void setValue(String value) {
        String current = this.currentValue;
        if (current != null && current.equals(value)) {
            return;
        }
        // Setting pageChangeAlpha to "0.0" rewinds every animation named pageChange to frame 0,
        // even for a const variable, since this runs before the const check.
        if ("pageChangeAlpha".equals(varName) && "0.0".equals(value)) {
            for (Animation animation : owner.frameDriver.animations) {
                if ("pageChange".equals(animation.animName)) {
                    animation.updateFrame(0);
                }
            }
        }
        if (isConst && this.valueSet) {
            return;
        }
        // The previous text is kept for the threshold test below.
        String previous = this.currentValue;
        this.currentValue = value;
        if ("true".equals(persistValue)) {
            // Saves under the bare variable name, even for array variables, which load from it.
            owner.savePersistedValue(varName, value);
        }
        for (int i = 0; i < valueListeners.size(); i++) {
            valueListeners.get(i).onChanged(varName, value);
        }
        try {
            // With threshold 5, going from "10" to "14" fires nothing and "10" to "16" fires every
            // trigger; a null or non-numeric previous value throws, and the exception is only
            // logged.
            if (expressionListeners != null && Math.abs(Float.parseFloat(previous) - Float.parseFloat(value)) >= threshold) {
                for (int i = 0; i < expressionListeners.size(); i++) {
                    expressionListeners.get(i).trigger();
                }
            }
        } catch (Exception e) {
            Logger.getInstance().print("Var", "Exception:" + e.getMessage());
        }
        // Set even when the trigger step threw.
        this.valueSet = true;
    }

    /**
     * A VariableAnimation is added to the frame driver and to this node only after its end tag is
     * reached; a parse error or end of document drops it. A Trigger is added only when its parse
     * succeeds.
     */
    public final void parseChild(XmlPullParser parser) {
        if (parser.getName().equals("VariableAnimation")) {
            VariableAnimation animation = new VariableAnimation(owner, this, type);
            boolean complete = false;
            try {
                String name = parser.getAttributeValue(null, "name");
                if (!TextUtils.isEmpty(name)) {
                    Logger.getInstance().print("VariableAnimation",
                            "getAttributeValue type == " + name + " | this = " + animation.toString());
                    animation.animName = name;
                }
                animation.setTiming(parser.getAttributeValue(null, "delay"), parser.getAttributeValue(null, "repeat"));
                while (true) {
                    int next = parser.next();
                    if (next == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (next != XmlPullParser.START_TAG) {
                        if (next != XmlPullParser.END_TAG || !"VariableAnimation".equals(parser.getName())) {
                            continue;
                        }
                        complete = true;
                        break;
                    }
                    animation.parseChild(parser);
                }
            } catch (XmlPullParserException e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("VariableAnimation", e.getMessage()));
            } catch (IOException e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("VariableAnimation", e.getMessage()));
            }
            if (!complete) {
                return;
            }
            owner.frameDriver.animations.add(animation);
            animations.add(animation);
        } else {
            if (!parser.getName().equals("Trigger")) {
                return;
            }
            TriggerElement trigger = new TriggerElement(owner);
            if (!trigger.parse(parser, "Trigger")) {
                return;
            }
            // Created lazily, so Trigger children work without a threshold attribute, with the
            // default threshold 0.
            if (expressionListeners == null) {
                expressionListeners = new ArrayList<>();
            }
            expressionListeners.add(trigger);
        }
    }

    /**
     * The manager is the owner's variable store; parseVariable later reassigns persistValue from
     * the attribute or the owner's default.
     */
    public VariableNode(ViewEngine owner, String varName) {
        this.owner = owner;
        this.varName = varName;
        manager = owner.variables;
        valueListeners = new ArrayList<>();
        animations = new ArrayList<>();
        if ("point_count".equals(varName)) {
            persistValue = "false";
        }
    }

    public final void registerVariable(String name) {
        owner.variables.getEntry(name);
        owner.variables.removeEntry(name);
    }

    /**
     * The float becomes text by concatenation, so 3 is stored as "3.0", and the equality check in
     * setValue compares that form.
     */
    @Override
    public void onValueChanged(String name, float value) {
        setValue("" + value);
    }

    public boolean isNumberArray() {
        return type != null && "number[]".equals(type);
    }

    /**
     * String expression results are stored unchanged.
     */
    @Override
    public void onResult(String value) {
        setValue(value);
    }
}
