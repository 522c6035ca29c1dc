/*
 * Evaluates a cubic Bézier easing curve that runs from (0,0) to (1,1) with control points (x1,y1)
 * and (x2,y2). interpolate treats its input as an x value, finds the curve parameter with that x,
 * and returns the y at that parameter. The constructor samples x at 11 evenly spaced parameters;
 * interpolate uses the table for a first guess, then refines it with Newton steps or bisection.
 * When the table is not built, interpolate returns its input unchanged.
 */
package unnamed;

public class CubicBezierEasing {

    private static final int NEWTON_ITERATIONS = 4;
    private static final double NEWTON_MIN_SLOPE = 0.001;
    private static final double SUBDIVISION_PRECISION = 0.0000001;
    private static final double SUBDIVISION_MAX_ITERATIONS = 10;

    /**
     * Eleven samples give a step of 0.1 in the curve parameter.
     */
    private static final int kSplineTableSize = 11;
    private static final double kSampleStepSize = 1.0 / (kSplineTableSize - 1.0);

    /** 预先计算的 x 采样表 */
    public double[] sampleValues = new double[kSplineTableSize];

    /**
     * 1 once the sample table is built; 0 makes interpolate return its input.
     */
    public int isSampleTableCalculated = 0;

    public double x1;
    public double y1;
    public double x2;
    public double y2;

    public double interpolate(double t) {
        // The end points 0 and 1 are returned as they are.
        if (t != 0.0 && t != 1.0) {
            if (isSampleTableCalculated == 1) {
                // 在采样表中找到 t 所在的区间
                double intervalStart = 0.0;
                int sample = 1;
                // Stops at the first sample above t or at the last interval; e.g. if
                // sampleValues[3] <= t < sampleValues[4], it exits at 4 with intervalStart 0.3,
                // and the decrement gives 3.
                for (; sample != kSplineTableSize - 1 && sampleValues[sample] <= t; sample++) {
                    intervalStart += kSampleStepSize;
                }
                sample--;
                // Linear interpolation inside the chosen 0.1-wide interval gives the starting
                // parameter.
                double guessT = (t - sampleValues[sample]) / (sampleValues[sample + 1] - sampleValues[sample]) * kSampleStepSize + intervalStart;
                double slope = bezierDerivative(guessT, x1, x2);
                // A slope of at least 0.001 uses four Newton steps; a slope of exactly zero keeps
                // the linear guess.
                if (slope >= NEWTON_MIN_SLOPE) {
                    // 牛顿迭代
                    for (int i = 0; i < NEWTON_ITERATIONS; i++) {
                        double currentSlope = bezierDerivative(guessT, x1, x2);
                        // Stops before a division by zero.
                        if (currentSlope == 0.0) {
                            break;
                        }
                        guessT -= (bezierCoordinate(guessT, x1, x2) - t) / currentSlope;
                    }
                } else if (slope != 0.0) {
                    // 斜率过小时使用二分法
                    double intervalEnd = kSampleStepSize + intervalStart;
                    double iteration = 0.0;
                    do {
                        // Halves the interval [intervalStart, intervalStart + 0.1] up to 10 times,
                        // ending once the x error is within 1e-7.
                        guessT = (intervalEnd - intervalStart) / 2.0 + intervalStart;
                        double currentX = bezierCoordinate(guessT, x1, x2) - t;
                        if (currentX > 0.0) {
                            intervalEnd = guessT;
                        } else {
                            intervalStart = guessT;
                        }
                        if (!(Math.abs(currentX) > SUBDIVISION_PRECISION)) {
                            break;
                        }
                        iteration += 1.0;
                    } while (iteration < SUBDIVISION_MAX_ITERATIONS);
                }
                // The y coordinate at the found parameter is the eased result.
                t = bezierCoordinate(guessT, y1, y2);
            }
            return t;
        }
        return t;
    }

    public CubicBezierEasing(double x1, double y1, double x2, double y2) {
        // An x control point outside 0 to 1 skips all setup, so the curve acts as identity.
        if (0.0 <= x1 && x1 <= 1.0 && 0.0 <= x2 && x2 <= 1.0) {
            // 线性曲线无需采样
            if (x1 == y1 && x2 == y2) {
                // Returns before the flag is set, so interpolate returns its input for this case.
                return;
            }
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;

            for (int i = 0; i < kSplineTableSize; i++) {
                double index = i;
                // Sample i holds x at parameter i × 0.1.
                this.sampleValues[i] = bezierCoordinate(index * kSampleStepSize, x1, x2);
            }

            this.isSampleTableCalculated = 1;
        }
    }

    // Bernstein poly
    public static double bezierCoordinate(double t, double controlValue1, double controlValue2) {
        // Horner form of (A·t² + B·t + C)·t with A = 1 − 3c2 + 3c1, B = 3c2 − 6c1, C = 3c1; e.g.
        // c1 = 0, c2 = 1, t = 0.5 gives 0.5.
        double threeValue2 = controlValue2 * 3.0;
        double threeValue1 = 3.0 * controlValue1;
        return (threeValue1 + (threeValue2 - controlValue1 * 6.0 + (1.0 - threeValue2 + threeValue1) * t) * t) * t;
    }

    public static double bezierDerivative(double t, double controlValue1, double controlValue2) {
        // Derivative of the same cubic: 3A·t² + 2B·t + C.
        double threeValue2 = controlValue2 * 3.0;
        double threeValue1 = controlValue1 * 3.0;
        return threeValue1 + ((threeValue2 - controlValue1 * 6.0) * 2.0 * t + (1.0 - threeValue2 + threeValue1) * 3.0 * t * t);
    }

}
