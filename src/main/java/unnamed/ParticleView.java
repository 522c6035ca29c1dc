/*
 * Draws bursts of particles where the user drags on the engine view. Its touch listener,
 * registered on the engine view, calls addParticleView on the first drag past 40 px if no
 * ParticleView child is present. On later drags it calls startEmit, which appends particles and
 * starts ParticleThread when none runs. That thread advances the particles through ParticleSystem
 * every 30 ms and requests redraws until the list empties; it then stops and, if the touch
 * listener added the view, removes it again. The particles list is the lock shared by emitting,
 * updating and onDraw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ParticleView extends View implements TouchListener, ExpressionEvaluator.ValueListener {
    public Thread animThread;
    public ExpressionEvaluator xExpr;
    public ExpressionEvaluator yExpr;
    public ExpressionEvaluator angleExpr;
    public ExpressionEvaluator alphaExpr;
    public ExpressionEvaluator widthExpr;
    public ExpressionEvaluator heightExpr;
    public ExpressionEvaluator countExpr;
    public BitmapSource frames;
    /**
     * Set and cleared under the particles lock by startEmit and ParticleThread.
     */
    public boolean running;
    /**
     * Marks that the touch listener added this view to the engine view; the thread uses it to
     * remove the view again.
     */
    public boolean touched;
    public float touchX;
    public float touchY;

    public ParticleSystem config;
    public ViewEngine parent;
    public List<Particle> particles;
    public List<Rect> rects;
    public int maxCount;

    private class ParticleThread extends Thread {
        ParticleThread() {
        }

        @Override
        public void run() {
            boolean alive = true;
            while (alive) {
                // Uses the same lock as emit and onDraw, so updates never interleave with adding
                // or drawing. The stop is decided under it too, where startEmit reads running.
                synchronized (ParticleView.this.particles) {
                    ParticleView.this.config.updateParticles(ParticleView.this.particles, ParticleView.this);
                    if (ParticleView.this.particles.size() == 0) {
                        ParticleView.this.running = false;
                        // touched means the touch listener added this view, so the view is taken
                        // out again and the next long drag adds it anew.
                        if (ParticleView.this.touched) {
                            if (ParticleView.this.parent.engineView != null) {
                                ParticleView.this.parent.engineView.removeParticleView(ParticleView.this);
                            }
                            ParticleView.this.touched = false;
                        }
                    }
                    alive = ParticleView.this.running;
                }
                // postInvalidate is used because this is not the UI thread. It also runs once
                // after the last particle is gone, so the empty frame is drawn.
                ParticleView.this.postInvalidate();
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    Logger instance = Logger.getInstance();
                    String tag = "HWRender";
                    Log.w(tag, instance.buildMessage("ParticleView", e.getMessage()));
                }
            }
        }
    }

    private class ParticleTouchListener implements OnTouchListener {
        private ParticleTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Other actions are ignored but still
            // consumed by returning true.
            int action = motionEvent.getAction();
            if (action != 0) {
                if (action == 2) {
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    float dx = x - ParticleView.this.touchX;
                    float dy = y - ParticleView.this.touchY;
                    // Each axis is checked on its own against the down point: from (100, 200), a
                    // move to (130, 245) qualifies since dy is 45, while (130, 230) does not.
                    if (Math.abs(dx) > 40.0f || Math.abs(dy) > 40.0f) {
                        if (!ParticleView.this.touched) {
                            int childCount = ParticleView.this.parent.engineView.getChildCount();
                            boolean hasParticleView = false;
                            for (int i = 0; i < childCount; i++) {
                                if (ParticleView.this.parent.engineView.getChildAt(i) instanceof ParticleView) {
                                    hasParticleView = true;
                                }
                            }
                            // If any ParticleView is already a child, this one included, nothing
                            // is added and touched stays false, so this view does not emit during
                            // that gesture. The move that adds the view does not emit either.
                            if (!hasParticleView) {
                                ParticleView.this.parent.engineView.addParticleView(ParticleView.this);
                                ParticleView.this.touched = true;
                            }
                        } else if (ParticleView.this.alphaExpr == null || ParticleView.this.alphaExpr.value != 1.0f || isInRect(ParticleView.this, x, y)) {
                            ParticleView.startEmit(ParticleView.this, x, y);
                        }
                    }
                }
            } else {
                Logger instance = Logger.getInstance();
                String tag = "HWRender";
                Log.i(tag, instance.buildMessage("ParticleView", "Touch down event."));
                // Only the down event sets the origin, so every later move is compared with where
                // the finger first landed.
                ParticleView.this.touchX = motionEvent.getX();
                ParticleView.this.touchY = motionEvent.getY();
            }
            return true;
        }
    }

    public ParticleView(ViewEngine viewEngine) {
        super(viewEngine.context);
        this.running = false;
        this.touched = false;
        this.parent = viewEngine;
        this.maxCount = this.parent.screenHeight;
        // A synchronized list locks on itself, so the synchronized(particles) blocks use the same
        // monitor as its individual calls.
        this.particles = Collections.synchronizedList(new ArrayList<>());
        this.rects = new ArrayList<>();
        this.config = new ParticleSystem();
        this.parent.engineView.addTouchListener(new ParticleTouchListener());
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE.
        setLayerType(1, null);
    }

    /**
     * Reads the ParticleView tag: count and size (w, h) of each emission, the path step (x), the
     * shrink per step (y), the path spread (angle), alpha 1 to emit only inside the PathData
     * ranges, and the particle image (src).
     */
    public boolean parse(XmlPullParser parser, String endTag) {
        xExpr = new ExpressionEvaluator(parent, null, parser.getAttributeValue(null, "x"), 0.0f, this, false);
        yExpr = new ExpressionEvaluator(parent, null, parser.getAttributeValue(null, "y"), 0.0f, this, false);
        angleExpr = new ExpressionEvaluator(parent, null, parser.getAttributeValue(null, "angle"), 0.0f, this, false);
        alphaExpr = new ExpressionEvaluator(parent, null, parser.getAttributeValue(null, "alpha"), 0.0f, this, false);
        widthExpr = new ExpressionEvaluator(parent, null, parser.getAttributeValue(null, "w"), 0.0f, this, true);
        heightExpr = new ExpressionEvaluator(parent, null, parser.getAttributeValue(null, "h"), 0.0f, this, true);
        countExpr = new ExpressionEvaluator(parent, null, parser.getAttributeValue(null, "count"), 1.0f, this, false);
        frames = parent.bindTexture(parser.getAttributeValue(null, "src"), this, 0, "");
        return findPathData(parser, endTag);
    }

    // True when the point lies inside one of the parsed ranges
    public static boolean isInRect(ParticleView view, float x, float y) {
        // Range edges are inclusive. With no ranges parsed this returns false, so an alpha of 1
        // then blocks all emission.
        if (view.rects.size() > 0) {
            for (Rect rect : view.rects) {
                if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                    return true;
                }
            }
        }
        return false;
    }

    // Emits particles and starts the animation thread if none are alive
    public static void startEmit(ParticleView view, float x, float y) {
        // A new animation thread starts only when none runs. Otherwise the running thread picks
        // up the added particles.
        synchronized (view.particles) {
            if (!view.running) {
                view.emit(x, y);
                // The thread starts while this block still holds the lock, so its first update
                // waits until startEmit returns and sees the new particles.
                view.running = true;
                view.animThread = view.new ParticleThread();
                view.animThread.start();
            } else {
                view.emit(x, y);
            }
        }
    }

    /**
     * count is truncated, so 2.7 gives 2 particles and anything below 1 gives none. Each
     * particle's bounds have their top-left corner at the touch point and a size of w by h: at
     * (10.6, 20) with w and h of 32, the bounds are (10, 20, 42, 52). All particles share the
     * config's paint object.
     */
    public final void emit(float x, float y) {
        synchronized (this.particles) {
            for (int i = 0; i < (int) this.countExpr.value; i++) {
                Particle particle = new Particle();
                particle.originX = x;
                particle.originY = y;
                particle.scaleX = this.widthExpr.value;
                particle.scaleY = this.heightExpr.value;
                particle.bounds = new Rect((int) x, (int) y, (int) (particle.scaleX + x), (int) (particle.scaleY + y));
                particle.paint = this.config.paint;
                this.particles.add(particle);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing holds the lock so the thread cannot change the list mid-frame. Nothing is drawn
        // while the source bitmap is missing or recycled, and each particle's bitmap is stretched
        // into its bounds.
        synchronized (this.particles) {
            Bitmap bitmap = this.frames.getBitmap();
            if (!(bitmap == null || bitmap.isRecycled())) {
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle particle = (Particle) this.particles.get(i);
                    canvas.drawBitmap(bitmap, null, particle.bounds, particle.paint);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The thread is not interrupted here; its loop ends only through the empty-list check.
        this.particles.clear();
        this.animThread = null;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return true;
    }

    @Override
    public boolean needsRedraw() {
        return false;
    }

    /**
     * Touch input arrives through ParticleTouchListener on the engine view instead, so these
     * TouchListener callbacks are empty.
     */
    @Override
    public void checkLongTouch(float x, float y) {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDoubleTouch() {
    }

    @Override
    public void onTouchDown(float x, float y) {
    }

    @Override
    public void onTouchMove(float x, float y) {
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    @Override
    public void onValueChanged(String name, float value) {
    }

    /**
     * Returns true after the first PathData block or at the endTag end tag, and false at end of
     * document or on an error. After a PathData block it returns at once, leaving the parser just
     * past that block rather than at endTag, so a later PathData is not read.
     */
    public final boolean findPathData(XmlPullParser parser, String endTag) {
        try {
            while (true) {
                // Event 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
                int next = parser.next();
                if (next == 1) {
                    return false;
                }
                if (next == 2) {
                    if ("PathData".equals(parser.getName()) && readRange(parser, "PathData")) {
                        return true;
                    }
                } else if (next == 3 && parser.getName().equals(endTag)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger instance = Logger.getInstance();
            String tag = "HWRender";
            Log.w(tag, instance.buildMessage("ParticleView", e.getMessage()));
        }
        return false;
    }

    // Reads scaled "Range" rectangles until the end tag is reached
    public final boolean readRange(XmlPullParser parser, String endTag) {
        try {
            for (int next = parser.next(); next != 1; next = parser.next()) {
                if (next != 2) {
                    if (next == 3 && parser.getName().equals(endTag)) {
                        return true;
                    }
                } else if ("Range".equals(parser.getName())) {
                    String rectValue = parser.getAttributeValue(null, "rect");
                    if (!TextUtils.isEmpty(rectValue)) {
                        String[] parts = rectValue.split(",");
                        if (parts.length == 4) {
                            Rect rect = new Rect();
                            rect.left = (int) (Float.parseFloat(parts[0]) * this.parent.scale);
                            rect.top = (int) (Float.parseFloat(parts[1]) * this.parent.scale);
                            rect.right = (int) (Float.parseFloat(parts[2]) * this.parent.scale);
                            rect.bottom = (int) (Float.parseFloat(parts[3]) * this.parent.scale);
                            this.rects.add(rect);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger instance = Logger.getInstance();
            String tag = "HWRender";
            Log.w(tag, instance.buildMessage("ParticleView", e.getMessage()));
        }
        return false;
    }
}
