/**
 * The speed streaks drawn in flight: their colour, their positions and the states that show them.
 */
public final class KeyClassifier {
    static int streakColor;

    static int[][] table;

    /**
     * Returns true for the flight states 50, 51 and 53, in which the streaks are drawn.
     */
    static final boolean isFlightState(int state) {
        // Only these three states return true; any other state, including 52, returns false.
        if (state != 50 && state != 51 && state != 53) {
            return false;
        }
        return true;
    }

}
