/*
 * Moves a SceneElement through keyframed positions. parse reads the element's attributes, then
 * turns each nested Position tag into a Keyframe with x and y expressions, a time and an optional
 * easing name, and stops at the closing PositionAnimation tag. totalDuration is the largest
 * keyframe time. updateFrame finds the first keyframe at or after the given time and interpolates
 * toward it from the previous one. It calls setPosition only when the result differs from the last
 * applied position.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PositionAnimation extends Animation {
    public long totalDuration;
    public SceneElement target;
    public ArrayList<Keyframe> keyframes;
    /**
     * Last applied position, compared against new values to skip redundant setPosition calls; both
     * start at -1.
     */
    public float lastX;
    public float lastY;
    public Easing easing;
    public long delay;
    public int repeatCount;

    private static class Keyframe {
        /**
         * Their values are read at frame time, so changes to the expressions show up in later
         * frames.
         */
        public ExpressionEvaluator x;
        public ExpressionEvaluator y;
        public long time;
        /**
         * Easing name; an empty string means linear.
         */
        public String varSpeedFlag;

        public Keyframe(ExpressionEvaluator x, ExpressionEvaluator y, long time, String varSpeedFlag) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.varSpeedFlag = varSpeedFlag;
        }
    }

    public PositionAnimation(SceneElement target) {
        this.target = target;
        this.keyframes = new ArrayList<Keyframe>();
        this.lastX = -1.0f;
        this.lastY = -1.0f;
        this.easing = new Easing();
    }

    @Override
    public long getDuration(){

        return totalDuration;
    }

    @Override
    public long getDelay(){

        return delay;
    }

    @Override
    public int getRepeatCount(){

        return repeatCount;
    }

    @Override
    public void updateFrame(long time) {
        float curX = 0;
        float curY = 0;
        String easing = "";
        long lastTime = 0L;

        // Keyframes must be in ascending time order, because the loop stops at the first keyframe
        // not yet passed. If time is later than every keyframe, the loop ends without moving the
        // target.
        for (int i = 0; i < this.keyframes.size(); i++) {
            Keyframe k = keyframes.get(i);
            long k1Time = k.time;
            if(time > k1Time) {
                curX = k.x.value;
                curY = k.y.value;
                // The easing comes from the earlier keyframe of the pair and shapes the segment
                // that leaves it.
                easing = k.varSpeedFlag;
                lastTime = k1Time;
            }else if(time == k1Time) {
                if (Math.abs(k.x.value - this.lastX) < 0.00000001 && Math.abs(k.y.value - this.lastY) < 0.00000001) {
                    return;
                }
                this.target.setPosition(k.x.value, k.y.value);
                this.lastX = k.x.value;
                this.lastY = k.y.value;
                return;
            }else {
                // Example: a previous keyframe at 0 and the next one at 1000, with time = 250, give
                // lerp 0.25. Before the first keyframe, the start time and start values are 0.
                float lerp = (float) (time - lastTime) / (float)(k1Time - lastTime);
                float x = Util.scaleOffset(k.x.value, curX, lerp,curX);
                float y = Util.scaleOffset(k.y.value, curY, lerp,curY);
                // The linear values are replaced by eased ones only when the earlier keyframe
                // names an easing.
                if(!"".equals(easing)) {
                    float easingLerp = this.easing.easeValue(easing, lerp);
                    x = Util.scaleOffset(k.x.value, curX, easingLerp,curX);
                    y = Util.scaleOffset(k.y.value, curY, easingLerp,curY);
                }
                if (!(Math.abs(x - this.lastX) < 0.00000001) || !(Math.abs(y - this.lastY) < 0.00000001)) {
                    this.target.setPosition(x, y);
                    this.lastX = x;
                    this.lastY = y;
                }
                return;
            }
        }
    }

    /**
     * delay and repeat are parsed as doubles, kept only when at least 1, and truncated, so "2.7"
     * gives 2. Non-numeric text throws NumberFormatException, which parse does not catch.
     */
    public final void parseAttributes(XmlPullParser parser) {
        String name = parser.getAttributeValue(null, "name");
        if (!TextUtils.isEmpty(name)) {
            this.animName = name;
        }

        String delay = parser.getAttributeValue(null, "delay");
        String repeat = parser.getAttributeValue(null, "repeat");
        Logger.getInstance().info("PositionAnimation", "PostionAnimaion delay:"+delay);
        if(delay != null && !delay.isEmpty()){
            if(Double.parseDouble(delay)>= 1){
                this.delay = new Double(delay).longValue();
            }
        }
        if(repeat != null && !repeat.isEmpty()){
            if(Double.parseDouble(repeat)>= 1){
                this.repeatCount = new Double(repeat).intValue();
            }
        }

        String curScene = parser.getAttributeValue(null, "scene");
        if (!TextUtils.isEmpty(curScene)) {
            this.sceneName = curScene;
        }
        String lastScene = parser.getAttributeValue(null, "lastScene");
        if (!TextUtils.isEmpty(lastScene)) {
            this.lastSceneName = lastScene;
        }
        String nextScene = parser.getAttributeValue(null, "nextScene");
        if (!TextUtils.isEmpty(nextScene)) {
            this.nextSceneName = nextScene;
        }
    }

    /**
     * Only tags named Position add a keyframe. A missing time attribute throws. The easing name
     * comes from varSpeedFlag, then easeType, and otherwise is "".
     */
    public final void parsePosition(XmlPullParser xppResult) {
        if ("Position".equals(xppResult.getName())) {
            ExpressionEvaluator x = new ExpressionEvaluator(target.getEngine(), "x", xppResult.getAttributeValue(null, "x"), 0.0f, null, true);
            ExpressionEvaluator y = new ExpressionEvaluator(target.getEngine(), "y", xppResult.getAttributeValue(null, "y"), 0.0f, null, true);
            long time = Long.parseLong(xppResult.getAttributeValue(null, "time"));
            if(time > this.totalDuration) {
                this.totalDuration = time;
            }
            String varSpeedFlag = xppResult.getAttributeValue(null,"varSpeedFlag");
            if(varSpeedFlag == null){
                varSpeedFlag = xppResult.getAttributeValue(null , "easeType");
                if(varSpeedFlag == null){
                    varSpeedFlag = "";
                }
            }
            Keyframe keyframe = new Keyframe(x,y,time, varSpeedFlag);
            this.keyframes.add(keyframe);
        }

    }

    @Override
    public boolean parse(XmlPullParser xppResult) {
        try {
            parseAttributes(xppResult);
            int eventType;
            do {
                eventType = xppResult.next();
                // XmlPullParser codes: 1 is END_DOCUMENT, which ends parsing with false, 2 is
                // START_TAG, and 3 is END_TAG, which ends the loop only for PositionAnimation.
                if (eventType == 1) {
                    return false;
                }
                if (eventType == 2) {
                    parsePosition(xppResult);
                }
            } while (eventType != 3 ||
                    !(("PositionAnimation".equals(xppResult.getName())))
                    );
            //在设置透明度变0时才触发位置移动
            if(TextUtils.isEmpty(this.sceneName)
                    && TextUtils.isEmpty(this.lastSceneName)
                    && TextUtils.isEmpty(this.nextSceneName)){
                // With no scene names set, a "pageChange" animation jumps straight to its final
                // keyframe when the pageChangeAlpha variable reads "0.0".
                if(this.animName.contains("pageChange")){
                    if("0.0".equals(target.getEngine().variables
                            .getValue("pageChangeAlpha"))){
                        this.updateFrame(this.totalDuration);
                    }
                }
            }
            return true;
        } catch (XmlPullParserException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("PositionAnimation", e.getMessage()));
            return false;
        } catch (IOException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("PositionAnimation", e.getMessage()));
            return false;
        }
    }
}
