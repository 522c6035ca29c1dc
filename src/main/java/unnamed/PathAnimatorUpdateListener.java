package unnamed;

import android.animation.ValueAnimator;

public class PathAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PathRun target;

    public PathAnimatorUpdateListener(PathRun pathRun) {
        this.target = pathRun;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        PathRun pathRun = this.target;
        PathRun.setDashOffset(pathRun, PathRun.getMeasure(pathRun).getLength() * floatValue);
        PathRun.getMeasure(this.target).getSegment(PathRun.getSavedLength(this.target), PathRun.getDashOffset(this.target), PathRun.getAsyncPath(this.target), true);
        pathRun = this.target;
        PathRun.setSavedLength(pathRun, PathRun.getDashOffset(pathRun));
        this.target.invalidate();
    }
}
