/*
 * Base particle state shared by subclasses. The constructor stores timing, velocities and size,
 * and subclasses override update to move the particle over time. stepBeforeStart lets an update
 * keep the particle on a repeating diagonal offset near its origin until startDelay is reached.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.security.SecureRandom;

public class Particle {
    public float jerkX = 0.005f;
    public float jerkY = 0.01f;

    public Paint paint;

    public float accelX = 0.03f;
    public float accelY = 0.03f;

    public float alpha;
    public Rect bounds;

    public float baseSize;
    public Point bottomLeft;
    public Point bottomRight;

    public int direction = 1;

    public float elapsed;
    public float endTime;

    public int index;
    public float originX;
    public float originY;
    public float posX;
    public float posY;

    public float randomScale;

    public SecureRandom random;

    public float scaleX;
    public float scaleY;

    public int speed;

    public float spinAngle;

    public float spinSpeed;

    public float startDelay;
    public float startTime;

    public Point topLeft;
    public Point topRight;
    public float velocityX;
    public float velocityY;
    /** State of a falling item of a DropPhysicalView (ItemSpawner sets it, PhysicalDropView moves it). */
    public float x;
    public float y;
    public float angle;
    public float angleVelocity;
    public float weight;
    public float scale;

    public void update(float time) {
    }

    public Particle(
            int index,
            int size,
            Rect rect,
            SecureRandom random,
            float endTime,
            float velocityX,
            float velocityY,
            int type,
            float baseAlpha) {
        this.index = index;
        // The type argument becomes speed, which FallingParticle uses to scale elapsed time.
        this.speed = type;
        this.endTime = endTime;
        // baseAlpha is stored as the start delay, and alpha itself starts at 1.
        this.startDelay = baseAlpha;
        this.bounds = rect;
        this.alpha = 1.0f;
        this.baseSize = size;
        // rect.width()/rect.height() is integer division, so a 100x40 rect gives 2 and randomScale
        // falls in [size, size+2).
        this.randomScale = ((rect.width() / rect.height()) * random.nextFloat()) + size;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.random = random;
    }

    public Particle() {
    }

    /**
     * Returns true while time is before startDelay, so the caller can skip its own update.
     */
    public boolean stepBeforeStart(float time) {
        if (!(time < this.startDelay)) {
            return false;
        }
        // elapsed counts calls here, not time, and modulo 5 makes the offset cycle. For example,
        // with baseSize 10, 2, 4, 6, 8 and then 0 are subtracted from both origin coordinates.
        this.elapsed += 1.0f;
        float elapsed = this.elapsed % 5.0f;
        this.posX = (elapsed * -1.0f * this.baseSize * 0.2f) + this.originX;
        this.posY = (elapsed * -1.0f * this.baseSize * 0.2f) + this.originY;
        this.alpha = 1.0f;
        return true;
    }
}
