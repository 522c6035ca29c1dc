/*
 * A particle that waits out its delay and then moves with constant acceleration from its origin.
 * Over that time it fades linearly from full alpha at startTime toward zero at endTime. The
 * constructor randomly flips its direction and derives both accelerations from size and the
 * inherited jerk values.
 */
package unnamed;

import android.graphics.Rect;

import java.security.SecureRandom;

public class FallingParticle extends Particle {
    public FallingParticle(
            int index,
            int size,
            Rect rect,
            SecureRandom random,
            float endTime,
            float velocityX,
            float velocityY,
            float startTime,
            int type,
            float baseAlpha) {
        super(index, size, rect, random, endTime, velocityX, velocityY, type, baseAlpha);
        if (random.nextBoolean()) {
            this.direction = -1;
        }
        this.bounds = rect;
        this.accelX = this.accelX - ((size * this.jerkX) / this.accelX + 1.0f) * size * this.jerkX;
        this.accelY = this.accelY * size - (((size - 1) * 2.5f) / (size * size) - 1.0f) * size * size * this.jerkY;
        // baseAlpha is also the superclass's startDelay, so the motion begins that much later than
        // the given startTime.
        this.startTime = startTime + baseAlpha;
    }

    @Override
    public void update(float time) {
        if (stepBeforeStart(time)) {
            return;
        }
        if (time >= this.startTime) {
            this.elapsed = (time - this.startTime) * ((float) this.speed);
            float elapsed = this.elapsed;
            // Position is origin plus v·t plus a·t²/2, where t is the time since start multiplied
            // by speed.
            this.posX = (this.accelX * 0.5f * elapsed * elapsed) + (this.originX + (this.velocityX * elapsed));
            this.posY = (this.accelY * 0.5f * elapsed * elapsed) + (this.originY + (this.velocityY * elapsed));
            // For example, startTime 2, endTime 6 and time 3 give an alpha of 0.75.
            this.alpha = (this.endTime - time) / (this.endTime - this.startTime);
            return;
        }
        this.alpha = 1.0f;
        this.posY = this.originY;
        this.posX = this.originX;
        this.elapsed = 0.0f;
    }
}
