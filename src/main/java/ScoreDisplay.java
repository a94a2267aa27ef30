/**
 * Tracks a score and a count capped at it, cached as strings for rendering.
 * Also keeps a timer started when the count reaches the score.
 */
public final class ScoreDisplay {
    /**
     * Current score value.
     */
    static int score;

    /**
     * Current count, capped at the score.
     */
    static int count;

    /**
     * Counter IDs accepted by updateCount.
     */
    private static int[] values;

    /**
     * Timer set to 600 when the count reaches the score.
     */
    static int bonusTimer;

    /**
     * Flag cleared on reset.
     */
    static boolean dirty;

    /**
     * HUD font.
     */
    static ShadowFont font;

    /**
     * Cached current score and count strings for rendering.
     */
    static String scoreText;
    static String countText;

    /**
     * Last values for change detection.
     */
    static int lastScore = -1;
    static int lastCount;
    static int lastValue;
    static int lastTotal;

    /**
     * HUD placement and animation flag set when a stage is loaded.
     */
    static int offsetX;
    static int offsetY;
    static boolean animating;

    /**
     * Resets the score display with new score and an array of counter IDs.
     */
    public static final void reset(int score, int[] counters) {
        // A score of -1 is shown and stored as 0.
        if (score == -1) {
            score = 0;
        }

        ScoreDisplay.score = score;
        // The text is rebuilt only when the score changes, so equal scores across resets keep the
        // cached string.
        if (lastScore != ScoreDisplay.score) {
            scoreText = null;
            scoreText = "" + ScoreDisplay.score;
            lastScore = ScoreDisplay.score;
        }

        // The count always restarts at zero, and lastCount is set to match the new text.
        count = 0;
        lastCount = 0;
        values = counters;
        dirty = false;
        countText = "" + count;
    }

    /**
     * Sets the count, capped at the score, if the counter ID is known; starts the timer when the score is reached.
     */
    public static final void updateCount(int count, int counterId) {
        // An unknown counter ID changes nothing; reset must have supplied values first.
        for (int i = 0; i < values.length; ++i) {
            if (values[i] != counterId) {
                continue;
            }

            // The timer starts only on the update that first reaches the score, not again while
            // the count stays capped.
            if (count >= score && ScoreDisplay.count != score) {
                bonusTimer = 600;
            }

            // For example, score 10 and count 12 store 10.
            ScoreDisplay.count = Math.min(count, score);
            if (lastCount != ScoreDisplay.count) {
                countText = null;
                countText = "" + ScoreDisplay.count;
                lastCount = ScoreDisplay.count;
            }
            break;
        }
    }
}
