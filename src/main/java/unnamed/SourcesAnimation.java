/*
 * Switches an element's image source over time from Source keyframes read out of a
 * SourcesAnimation XML block. parse reads the block's attributes and then each Source child, grows
 * duration to the latest time and adds the entry through addSource. addSource also posts the
 * source to scene variables when scene attributes are set. updateFrame picks one entry for a given
 * time and hands its source to the target.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SourcesAnimation extends Animation {
    public long startDelay;

    public long duration;

    public int repeatCount;

    public ArrayList<SourceEntry> sources;

    public ElementView target;

    /**
     * Starts empty, so the first frame whose source is non-empty counts as a change.
     */
    public String currentSource;

    @Override
    public long getDelay() {
        return this.startDelay;
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public int getRepeatCount() {
        return this.repeatCount;
    }

    public SourcesAnimation(ElementView paintView) {
        this.target = paintView;
        this.sources = new ArrayList<>();
        this.currentSource = "";
    }

    @Override
    public void updateFrame(long frameTime) {
        int offset = 0;
        int size = this.sources.size();
        long sourceTime = 0;
        if (size == 0) {
            return;
        }
        // pick the first source whose time lies after the frame time, or the last one
        for (int i = 0; i < size; i++) {
            // Example: with times 0, 500 and 1000, frameTime 700 selects the 1000 entry, since the
            // loop breaks at the first time that is not earlier. An exact match such as 500 does
            // not break, so it also selects 1000. frameTime 1200 runs to the end and selects the
            // last entry.
            SourceEntry source = this.sources.get(i);
            sourceTime = source.time;
            if (frameTime > sourceTime) {
                offset = i;
            } else if (frameTime == sourceTime) {
                offset = i;
            } else if (frameTime <= sourceTime) {
                offset = i;
                break;
            }
        }

        sourceTime = ((SourceEntry) this.sources.get(offset)).time;
        String src = ((SourceEntry) this.sources.get(offset)).src;
        // setSource is called only on a change and only for an ImageLayerView, but currentSource is
        // updated regardless.
        if (true ^ this.currentSource.equals(src)) {
            this.currentSource = src;
            ElementView view = this.target;
            if (view instanceof ImageLayerView) {
                view.setSource(this.currentSource);
            }
        }
    }

    @Override
    public boolean parse(XmlPullParser xmlPullParser) {
        try {
            String animName = xmlPullParser.getAttributeValue(null, "name");
            if (!TextUtils.isEmpty(animName)) {
                this.animName = animName;
            }

            String delay = xmlPullParser.getAttributeValue(null, "delay");
            String repeat = xmlPullParser.getAttributeValue(null, "repeat");
            // The scene names are read after parseAttributes but before any Source child, so
            // addSource sees them for every entry.
            parseAttributes(delay, repeat);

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
            while (true) {
                int eventType = xmlPullParser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    // Any other child tag is ignored; time must parse as a long, or
                    // NumberFormatException escapes parse.
                    if ("Source".equals(xmlPullParser.getName())) {
                        String src = xmlPullParser.getAttributeValue(null, "src");
                        long time = Long.parseLong(xmlPullParser.getAttributeValue(null, "time"));
                        if (time > this.duration) {
                            this.duration = time;
                        }
                        addSource(src, time);
                    }
                } else if (eventType == XmlPullParser.END_TAG && "SourcesAnimation".equals(xmlPullParser.getName())) {
                    break;
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
            }
            return true;
        } catch (XmlPullParserException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("SourcesAnimation",
                    e.getMessage()));
            return false;
        } catch (IOException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("SourcesAnimation",
                    e.getMessage()));
            return false;
        }
    }

    /**
     * With both lastScene and nextScene set, the source is posted under the key "last,next", for
     * example "a,b". With scene set, it is also posted under that name, so one entry can post
     * twice.
     */
    public final void addSource(String src, long time) {
        SourceEntry entry = new SourceEntry(src, time);
        this.sources.add(entry);
        if (!TextUtils.isEmpty(this.lastSceneName) && !TextUtils.isEmpty(this.nextSceneName)) {
            target.postSetVariable(this.lastSceneName + "," + this.nextSceneName, src);
        }
        if (!TextUtils.isEmpty(this.sceneName)) {
            target.postSetVariable(this.sceneName, src);
        }
    }

    /**
     * One keyframe: an image source and the time from which updateFrame can pick it.
     */
    private static class SourceEntry {
        public String src;

        public long time;

        public SourceEntry(String source, long time) {
            this.src = source;
            this.time = time;
        }
    }

    /**
     * Values below 1 are ignored and fractions are truncated, so repeat="2.9" gives 2; a
     * non-numeric value throws NumberFormatException.
     */
    public final void parseAttributes(String delay, String repeat) {
        Logger.getInstance().info("SourcesAnimation", "SourcesAnimation delay:" + delay);
        if (delay != null && !delay.isEmpty() && Double.parseDouble(delay) >= 1) {
            this.startDelay = new Double(delay).longValue();
        }
        if (repeat != null && !repeat.isEmpty() && Double.parseDouble(repeat) >= 1) {
            this.repeatCount = new Double(repeat).intValue();
        }
    }
}
