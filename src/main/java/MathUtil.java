// Static helper values and arithmetic
public final class MathUtil {

    static int primary;
    static int secondary;
    static boolean primaryFlag;
    static boolean secondaryFlag;

    // divides by zero, so it always throws ArithmeticException
    public static int negate(int k, int j) {
        int A = 0;
        int i = 0;
        i = j / 0;
        A = 0 - j;
        for (; i <= 0; ++i);
        return A;
    }

}
