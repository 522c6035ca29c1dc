/*
 * Holds the timing that every animation shares. start, pauseAt, resume and stop change a status
 * string and a start time read from SystemClock.uptimeMillis. onTick turns the current uptime into
 * a local time within one cycle and passes it to the subclass's updateFrame. Subclasses supply
 * parse, which reads their XML, and getDuration, which sets the cycle length. FloatKeyframes is
 * the list of timed single values that such subclasses sample.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Base of every timed animation that the frame driver (AnimationManager) ticks. The status is
 * "", "start", "pause" or "stop"; the scene and name fields default to "" because the manager
 * compares them without null checks.
 */
public abstract class Animation {
    public String sceneName = "";
    public String lastSceneName = "";
    public String nextSceneName = "";
    public String animName = "";
    public String status = "";
    /**
     * Bound to the main looper, whichever thread creates the animation.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public long startTime;
    /**
     * The uptime passed to the last pauseAt; resume reads it.
     */
    public long pauseTime;

    public abstract boolean parse(XmlPullParser parser);

    public abstract void updateFrame(long time);

    public abstract long getDuration();

    /** Delay before the first frame, ms; subclasses with their own timing fields override the getters. */
    public long delay;
    public int repeatCount;

    public long getDelay() {
        return delay;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /** Same rules as SourcesAnimation: values below 1 keep 0, and fractions are truncated. */
    public final void setTiming(String delay, String repeat) {
        // "0.9" is ignored and keeps the earlier value, while "2.7" gives 2; a non-numeric value
        // throws NumberFormatException to the caller.
        if (!TextUtils.isEmpty(delay) && Double.parseDouble(delay) >= 1) {
            this.delay = (long) Double.parseDouble(delay);
        }
        if (!TextUtils.isEmpty(repeat) && Double.parseDouble(repeat) >= 1) {
            this.repeatCount = (int) Double.parseDouble(repeat);
        }
    }

    public void start() {
        status = "start";
        // Calling start again always restarts from elapsed 0, also after a pause or a stop.
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Only a paused animation resumes; the paused span is added to the start time, so it goes on
     * from the frame it held.
     */
    public void resume() {
        if ("pause".equals(status)) {
            // Paused at 5000 and resumed at 7000 with startTime 1000: startTime becomes 3000, so
            // the elapsed time at 7000 is 4000, the same as at the pause.
            startTime += SystemClock.uptimeMillis() - pauseTime;
            status = "start";
        }
    }

    public void pauseAt(long now) {
        if ("start".equals(status)) {
            status = "pause";
            // Takes the caller's clock instead of reading uptime, so now must use the same uptime
            // base as start and resume.
            pauseTime = now;
        }
    }

    public void stop(String tag) {
        // The tag is not read; a stopped animation stays still until start is called again.
        status = "stop";
    }

    /**
     * One frame tick. Repeat 0 loops forever; repeat N stops after N cycles on the last frame.
     */
    public void onTick(long now) {
        if (!"start".equals(status)) {
            return;
        }
        // startTime 1000, delay 500 and now 1300 give an elapsed time of -200, so nothing is drawn
        // yet.
        long elapsed = now - startTime - getDelay();
        if (elapsed < 0) {
            return;
        }
        long duration = getDuration();
        if (duration <= 0) {
            // A zero duration, as with no keyframes, draws time 0 on every tick and never stops,
            // whatever the repeat count.
            updateFrame(0);
            return;
        }
        int repeat = getRepeatCount();
        // Duration 400 and repeat 3: at elapsed 1250 the run has passed 1200, so it draws time 400
        // and stops.
        if (repeat > 0 && elapsed >= duration * repeat) {
            updateFrame(duration);
            status = "stop";
            return;
        }
        // Duration 400, repeat 0 and elapsed 1250 draw time 50.
        updateFrame(elapsed % duration);
    }

    /**
     * Single-value keyframes read in document order (ascending time). Before the first keyframe
     * the value starts from 0 at time 0; past the last one it holds the last value.
     */
    public static class FloatKeyframes {
        public ArrayList<ExpressionEvaluator> values = new ArrayList<>();
        public ArrayList<Long> times = new ArrayList<>();
        public ArrayList<String> easeTypes = new ArrayList<>();
        public long maxTime;
        public Easing easing = new Easing();

        /** Reads attribute valueName, "time" and varSpeedFlag/easeType of a keyframe tag. */
        public void add(ViewEngine engine, XmlPullParser parser, String valueName) {
            // Each value is an ExpressionEvaluator with default 0 and no listener; valueAt reads
            // its current value field on every frame.
            values.add(new ExpressionEvaluator(engine, valueName, parser.getAttributeValue(null, valueName), 0.0f, null, true));
            // time is required: a missing attribute makes parseDouble throw, which the caller's
            // parse catches; fractions are truncated.
            long time = (long) Double.parseDouble(parser.getAttributeValue(null, "time"));
            times.add(time);
            maxTime = Math.max(maxTime, time);
            // varSpeedFlag wins over easeType when both are given.
            String ease = parser.getAttributeValue(null, "varSpeedFlag");
            if (ease == null) {
                ease = parser.getAttributeValue(null, "easeType");
            }
            easeTypes.add(ease == null ? "" : ease);
        }

        public boolean isEmpty() {
            return values.isEmpty();
        }

        public float valueAt(long t) {
            float last = 0.0f;
            long lastTime = 0L;
            String ease = "";
            for (int i = 0; i < values.size(); i++) {
                long time = times.get(i);
                float value = values.get(i).value;
                if (t <= time) {
                    // An exact hit returns that keyframe's value; a keyframe with the same time as
                    // the one before also returns at once, without dividing by a zero span.
                    if (t == time || time == lastTime) {
                        return value;
                    }
                    // Keyframes at 200 and 1000 with t = 400 give a fraction of 200 / 800 = 0.25;
                    // the ease stored with the keyframe at 200 then shapes it.
                    float fraction = (float) (t - lastTime) / (float) (time - lastTime);
                    if (!"".equals(ease)) {
                        fraction = easing.easeValue(ease, fraction);
                    }
                    return Util.scaleOffset(value, last, fraction, last);
                }
                last = value;
                lastTime = time;
                ease = easeTypes.get(i);
            }
            // Reached only when t is past every keyframe, or with an empty list, when 0 is
            // returned.
            return last;
        }
    }
}
