/*
 * A TextView driven by scene expressions, where each bound evaluator names the variable whose
 * changes move, size, fade or show the view. onValueChanged matches the incoming key against those
 * names, falling back to fixed keys such as x or alpha when an evaluator is unbound. onEnd toggles
 * or sets the visibility evaluator from a command key.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

public class TextElement extends TextView implements ExpressionEvaluator.ValueListener, SceneElement, StateListener {
	public String name;
	public ViewEngine engine;
	protected TextElement(ViewEngine engine) {
		super(engine.context);
		this.engine = engine;
	}

	@Override
	public ViewEngine getEngine() {
		return engine;
	}

	public String getName() {
		return name ;
	}

	@Override
	public void setActive(float flag) {

	}

	@Override
	public void setOffset(float x, float y) {

	}

	@Override
	public void setPosition(float x, float y) {

	}

	@Override
	public void setScale(float scaleX, float scaleY) {

	}

	@Override
	public void setExtraAlpha(float alpha) {

	}

	@Override
	public void setExtraRotation(float angle) {

	}

	@Override
	public void setExtraRotationX(float angle) {

	}

	@Override
	public void setExtraRotationY(float angle) {

	}

	public void setSource(String src) {

	}

	@Override
	public void setVisibility(float visibility) {

	}

	@Override
	public void setText(String text) {

	}

	@Override
	public void stopAnimation() {

	}

	@Override
	public void onDetach() {

	}

	public ExpressionEvaluator x;
	public ExpressionEvaluator y;
	public ExpressionEvaluator width;
	public ExpressionEvaluator height;
	public ExpressionEvaluator alpha;
	public ExpressionEvaluator visibility;

	/**
	 * Returns the evaluator's name, or def when it is unbound, giving the key that onValueChanged
	 * listens for.
	 */
	public String valueOf(ExpressionEvaluator evaluator,String def){
		if (evaluator!=null){
			return evaluator.name;
		}
		return def;
	}

	/**
	 * Uses the width and height values truncated to int and ignores the measure specs; while
	 * either is unbound, the text view measures itself.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (width != null && height != null) {
			setMeasuredDimension((int) width.value, (int) height.value);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onValueChanged(String key, float value) {
		// Keys are tested in the order x, y, size, alpha, visibility, and only the first match
		// acts, so evaluators sharing a name update only the earlier property.
		if (key.equals(valueOf(x,"x"))){
			setTranslationX(value);
		}else if (key.equals(valueOf(y,"y"))){
			setTranslationY(value);
		}else if (key.equals(valueOf(width,"width")) || key.equals(valueOf(height,"height"))){
			// Re-measures with zero specs, which onMeasure ignores once both sizes are bound.
			measure(0,0);
		}else if (key.equals(valueOf(alpha,"alpha"))){
			// Scales a 0..255 value to the view's 0..1 alpha: 255 gives 1.0, and 128 gives about
			// 0.502.
			setAlpha((float)((double)value/(double)255));
		}else if (key.equals(valueOf(visibility,"visibility"))){
			if (value > 0) {
				setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE keeps the view's layout space, so zero or negative values hide it
				// without moving its siblings.
				setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onBegin(String key) {

	}

	@Override
	public void onProgress(String key) {

	}

	@Override
	public void onEnd(String key) {
		if (visibility==null)return;
		// toggle flips between 1 and 0 and treats any value other than 1 as off; true and false
		// set the value directly.
		if ("toggle".equals(key)){
			if (visibility.value != 1) {
				visibility.setValue(1);
			} else {
				visibility.setValue(0);
			}
		}else if ("true".equals(key)){
			visibility.setValue(1);
		}else if ("false".equals(key)){
			visibility.setValue(0);
		}
	}

	@Override
	public void onStop() {

	}
}
