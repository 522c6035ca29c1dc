/*
 * parse reads the block's attributes and then one keyframe per Size child, and duration grows to
 * the latest keyframe time. updateFrame finds the two keyframes around a given time, interpolates
 * (with optional easing) and pushes the result to the target's setSize. lastWidth and lastHeight
 * remember the last size pushed, so frames that would repeat it skip setSize. updateFrame scans
 * the keyframes front to back and stops at the first whose time is not earlier, so the list has to
 * be in ascending time order.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Animates an element's size from Size keyframes, each holding a width and a height.
 */
public class SizeAnimation extends Animation {
    /**
     * Set from the delay attribute only when it is at least 1; otherwise it stays 0.
     */
    public long startDelay;

    /**
     * Not an attribute: the largest keyframe time seen while parsing, used by getDuration and by
     * the zero-alpha jump in parse.
     */
    public long duration;

    public int repeatCount;

    public ArrayList<SizeKeyframe> keyframes;

    public SceneElement target;

    /**
     * Starts at -1, together with lastHeight, so the first computed size normally differs and is
     * pushed.
     */
    public float lastWidth;

    public float lastHeight;

    public Easing interpolator;

    public SizeAnimation(SceneElement element) {
        this.target = element;
        this.keyframes = new ArrayList<>();
        this.lastWidth = -1.0f;
        this.lastHeight = -1.0f;
        this.interpolator = new Easing();
    }

    @Override // unnamed.Animation
    public long getDelay() {
        return this.startDelay;
    }

    @Override // unnamed.Animation
    public long getDuration() {
        return this.duration;
    }

    @Override // unnamed.Animation
    public int getRepeatCount() {
        return this.repeatCount;
    }

    @Override // unnamed.Animation
    public void updateFrame(long time) {
        // Before the first keyframe, the segment starts at time 0 with size 0,0 and no ease, so a
        // time before the first keyframe grows the size from 0,0 towards it.
        int keyFrameSize = keyframes.size();
        float previousFrameValueX = 0.0f;
        float previousFrameValueY = 0.0f;
        long previousFrameTime = 0L;
        String previousFrameEaseType = "";

        for (int i = 0; i < keyFrameSize; i++) {
            SizeKeyframe frame = keyframes.get(i);
            long nextFrameTime = frame.time;
            // The first keyframe at or after time closes the segment; a time past every keyframe
            // leaves the loop without any call, so the size stays at its last value.
            if (time <= nextFrameTime) {
                if (time == nextFrameTime) {
                    float frameWidth = frame.width.value;
                    float frameHeight = frame.height.value;
                    // Skips setSize when both sides are within 1e-8 of the last size pushed.
                    if (Math.abs(frameWidth - lastWidth) < 1.0E-8
                            && Math.abs(frameHeight - lastHeight) < 1.0E-8) {
                        return;
                    }
                    this.target.setSize(frameWidth, frameHeight);
                    lastWidth = frameWidth;
                    lastHeight = frameHeight;
                    return;
                }
                // Fraction through the current segment. For example, a previous frame at 100, a
                // next frame at 300 and time = 200 give x = 0.5.
                float x = (float) (time - previousFrameTime) / (float) (nextFrameTime - previousFrameTime);
                // The linear result, replaced below when the segment's starting keyframe names an
                // ease type.
                float lerpValueX = Util.scaleOffset(frame.width.value, previousFrameValueX, x, previousFrameValueX);
                float lerpValueY = Util.scaleOffset(frame.height.value, previousFrameValueY, x, previousFrameValueY);
                // The ease comes from the keyframe that starts the segment, so a keyframe's
                // easeType shapes the motion that follows it, and the first segment is never
                // eased.
                if (!"".equals(previousFrameEaseType)) {
                    float easedValue = this.interpolator.easeValue(previousFrameEaseType, x);
                    lerpValueX = Util.scaleOffset(frame.width.value, previousFrameValueX, easedValue, previousFrameValueX);
                    lerpValueY = Util.scaleOffset(frame.height.value, previousFrameValueY, easedValue, previousFrameValueY);
                }
                if (Math.abs(lerpValueX - lastWidth) < 1.0E-8 && Math.abs(lerpValueY - lastHeight) < 1.0E-8) {
                    return;
                }
                this.target.setSize(lerpValueX, lerpValueY);
                lastWidth = lerpValueX;
                lastHeight = lerpValueY;
                return;
            }

            // The time lies past this keyframe, so it becomes the start of the next segment.
            previousFrameValueX = frame.width.value;
            previousFrameValueY = frame.height.value;
            previousFrameEaseType = frame.easeType;
            previousFrameTime = nextFrameTime;
        }
    }

    @Override // unnamed.Animation
    public boolean parse(XmlPullParser xmlPullParser) {
        // Returns false when the document ends before the closing SizeAnimation tag or the parser
        // throws; keyframes read up to then remain in the list.
        try {
            readAttributes(xmlPullParser);
            while (true) {
                int eventType = xmlPullParser.next();
                // 2, 3 and 1 are XmlPullParser's START_TAG, END_TAG and END_DOCUMENT; every start
                // tag goes to readSize, which ignores all but Size.
                if (eventType == 2) {
                    readSize(xmlPullParser);
                } else if (eventType == 3 && "SizeAnimation".equals(xmlPullParser.getName())) {
                    break;
                } else if (eventType == 1) {
                    return false;
                }
            }
            // Applies only to an animation tied to no scene whose name contains pageChange, and
            // only when the pageChangeAlpha variable reads exactly "0.0"; the target then takes
            // the latest keyframe's size during parsing.
            if (TextUtils.isEmpty(this.sceneName)
                    && TextUtils.isEmpty(this.lastSceneName)
                    && TextUtils.isEmpty(this.nextSceneName)
                    && this.animName.contains("pageChange")
                    && this.target.getEngine().variables
                    .getValue("pageChangeAlpha").equals("0.0")) {
                // page change with zero alpha: jump straight to the final frame
                updateFrame(this.duration);
            }
            return true;
        } catch (XmlPullParserException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("SizeAnimation",
                    e.getMessage()));
            return false;
        } catch (IOException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("SizeAnimation",
                    e.getMessage()));
            return false;
        }
    }

    /**
     * name, scene, lastScene and nextScene are copied only when non-empty, so absent attributes
     * leave the fields as they were.
     */
    public final void readAttributes(XmlPullParser xmlPullParser) {
        String animName = xmlPullParser.getAttributeValue(null, "name");
        if (!TextUtils.isEmpty(animName)) {
            this.animName = animName;
        }
        String delay = xmlPullParser.getAttributeValue(null, "delay");
        String repeat = xmlPullParser.getAttributeValue(null, "repeat");

        Logger.getInstance().info("SizeAnimation", "SizeAnimation delay:" + delay);
        // A fraction is truncated, so delay="2.7" gives 2, and values below 1 leave the field
        // unchanged; a non-numeric value throws NumberFormatException, which parse does not catch.
        if (delay != null && !delay.isEmpty() && Double.parseDouble(delay) >= 1) {
            this.startDelay = new Double(delay).longValue();
        }
        if (repeat != null && !repeat.isEmpty() && Double.parseDouble(repeat) >= 1) {
            this.repeatCount = new Double(repeat).intValue();
        }

        String sceneName = xmlPullParser.getAttributeValue(null, "scene");
        if (!TextUtils.isEmpty(sceneName)) {
            this.sceneName = sceneName;
        }

        String lastSceneName = xmlPullParser.getAttributeValue(null, "lastScene");
        if (!TextUtils.isEmpty(lastSceneName)) {
            this.lastSceneName = lastSceneName;
        }

        String nextSceneName = xmlPullParser.getAttributeValue(null, "nextScene");
        if (!TextUtils.isEmpty(nextSceneName)) {
            this.nextSceneName = nextSceneName;
        }
    }

    /**
     * Width and height are kept as ExpressionEvaluator objects whose value field updateFrame reads
     * on each frame.
     */
    public final void readSize(XmlPullParser xmlPullParser) {
        if ("Size".equals(xmlPullParser.getName())) {
            ExpressionEvaluator evaluatorWidth = new ExpressionEvaluator(this.target.getEngine(),
                    null, xmlPullParser.getAttributeValue(null, "w"), 0.0f,
                    null, true);
            ExpressionEvaluator evaluatorHeight = new ExpressionEvaluator(this.target.getEngine(),
                    null, xmlPullParser.getAttributeValue(null, "h"), 0.0f,
                    null, true);
            // time is required: a missing or non-numeric attribute makes Long.parseLong throw.
            long time = Long.parseLong(xmlPullParser.getAttributeValue(null, "time"));
            if (time > this.duration) {
                this.duration = time;
            }

            // 更新可变速flag
            String varSpeedFlag = xmlPullParser.getAttributeValue(null, "varSpeedFlag");
            // varSpeedFlag takes precedence over easeType; with neither, the empty string leaves
            // the segment starting here linear.
            if (varSpeedFlag == null) {
                // 没有使用该字段的场景设为空串
                varSpeedFlag = xmlPullParser.getAttributeValue(null, "easeType");
                if (varSpeedFlag == null) {
                    varSpeedFlag = "";
                }
            }
            SizeKeyframe keyframe = new SizeKeyframe(
                    evaluatorWidth, evaluatorHeight, time, varSpeedFlag);
            // Appended in document order and never sorted.
            this.keyframes.add(keyframe);
        }
    }

    /**
     * One keyframe: target width and height expressions, its time, and the ease for the segment
     * that starts here.
     */
    private static class SizeKeyframe {
        public ExpressionEvaluator width;

        public ExpressionEvaluator height;

        public long time;

        public String easeType;

        public SizeKeyframe(ExpressionEvaluator width, ExpressionEvaluator height, long time, String easeType) {
            this.width = width;
            this.height = height;
            this.time = time;
            this.easeType = easeType;
        }
    }
}
