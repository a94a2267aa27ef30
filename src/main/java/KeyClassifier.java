/**
 * Key code check and a shared lookup table.
 */
public final class KeyClassifier {
    static int classCount;

    static int[][] table;

    /**
     * Returns true if the given key code is 50, 51 or 53.
     */
    static final boolean isSupportedCode(int i) {
        if (i != 50 && i != 51 && i != 53) {
            return false;
        }
        return true;
    }

}
