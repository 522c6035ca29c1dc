/*
 * Particle that starts at a random point at or right of its bounds' center, follows a parabola
 * from there, and fades out between its start and end times.
 */
package unnamed;

import android.graphics.Rect;

import java.security.SecureRandom;

public class BurstParticle extends Particle {
    public BurstParticle(int seed, int height, Rect base, SecureRandom random, float maximumVelocity, float minimumVelocity, float accelerationX, int tintCount, float startDelay) {
        super(seed, height, base, random, maximumVelocity, minimumVelocity, accelerationX, tintCount, startDelay);

        if (this.random.nextBoolean())
            direction = -1;

        // The start is delayed by startDelay plus up to 1.2 more.
        startTime = random.nextFloat() * 1.2f + startDelay;
        originX = bounds.centerX() + this.random.nextFloat() * 2 * height;
        originY = bounds.centerY();
        accelX = randomScale / height;
        accelX *= 9.0f;
        accelX *= this.random.nextFloat();
        accelY = randomScale / height;
        accelY *= 3.0f;
        // accelY is negated whenever the accelerationX argument is negative, which flips the
        // vertical curve.
        if (accelerationX < 0.0f)
            accelY *= -1.0f;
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
            float time = elapsed;
            // The horizontal offset is scaled by 0.03 and by velocityX again: with velocityX 2,
            // accelX 0, time 1 and direction 1, the offset is 2*0.03*2 = 0.12.
            posX += direction * (velocityX * time + accelX * 0.5f * time * time) * 0.03f * velocityX;
            time = elapsed;
            posY = accelY * 0.5f * time * time + (velocityY * time + originY);
            // Fades linearly: with startTime 1, endTime 3 and elapsedTime 2, alpha is 0.5.
            alpha = (endTime - elapsedTime) / (endTime - startTime);
        }
    }
}
