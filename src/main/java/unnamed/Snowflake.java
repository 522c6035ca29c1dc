/*
 * Particle that moves in a straight line from the centre of its bounds, with a random sign on each
 * axis. The constructor randomises the acceleration, scales the inherited velocity by a random
 * fraction, and sets startTime up to 0.5 after startDelay. update keeps the particle hidden at its
 * origin until startTime, then moves it linearly with elapsed time scaled by speed.
 */
package unnamed;

import android.graphics.Rect;

import java.security.SecureRandom;

public class Snowflake extends Particle {

    public int directionY = 1;

    public Snowflake(int id, int itemWidth, Rect areaRect, SecureRandom random, float startSpp, float endSpp, float maxRotSpeed, int secondsToLive, float scale) {
        super(id, itemWidth, areaRect, random, startSpp, endSpp, maxRotSpeed, secondsToLive, scale);
        this.originX = this.bounds.centerX();
        this.originY = this.bounds.centerY();
        // Each acceleration lies in [0, 9·randomScale/itemWidth).
        this.accelX =  this.random.nextFloat()*(9*(this.randomScale/itemWidth));
        this.accelY =  this.random.nextFloat()*(9*(this.randomScale/itemWidth));
        this.velocityX = this.random.nextFloat() * (this.velocityX);
        this.velocityY = this.random.nextFloat() * (this.velocityY);
        if (random.nextBoolean()) {
            direction = -1;
        }
        if (random.nextBoolean()) {
            directionY = -1;
        }
        startTime = (0.5f * this.random.nextFloat()) + this.startDelay;
    }

    @Override
    public void update(float elapsedTime) {

        if (elapsedTime >= startTime) {
            elapsed = (elapsedTime - startTime) * (float) speed;
            // For example, direction -1, velocity 2, accel 3 and elapsed 10 move the particle
            // 2·3·10·0.3 = 18 to the left of originX.
            posX = originX + (direction * velocityX * accelX * elapsed*0.3f);
            posY = originY + (directionY * velocityY * accelY * elapsed*0.3f);
            // Falls from 1 at startTime to 0 at endTime, not clamped. For example, endTime 5 and
            // startTime 1 give (5-3)/4 = 0.5 at time 3.
            alpha = (endTime - elapsedTime) / (endTime - startTime);
        } else {
            alpha = 0f;
            posX = originX;
            posY = originY;
            elapsed = 0f;
        }
    }
}
