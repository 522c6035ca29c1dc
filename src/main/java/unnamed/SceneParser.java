/*
 * Builds scene elements from an XML pull parser by passing each start tag to a function object
 * registered under that tag name. Each function object is built with this SceneParser. Each
 * successfully loaded element either joins rootGroup, when one is set, or is added as a layer on
 * the renderer, and it is always recorded in elements. The activation, pause, animation and
 * position calls then fan out over that list. A Trigger tag is held separately and fired after the
 * elements are activated.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import java.util.function.Function;

public class SceneParser
{
    /**
     * A later Trigger tag replaces this one, and a failed Trigger parse leaves it null.
     */
    public TriggerElement trigger;
    /**
     * Set true by activate and false by setPlaying; stop does not change it.
     */
    public boolean active;
    /**
     * Elements in parse order, including those nested under rootGroup; the trigger is not in this
     * list.
     */
    public ArrayList<SceneElement> elements;
    public LayerHost renderer;
    // Group that newly parsed elements join; when null they go straight to the renderer.
    public Group rootGroup;
    public ViewEngine context;
    /**
     * Keyed by exact tag name; start tags with no entry are skipped by parseUntilEnd.
     */
    public HashMap<String, Function<XmlPullParser, Void>> parsers;

    public SceneParser(ViewEngine context) {
        this.context = context;
        this.renderer = this.context.engineView;
        this.elements = new ArrayList<>();
        this.parsers = new HashMap<>();
        this.parsers.put("Image", new SceneParserImageTagParser(this));
        this.parsers.put("Frame", new SceneParserFrameTagParser(this));
        this.parsers.put("SourceImage", new SceneParserSourceImageTagParser(this));
        this.parsers.put("Text", new SceneParserTextTagParser(this));
        this.parsers.put("Time", new SceneParserTimeTagParser(this));
        this.parsers.put("DateTime", new SceneParserDateTimeTagParser(this));
        this.parsers.put("ImageNumber", new SceneParserImageNumberTagParser(this));
        this.parsers.put("ImageSeries", new SceneParserImageSeriesTagParser(this));
        this.parsers.put("Group", new SceneParserGroupTagParser(this));
        this.parsers.put("Trigger", new SceneParserTriggerTagParser(this));
    }

    public final void parseGroup(XmlPullParser parser)
    {
        // A group that fails to parse is dropped. Unlike the other element types, a nested group
        // is linked through parentGroup and addChild rather than setParentGroup.
        final Group group = new Group(this.context);

        if (group.parseGroup(parser, "Group"))
        {
            if (this.rootGroup != null)
            {
                group.parentGroup = this.rootGroup;
                group.parentGroup.addChild(group);
            }
            else
                this.renderer.addLayer(group);
            this.elements.add(group);
        }
    }

    public final void parseImage(XmlPullParser parser) {
        final ImageLayerView image = new ImageLayerView(this.context);
        // The same pattern holds for every element type: only a successful load attaches the
        // element and records it.
        if (image.loadFromXml(parser, "Image")) {
            if (this.rootGroup != null) {
                image.setParentGroup(this.rootGroup);
            } else {
                this.renderer.addLayer(image);
            }
            this.elements.add(image);
        }
    }

    public final void parseTrigger(XmlPullParser parser) {
        this.trigger = new TriggerElement(this.context);
        // The field is overwritten before parsing, so a failed Trigger also discards any earlier
        // trigger.
        if (!this.trigger.parse(parser, "Trigger")) {
            this.trigger = null;
        }
    }

    public final void parseImageSeries(XmlPullParser parser) {
        final ImageSeries imageSeries = new ImageSeries(this.context);
        if (imageSeries.loadFromXml(parser, "ImageSeries")) {
            if (this.rootGroup != null) {
                imageSeries.setParentGroup(this.rootGroup);
            } else {
                this.renderer.addLayer(imageSeries);
            }
            this.elements.add(imageSeries);
        }
    }

    public final void parseSourceImage(XmlPullParser parser) {
        final SourceImageElement sourceImage = new SourceImageElement(this.context);
        if (sourceImage.loadFromXml(parser, "SourceImage")) {
            if (this.rootGroup != null) {
                sourceImage.setParentGroup(this.rootGroup);
            } else {
                this.renderer.addLayer(sourceImage);
            }
            this.elements.add(sourceImage);
        }
    }

    public final void parseTime(XmlPullParser parser) {
        final TimeView time = new TimeView(this.context);
        if (time.loadFromXml(parser, "Time")) {
            if (this.rootGroup != null) {
                time.setParentGroup(this.rootGroup);
            } else {
                this.renderer.addLayer(time);
            }
            this.elements.add(time);
        }
    }

    public final void parseDateTime(XmlPullParser parser) {
        final DateTimeView dateTimeView = new DateTimeView(this.context);
        if (dateTimeView.loadFromXml(parser, "DateTime")) {
            if (this.rootGroup != null) {
                dateTimeView.setParentGroup(this.rootGroup);
            } else {
                this.renderer.addLayer(dateTimeView);
            }
            this.elements.add(dateTimeView);
        }
    }

    public final void parseText(XmlPullParser parser) {
        final TextPathNode text = new TextPathNode(this.context);
        if (text.loadFromXml(parser, "Text")) {
            if (this.rootGroup != null) {
                text.setParentGroup(this.rootGroup);
            } else {
                this.renderer.addLayer(text);
            }
            this.elements.add(text);
        }
    }

    public final void parseImageNumber(XmlPullParser parser) {
        final NumberImage imageNumber = new NumberImage(this.context);
        if (imageNumber.loadFromXml(parser, "ImageNumber")) {
            if (this.rootGroup != null) {
                imageNumber.setParentGroup(this.rootGroup);
            } else {
                this.renderer.addLayer(imageNumber);
            }
            this.elements.add(imageNumber);
        }
    }

    public final void parseFrame(XmlPullParser parser) {
        // Frame tags build an AdElementView, used through the ElementView type.
        final ElementView frame = new AdElementView(this.context);
        if (frame.loadFromXml(parser, "Frame")) {
            if (this.rootGroup != null) {
                frame.setParentGroup(this.rootGroup);
            } else {
                this.renderer.addLayer(frame);
            }
            this.elements.add(frame);
        }
    }

    /**
     * Each element is made active and visible with 1.0f and its animation is started, and the
     * trigger fires only after all elements are running.
     */
    public void activate() {
        for (final SceneElement element : this.elements) {
            element.setActive(1.0f);
            element.setVisibility(1.0f);
            element.startAnimation();
        }
        if (this.trigger != null) {
            this.trigger.trigger();
        }
        this.active = true;
    }

    /**
     * Despite the method's name, true stops each animation and false pauses it. In both cases
     * every element is then deactivated and hidden.
     */
    public void setPlaying(final boolean stop) {
        for (final SceneElement element : this.elements) {
            if (stop) {
                element.stopAnimation();
            } else {
                element.pauseAnimation();
            }
            element.setActive(0.0f);
            element.setVisibility(0.0f);
        }
        this.active = false;
    }

    /**
     * Only the animations stop; active flags, visibility and the active field stay as they were.
     */
    public void stop() {
        final Iterator<SceneElement> iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            iterator.next().stopAnimation();
        }
    }

    /**
     * Restarts each element's animation without changing its active state or visibility.
     */
    public void update() {
        final Iterator<SceneElement> iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            iterator.next().startAnimation();
        }
    }

    /**
     * Every element receives the same x and y.
     */
    public void setPosition(final float x, final float y) {
        final Iterator<SceneElement> iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            iterator.next().setPosition(x, y);
        }
    }

    // Hands each start tag to its registered parser until the closing tag of the given name is reached.
    public boolean parseUntilEnd(XmlPullParser parser, String endTag) {
        // Advances with next() first, so the event current at the call is not dispatched. Returns
        // true only when an end tag named endTag is reached. Reaching the end of the document or
        // any Throwable, which is logged, returns false, and elements parsed before that point are
        // kept. For example, with endTag "Scene", the input <Image/></Scene> calls the Image
        // function once and then returns true.
        boolean tagEnded = false;
        try {
            int event = parser.next();

            while (true) {
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                if (event == XmlPullParser.START_TAG) {
                    Function<XmlPullParser, Void> parseFunction = this.parsers.get(parser.getName());

                    if (parseFunction != null) {
                        parseFunction.apply(parser);
                    }
                } else if (event == XmlPullParser.END_TAG && endTag.equals(parser.getName())) {
                    tagEnded = true;
                    break;
                }

                event = parser.next();
            }

        } catch (Throwable e) {
            Log.e("HWRender", Logger.getInstance().buildMessage("State", new StringBuilder().append("Throwable:").append(e.getMessage()).toString()));
        }

        return tagEnded;
    }
}
