import java.util.Random;

/**
 * Integer geometry in degrees (y grows downwards): sine and cosine ×256, lengths, distances, angles,
 * random numbers and colour blending.
 */
public final class Geometry {
    /** Sine of 0..90 degrees, ×256. */
    private static int[] sines;

    /** Tangent of 0..45 degrees, ×4096. */
    private static int[] tangents;

    private static Random generator;

    /** Builds the tables and seeds the random numbers. */
    public static void init() {
        // The sine table is rounded to the nearest value.
        sines = new int[91];
        for (int i = 0; i <= 90; ++i) {
            sines[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 256 + 0.5);
        }
        tangents = new int[46];
        for (int i = 0; i <= 45; ++i) {
            tangents[i] = (int) Math.floor(Math.tan(Math.toRadians(i)) * 4096 + 0.5);
        }
        generator = new Random(System.currentTimeMillis());
    }

    /** Sine of an angle in degrees (any sign or range), ×256. */
    public static int sin(int angle) {
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        // Angles above 90 fold back onto the 0..90 table, with the sign set per quadrant.
        if (angle <= 90) {
            return sines[angle];
        }
        if (angle <= 180) {
            return sines[180 - angle];
        }
        if (angle <= 270) {
            return -sines[angle - 180];
        }
        return -sines[360 - angle];
    }

    /** Cosine of an angle in degrees (any sign or range), ×256. */
    public static int cos(int angle) {
        // The sum is at most 449 and sin normalises any sign or range.
        return sin(angle % 360 + 90);
    }

    /** Length of the vector (x, y). */
    public static int length(int x, int y) {
        // Doubles keep large squares from overflowing int. The result is truncated.
        return (int) Math.sqrt((double) x * x + (double) y * y);
    }

    /** Distance between two points. */
    public static int distance(int x1, int y1, int x2, int y2) {
        return length(x2 - x1, y2 - y1);
    }

    /** Direction of the vector (x, y) in degrees, 0..359; angleOf(cos(a), sin(a)) == a. */
    public static int angleOf(int x, int y) {
        if (x == 0 && y == 0) {
            return 0;
        }
        long ax = Math.abs((long) x);
        long ay = Math.abs((long) y);
        // ratio is the tangent of the smaller angle x4096, in 0..4096, comparable to the tangents
        // table.
        long ratio = (Math.min(ax, ay) << 12) / Math.max(ax, ay);
        int angle = 0;
        // Comparing twice the ratio with the sum of neighbouring entries tests against their
        // midpoint, rounding to the nearest degree.
        while (angle < 45 && ratio << 1 > tangents[angle] + tangents[angle + 1]) {
            ++angle;
        }
        // The angle is mirrored into the right quadrant: past 45 degrees, then left of the y axis,
        // then above the x axis.
        if (ay > ax) {
            angle = 90 - angle;
        }
        if (x < 0) {
            angle = 180 - angle;
        }
        if (y < 0) {
            angle = 360 - angle;
        }
        return angle % 360;
    }

    /** Unsigned difference of two angles, 0..180. */
    public static int angleDiff(int a, int b) {
        int diff = (a - b) % 360;
        if (diff < 0) {
            diff += 360;
        }
        return diff > 180 ? 360 - diff : diff;
    }

    /** A random number in 0..n-1 (0 when n is not positive). */
    public static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        return generator.nextInt(n);
    }

    /** Integer square root. */
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        return (int) Math.sqrt(value);
    }

    /** Blends two RGB colours per channel: t = 0 gives c1, 255 gives c2. */
    public static int blendColor(int c1, int c2, int t) {
        int color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = c1 >> shift & 255;
            int b = c2 >> shift & 255;
            // Only the three low bytes are blended, so the result has no alpha. For example, a =
            // 0, b = 255 and t = 128 gives 128.
            color |= (a + (b - a) * t / 255) << shift;
        }
        return color;
    }
}
