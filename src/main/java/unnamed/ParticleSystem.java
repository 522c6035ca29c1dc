/*
 * Moves each particle along a randomly built cubic Bezier path, shrinking it on every call and
 * removing it from the list once its size reaches zero. updateParticles reads maxCount and the
 * angle, x and y expression values from the ParticleView. It keeps each particle's progress across
 * calls in spinSpeed, spinAngle and four control points. randomPointAround places those control
 * points using the shared SecureRandom.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;

public class ParticleSystem
{
    public Paint paint;
    public SecureRandom random;

    public void updateParticles(List<Particle> particleList, ParticleView particleView)
    {
        if (particleView == null)
            return;
        Iterator<Particle> particleIterator = particleList.iterator();
        while (particleIterator.hasNext())
        {
            Particle particle = particleIterator.next();
            // A zero spinSpeed marks a particle needing a new path length: 14 times in 15 it is
            // 1..maxCount/16, otherwise 1..maxCount/4; with maxCount 160 that is 1..10 or 1..40.
            if (particle.spinSpeed == 0.0F)
                if (this.random.nextInt(15) != 0)
                    particle.spinSpeed = this.random.nextInt(particleView.maxCount / 4 / 4) + 1;
                else
                    particle.spinSpeed = this.random.nextInt(particleView.maxCount / 4) + 1;
            // A zero spinAngle means no path is in progress, so control points are built here: the
            // curve starts at the origin and ends at topRight, spinSpeed away, with the two inner
            // points scattered by offsets below worldSize.
            if (particle.spinAngle == 0.0F)
            {
                float angle = particleView.angleExpr.value;
                if (angle <= 0.0F)
                    angle = 16;
                // The angle defaults to 16 and the result is floored at 2; maxCount 160 with angle
                // 16 gives 10, so inner offsets are 0..9.
                int worldSize = (int) ((float) (particleView.maxCount) / angle);
                if (worldSize <= 2)
                    worldSize = 2;
                particle.topLeft = new Point((int) particle.originX, (int) particle.originY);
                particle.topRight = randomPointAround(particle.topLeft.x, particle.topLeft.y, (int) particle.spinSpeed);
                particle.bottomRight = randomPointAround(particle.topLeft.x, particle.topLeft.y, this.random.nextInt(worldSize));
                particle.bottomLeft = randomPointAround(particle.topRight.x, particle.topRight.y, this.random.nextInt(worldSize));
            }
            Point point;
            float step = particleView.xExpr.value;
            if (step <= 0.0F)
                step = 2.5F;
            // Progress t is spinAngle over spinSpeed; with step 2.5 and spinSpeed 10, t runs 0.25,
            // 0.5, 0.75, 1.0, and the next call passes 1 and ends the path.
            particle.spinAngle += step;
            float t = particle.spinAngle / particle.spinSpeed;
            Point src1 = particle.topLeft;
            Point src2 = particle.bottomRight;
            Point src3 = particle.bottomLeft;
            Point src4 = particle.topRight;
            float oneMinusT = 1.0F - t;
            // cubic Bezier point at t, truncated to int after each term is added
            point = new Point((int) ((oneMinusT * oneMinusT * oneMinusT) * (src1.x)),
                    (int) ((oneMinusT * oneMinusT * oneMinusT) * (src1.y)));
            // middle aliases point, so each addition below accumulates into the Point that becomes
            // the bounds; control points enter in the order topLeft, bottomRight, bottomLeft,
            // topRight.
            Point middle = point;
            middle.x = (int) (src2.x * (oneMinusT * oneMinusT * 3.0F * t) + middle.x);
            middle.y = (int) (src2.y * (oneMinusT * oneMinusT * 3.0F * t) + middle.y);
            middle.x = (int) (src3.x * (oneMinusT * 3.0F * (t * t)) + middle.x);
            middle.y = (int) (src3.y * (oneMinusT * 3.0F * (t * t)) + middle.y);
            middle.x = (int) (src4.x * (t * t * t) + middle.x);
            middle.y = (int) (src4.y * (t * t * t) + middle.y);
            if (particle.spinAngle <= particle.spinSpeed)
            {
                // Both sides shrink by the y expression value on each call, so a particle can also
                // be removed before its path ends.
                particle.scaleX -= particleView.yExpr.value;
                particle.scaleY -= particleView.yExpr.value;
            } else
            if (particle.spinAngle >= particle.spinSpeed)
            {
                // Zeroing progress and size here makes the check below remove the particle in this
                // same call.
                particle.spinSpeed = 0.0F;
                particle.spinAngle = 0.0F;
                particle.scaleX = 0.0F;
                particle.scaleY = 0.0F;
            }
            particle.bounds.left = point.x;
            particle.bounds.top = point.y;
            particle.bounds.right = particle.bounds.left + (int) particle.scaleX;
            particle.bounds.bottom = particle.bounds.top + (int) particle.scaleY;
            if (particle.scaleX <= 0.0F || particle.scaleY <= 0.0F)
            {
                particleIterator.remove();
            }
        }
    }

    public final Point randomPointAround(int centerX, int centerY, int radius)
    {
        // The radius is clamped to 1 because nextInt needs a positive bound.
        if (radius <= 0)
            radius = 1;
        int offsetX = this.random.nextInt(radius);
        // offsetY completes a right triangle with hypotenuse radius, truncated; radius 5 and
        // offsetX 3 give offsetY 4, and each sign is then flipped at random, so the point lies
        // near the circle.
        int offsetY = (int) Math.sqrt((radius * radius) - (offsetX * offsetX));
        int x = 0;
        if (this.random.nextBoolean())
            x += offsetX;
        else
            x = 0 - offsetX;
        int y = offsetY;
        if (!this.random.nextBoolean())
            y = 0 - offsetY;
        return (new Point(centerX + x, centerY + y));
    }

    public ParticleSystem()
    {
        super();
        this.random = new SecureRandom();
        // One paint is set up for filled, antialiased, dithered particles with a solid blur edge
        // of radius 5.
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setMaskFilter(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.SOLID));
    }
}
