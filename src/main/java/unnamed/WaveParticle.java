/*
 * Particle that drifts vertically at a constant rate from its origin while jittering horizontally,
 * fading out between its start and end times.
 */
package unnamed;

import android.graphics.Rect;

import java.security.SecureRandom;

public class WaveParticle  extends Particle {
    public WaveParticle(int seed, int height, Rect base, SecureRandom random, float maximumVelocity, float minimumVelocity, float accelerationX, int tintCount, float startDelay) {
        super(seed, height, base, random, maximumVelocity, minimumVelocity, accelerationX, tintCount, startDelay);
        accelY = randomScale / height;
        accelY *= -9.0f;
        accelY *= this.random.nextFloat();
        if (random.nextBoolean())
            direction = -1;
        // The start is delayed by startDelay plus up to 0.5 more.
        startTime = this.random.nextFloat() * 0.5f + startDelay;
    }

    @Override
    public void update(float elapsedTime) {
        if (stepBeforeStart(elapsedTime))
            return;
        if (elapsedTime < startTime) {
            alpha = 0f;
            posX = originX;
            posY = originY;
            elapsed = 0f;
        } else {
            elapsed = ((elapsedTime - startTime) * speed);
            posX = originX;
            // A fresh random offset of 0 to 20 on each update makes posX jitter rather than
            // travel.
            posX += random.nextFloat() * 2 * 10;
            posY = originY;
            // Linear in elapsed: velocityY 10, accelY -2 and elapsed 1 move posY by -2.
            posY += velocityY * accelY * elapsed * 0.1f;
            alpha = (endTime - elapsedTime) / (endTime - startTime);
        }
    }
}
