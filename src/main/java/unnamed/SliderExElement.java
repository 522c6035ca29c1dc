/*
 * Implements a slider that tracks which child is under the pointer. A drag moves the start point
 * and every child. A hover hit-tests the children against the start point's displacement. The
 * result passes from onHover to onRelease through touched and touchedChild, so a release acts on
 * whichever child the last hover found. After a child release, the send-back runs 100 ms later
 * through SliderExSendBackTask on the slider's handler; otherwise the start point is sent back at
 * once. onPause stops engine animation and resets every point.
 */
package unnamed;

/**
 * A <SliderEx>: a slider that tracks which child is under the pointer and sends a release either
 * to that child or to the start point.
 */
public class SliderExElement extends SliderBase
{

    /**
     * Set on the first hover that lands on a child, so the frame request fires once per entry and
     * not on every move.
     */
    public boolean pressHeld;

    @Override
    public void onDrag(float x, float y)
    {
        // The raw touch is stored; when the start point has a path, update projects it onto that
        // path.
        startPoint.touchX = x;
        startPoint.touchY = y;
        startPoint.update();
        for (SliderPoint child : children)
            child.update();
        engine.onFrame(50);
    }

    @Override
    public void onHover(float x, float y)
    {
        updateTouch(x, y, false);
        touched = false;
        touchedChild = null;
        for (SliderPoint child : children)
        {
            // The hit test shifts the touch by the start point offsets; when several children match,
            // the last one wins.
            if (child.contains(startPoint.xOffset.value + startPoint.getTouchX(),
                    startPoint.yOffset.value + startPoint.getTouchY()))
            {
                touched = true;
                touchedChild = child;
            }
        }
        if (touched)
        {
            if (!pressHeld)
            {
                pressHeld = true;
                engine.onFrame(50);
            }
        } else
        {
            pressHeld = false;
        }
    }

    @Override
    public void onRelease(float x, float y)
    {
        // touched comes from the most recent hover, so a release without a prior hover goes to the
        // start point.
        if (touched)
            touchedChild.release();
        else
            engine.onFrame(50);
        // Both branches end in a send-back, but after a child release it is posted 100 ms later
        // instead of run within this call.
        if (!touched)
            startPoint.sendBack(xExpr.value, yExpr.value, this, this.anchor);
        else
            handler.postDelayed(new SliderExSendBackTask(this), 100);
    }

    public SliderExElement(ViewEngine context)
    {
        super(context);
    }

    @Override
    public void onPause()
    {
        engine.isAnimating = false;
        startPoint.onPause();
        for (SliderPoint child : children)
            child.onPause();
    }
}
