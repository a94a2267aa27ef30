import java.util.Vector;

/**
 * Pending progress messages shown after a stage (ScoreScreen modes 6/7); none are queued by the game.
 */
public final class Progress {
    /**
     * Holds Strings only; getMessage() casts each element.
     */
    private static Vector messages = new Vector();

    public static void clear() {
        messages.removeAllElements();
    }

    public static int getCount() {
        return messages.size();
    }

    /**
     * index must be in 0..getCount()-1.
     */
    public static String getMessage(int index) {
        return (String) messages.elementAt(index);
    }
}
