/*
 * A particle that is randomized when built (direction, start time, horizontal origin and
 * accelerations) and then follows a constant-acceleration path from its origin once progress
 * passes its start time.
 */
package unnamed;

import android.graphics.Rect;

import java.security.SecureRandom;

public class Bubble extends Particle {
    public Bubble(int width, int height, Rect rect, SecureRandom random, float randomScale, float velocityX, float velocityY, int direction, float acceleration) {
        super(width, height, rect, random, randomScale, velocityX, velocityY, direction, acceleration);
        // Half the time the horizontal direction is flipped to -1.
        if (random.nextBoolean()) {
            this.direction = -1;
        }
        // Start time lies in [startDelay, startDelay + 0.9).
        startTime = (this.random.nextFloat() * 0.9f) + this.startDelay;
        int boolRandom = random.nextBoolean() ? -1 : 1;
        // The origin sits up to 2 * height to either side of the bounds center, with the side
        // picked at random.
        this.originX = this.bounds.centerX() + ((this.random.nextFloat() * ((float)(boolRandom * (height * 2)))));
        this.originY = this.bounds.centerY();
        this.accelX = this.random.nextFloat() * ((this.randomScale / ((float)height)) * 19.0f);
        this.accelY = (this.randomScale / ((float)height)) * 0.25f;
    }

    @Override
    public void update(float progress) {
        boolean before = stepBeforeStart(progress);
        if (!before) {
            if (progress >= this.startTime) {
                progress -= this.startTime;
                this.elapsed = this.speed * progress;
                // Uses s = 0.5*a*t^2 + v*t, then scales it by direction, by 0.01 and again by
                // velocityX.
                this.posX = (this.accelX * 0.5f * this.elapsed * this.elapsed + this.velocityX * this.elapsed) * this.direction * 0.01f * this.velocityX + this.originX;
                this.posY = this.originY + ((((0.5f * this.accelY) * this.elapsed) * this.elapsed) + (this.velocityY * this.elapsed)) * 3.0f;
                this.alpha = 1.0f;
                return;
            }
            // Until progress reaches startTime the particle stays hidden at its origin with
            // elapsed reset to zero.
            this.alpha = 0.0f;
            this.posX = this.originX;
            this.posY = this.originY;
            this.elapsed = 0.0f;
        }
    }
}
