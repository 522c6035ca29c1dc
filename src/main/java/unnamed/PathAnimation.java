/*
 * Moves an ImageLayerView along a Path that may have several contours, treated as one continuous
 * length. The constructor sums the contour lengths into totalLength and leaves a fresh PathMeasure
 * on the first contour. offset is where the current contour starts, and segmentLength is its
 * length. updateFrame turns elapsed time into a distance along the total, either linearly or
 * through the Bézier curve from parse, and moves to the next contour when the distance passes the
 * current one. It then sets position and tangent rotation on the target only when they change.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextUtils;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class PathAnimation extends Animation {
    public ImageLayerView target;
    /**
     * Null unless a timeInterpolator attribute parses; while null, progress is linear in time.
     */
    public CubicBezierEasing interpolator;
    public long duration;
    public long delay;
    public int repeatCount;
    public Path path;
    public PathMeasure pathMeasure;
    /**
     * Length of the contour pathMeasure is currently on.
     */
    public float segmentLength;
    public float totalLength;
    /**
     * Distance from the path start to the start of the current contour.
     */
    public float offset = 0;
    public boolean rotateEnabled = true;
    /**
     * Reused buffers filled by getPosTan on every frame.
     */
    public float[] position = new float[2];
    public float[] tangent = new float[2];
    /**
     * Last applied values, used to skip redundant target calls; they start at 0.
     */
    public float lastX;
    public float lastY;
    public float lastRotation;

    public PathAnimation(ImageLayerView target, Path path) {
        this.target = target;
        this.path = path;
        Logger.getInstance().info("PathAnimation", "initKeyFrame");
        // Walking nextContour consumes this measure, so a second one is created below to sit on
        // the first contour again. For example, contours of 100 and 50 give totalLength 150 and
        // segmentLength 100.
        pathMeasure = new PathMeasure(this.path, false);
        totalLength = pathMeasure.getLength();
        float minLenth = totalLength;
        while (pathMeasure.nextContour()) {
            float newLenth = pathMeasure.getLength();
            if(newLenth > minLenth)
                minLenth = newLenth;
            totalLength += newLenth;
        }
        pathMeasure = new PathMeasure(this.path, false);
        segmentLength = pathMeasure.getLength();
        // Registers a callback built on this animation with the target.
        this.target.setPathChangeListener(new PathChangeCallback(this));
    }

    @Override
    public long getDuration(){
        // A non-positive duration is reported as 1, the same divisor updateFrame uses.
        if(duration <= 0){
            return (long) 1;
        }
        return duration;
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
    public void updateFrame(long curTime) {
        boolean success = true;
        float currentOffset = totalLength;

        // Linear example: duration 1000, curTime 250 and totalLength 150 give 37.5. With an
        // interpolator, curTime/duration is the fraction passed in, and the result is scaled by
        // totalLength.
        if (this.interpolator != null) {
            long t = this.duration > 0 ? this.duration : 1;
            float interFactor = (float) (curTime) / t;
            currentOffset = (float) (this.interpolator.interpolate(interFactor) * (double) totalLength);
        }
        else {
            long t = this.duration > 0 ? this.duration : 1;
            currentOffset = (float) (curTime) / t * totalLength;
        }
        // A new run (a repeat) starts below the offset: read from the first contour again.
        if (currentOffset < offset) {
            this.pathMeasure = new PathMeasure(this.path, false);
            this.segmentLength = this.pathMeasure.getLength();
            this.offset = 0;
        }
        //offset不为0时，可能需要切换路径取值
        if (!(currentOffset >= offset && currentOffset <= (segmentLength + offset))) {
            if (currentOffset > (offset + segmentLength)) {
                //下一条path
                if (pathMeasure.nextContour()) {
                    offset += segmentLength;
                    segmentLength = pathMeasure.getLength();
                    float distance = currentOffset - offset;
                    success = pathMeasure.getPosTan(distance, position, tangent);
                }else {
                    Log.w("HWRender", Logger.getInstance().buildMessage("PathAnimation", "getFrameValues no next contour"));
                    success = false;
                }
            }
        }else {
            success = pathMeasure.getPosTan(currentOffset - offset, position, tangent);
            // Reaching exactly totalLength rewinds to the first contour, ready for the next run.
            if (success && currentOffset == totalLength) {
                this.pathMeasure = new PathMeasure(this.path, false);
                this.segmentLength = this.pathMeasure.getLength();
                this.offset = 0;
            }
        }
        if (success) {
            // Tangent direction in degrees; for example, tangent (0, 1) gives 90.
            float angleOrigin = (float) (Math.atan2(tangent[1],tangent[0]) * 180 / Math.PI);
            if (!(Math.abs(position[0] - lastX) < 0.0000001) || !(Math.abs(position[1] - lastY) < 0.0000001)) {
                this.target.setPosition(position[0], position[1]);
            }
            if (!(Math.abs(angleOrigin - lastRotation) < 0.0000001)) {
                //旋转之前需要reset center到中点
                this.target.setPivotX(this.target.getWidth() / 2);
                this.target.setPivotY(this.target.getHeight() / 2);
                if (rotateEnabled) {
                    this.target.setExtraRotation(angleOrigin);
                }
            }
            // These are updated only on success, so a failed frame leaves the previous values in
            // place for comparison.
            lastX = position[0];
            lastY = position[1];
            lastRotation = angleOrigin;
        }else {
            Log.w("HWRender", Logger.getInstance().buildMessage("PathAnimation", "onCurTime getFrameValues return = false | name = "+this.animName));
        }
    }

    /**
     * A missing or non-numeric "time" attribute makes Long.parseLong throw, and the exception is
     * not caught here.
     */
    @Override
    public boolean parse(XmlPullParser xppResult) {
        String name = xppResult.getAttributeValue(null, "name");
        if (!TextUtils.isEmpty(name)) {
            this.animName = name;
        }
        String curTime = xppResult.getAttributeValue(null, "time");
        this.duration = Long.parseLong(curTime);

        String curScene = xppResult.getAttributeValue(null, "scene");
        if (!TextUtils.isEmpty(curScene)) {
            this.sceneName = curScene;
        }
        String lastScene = xppResult.getAttributeValue(null, "lastScene");
        if (!TextUtils.isEmpty(lastScene)) {
            this.lastSceneName = lastScene;
        }
        String nextScene = xppResult.getAttributeValue(null, "nextScene");
        if (!TextUtils.isEmpty(nextScene)) {
            this.nextSceneName = nextScene;
        }
        String delay = xppResult.getAttributeValue(null, "delay");
        String repeat = xppResult.getAttributeValue(null, "repeat");
        // delay and repeat are kept only when positive; otherwise the fields keep their current
        // values. Non-integer text throws.
        if(delay != null && !delay.isEmpty()){
            if(Integer.parseInt(delay) > 0){
                this.delay = Integer.parseInt(delay);
            }
        }
        if(repeat != null && !repeat.isEmpty()){
            if(Integer.parseInt(repeat) > 0){
                this.repeatCount = Integer.parseInt(repeat);
            }
        }
        String rotateExist = xppResult.getAttributeValue(null, "style");
        // style "false" turns off rotation only; position still follows the path.
        if (!TextUtils.isEmpty(rotateExist) && "false".equals(rotateExist)) {
            rotateEnabled = false;
        }

        // Expects "x1,y1,x2,y2", for example "0.4,0,0.2,1" gives control points (0.4, 0) and (0.2,
        // 1). Values after the fourth are ignored. Any parse error is logged and leaves
        // interpolation linear.
        String timeInterpolator = xppResult.getAttributeValue(null, "timeInterpolator");
        if (!TextUtils.isEmpty(timeInterpolator)) {
            try {
                float controlPointX1 = timeInterpolator.indexOf(",") > 0
                        ? Float.parseFloat(timeInterpolator.substring(0, timeInterpolator.indexOf(","))) : 0;
                String rtStr = timeInterpolator.substring(timeInterpolator.indexOf(",") + 1);
                float controlPointY1 = rtStr.indexOf(",") > 0
                        ? Float.parseFloat(rtStr.substring(0, rtStr.indexOf(","))) : 0;
                rtStr = rtStr.substring(rtStr.indexOf(",") + 1);
                float controlPointX2 = rtStr.indexOf(",") > 0
                        ? Float.parseFloat(rtStr.substring(0, rtStr.indexOf(","))) : 0;
                rtStr = rtStr.substring(rtStr.indexOf(",") + 1);
                float controlPointY2 = Float.parseFloat(rtStr.indexOf(",") > 0 ? rtStr.substring(0, rtStr.indexOf(",")) : rtStr);
                this.interpolator = new CubicBezierEasing(controlPointX1, controlPointY1, controlPointX2, controlPointY2);
            } catch (Exception e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("PathAnimation", e.getMessage()));
            }
        }
        return true;
    }
}
