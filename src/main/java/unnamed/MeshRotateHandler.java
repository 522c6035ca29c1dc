/*
 * Each message advances one step of a RotateView animation. Per-vertex distances and angles are
 * kept in the view's arrays between messages, updated in place and turned back into meshCoords.
 * message.arg1 is compared with delayTime to ramp the effect in. computeAngles and onTick run
 * after the coordinates are written, and onTick receives the message.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * On each message, moves every mesh vertex around the touch point, then redraws.
 */
public class MeshRotateHandler extends Handler {

    /**
     * The view whose mesh arrays this handler changes; all access goes through RotateView's static
     * accessors.
     */
    public final RotateView view;

    public MeshRotateHandler(RotateView view, Looper looper) {
        // The looper decides which thread runs handleMessage, and so which thread writes the
        // view's arrays.
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        // vertex walks the vertices row by row. There are (meshH + 1) * (meshW + 1) vertices, and
        // meshCoords holds twice that many values.
        int vertex = 0;
        // Both loops are inclusive, because a grid of meshW by meshH cells has one more vertex
        // than cells in each row and column.
        for (int i = 0; i <= RotateView.getMeshH(this.view); i = i + 1) {
            // Worked step: speed 4, direction 1, ramp 0.25 and distance 100 give 100 - 4 * 0.25 *
            // 100 / 100 = 99. A direction of -1 gives 101 instead.
            for (int j = 0; j <= RotateView.getMeshW(this.view); j = j + 1) {
                // The ramp is arg1 / delayTime until arg1 exceeds the delay, then 1. For example,
                // 50 / 200 gives 0.25. Distance then shrinks by that share of speed times
                // direction, as a percent of itself.
                RotateView.getDistances(this.view)[vertex] = RotateView.getDistances(this.view)[vertex]
                        - RotateView.getSpeedOfDistance(this.view)
                        * ((RotateView.getDirection(this.view)
                                * (message.arg1 > RotateView.getDelayTime(this.view) ?
                                1f : (((float) message.arg1) / RotateView.getDelayTime(this.view))))
                        * RotateView.getDistances(this.view)[vertex])
                        / 100f;
                // The turn is divided by the distance just updated, so vertices nearer the touch
                // point rotate faster.
                RotateView.getAngles(this.view)[vertex] = RotateView.getSpeedOfAngel(this.view)
                        * (RotateView.getDiagonal(this.view)
                        * (RotateView.getDirection(this.view)
                        * ((float) message.arg1 > RotateView.getDelayTime(this.view) ?
                        1f : (float) message.arg1 / RotateView.getDelayTime(this.view))))
                        / (RotateView.getDistances(this.view)[vertex] * 100f)
                        + RotateView.getAngles(this.view)[vertex];
                // Negative distances are clamped to a small positive value, which keeps the next
                // pass's division finite.
                if (RotateView.getDistances(this.view)[vertex] < 0f) {
                    RotateView.getDistances(this.view)[vertex] = 0.01f;
                }
                // Angles are in radians for Math.cos and sin. For example, speed of angle 1,
                // diagonal 1000, ramp 1 and distance 99 add 1000 / 9900, about 0.10 radians, in
                // one step.
                RotateView.getMeshCoords(this.view)[vertex * 2] = RotateView.getTouchX(this.view)
                        + (((float) Math.cos(RotateView.getAngles(this.view)[vertex]))
                        * RotateView.getDistances(this.view)[vertex]);
                // Y is subtracted because screen y grows downward.
                RotateView.getMeshCoords(this.view)[(vertex * 2) + 1] = RotateView.getTouchY(this.view)
                        - (((float) Math.sin(RotateView.getAngles(this.view)[vertex]))
                        * RotateView.getDistances(this.view)[vertex]);
                vertex = vertex + 1;
            }
        }
        // invalidate only schedules a redraw, so the coordinates written above are what the next
        // draw reads.
        this.view.invalidate();
        RotateView.computeAngles(this.view);
        // This method never reposts a message, so any next step is sent from outside it.
        RotateView.onTick(this.view, message, message.arg1);
    }

}
