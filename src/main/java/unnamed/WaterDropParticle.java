/*
 * Snowflake particle whose update drifts it sideways from its origin and fades it, using the
 * inherited construction unchanged.
 */
package unnamed;

import android.graphics.Rect;

import java.security.SecureRandom;

public class WaterDropParticle extends Snowflake {
    public WaterDropParticle(int imgWidth, int imgHeight, Rect srcRect, SecureRandom secureRandom, float
        scaleX, float scaleY, float frameLength, int loop, float pixelWidth) {
        super(imgWidth, imgHeight, srcRect, secureRandom, scaleX, scaleY, frameLength, loop, pixelWidth);
    }

    @Override
    public void update(float time) {
        if (stepBeforeStart(time)) {
            // before start do nothing
            return;
        }
        if (time >= startTime) {
            // elapsed scales the time since start by speed, and posX moves linearly with it from
            // originX; posY is left as it was.
            elapsed = (time - startTime) * speed;
            // 0.3 is a correction factor
            posX = direction * velocityX * accelX * elapsed * 0.3f + originX;
            // Alpha falls linearly from 1 at startTime to 0 at endTime.
            alpha = (endTime - time) / (endTime - startTime);
        } else {
            // Before startTime the particle is hidden and reset to its origin.
            alpha = 0;
            posX = originX;
            posY = originY;
            elapsed = 0;
        }
    }
}
