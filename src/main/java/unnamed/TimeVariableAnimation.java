/*
 * Keeps the engine's "time" variable current. The constructor starts the animation at once, and
 * every frame writes the wall clock modulo one hour. It reads no XML, so parse returns false. It
 * has no delay and no repeats and lasts one frame interval, so its timing comes entirely from the
 * host's frameInterval.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public class TimeVariableAnimation extends Animation {
    public ViewEngine host;

    public TimeVariableAnimation(ViewEngine host) {
        this.host = host;
        start();
    }

    @Override
    public boolean parse(XmlPullParser parser) {
        return false;
    }

    @Override
    public void updateFrame(long frameTime) {
        // Milliseconds since the epoch modulo 3600000, giving a value from 0 to 3599999 stored as
        // a string.
        host.variables.setValue("time", String.valueOf(System.currentTimeMillis() % 3600000L));
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public long getDuration() {
        // Lasting one frame interval with no delay, the element refreshes "time" at the host's
        // frame rate.
        return this.host.frameInterval;
    }

    @Override
    public int getRepeatCount() {
        return 0;
    }
}
