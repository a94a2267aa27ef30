import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stage progress and score: the stage being played, unlocked stages, the score of the current attempt
 * with the combo of enemy kills, best records per stage and the game-complete flag.
 */
public final class PlayerState {
    /** Combo kills count within this many ms of each other; the badge shows as long. */
    private static final int COMBO_TIME = 2000;

    /** Stage being played or chosen last (0..Stages.count()-1). */
    static int selectedLevel;

    /**
     * One entry per stage, sized by Stages.count(); clear() always opens index 0, and its length
     * also fixes how many records load() and save() read and write.
     */
    static boolean[] unlockedLevels;

    /** Set when the last stage has just been finished. */
    static boolean complete;

    /**
     * Saved with the progress; set by unlockBonus() and onGameComplete(), and never cleared again
     * except by clear().
     */
    private static boolean finished;
    private static int[] bestScores;
    private static int[] bestTimes;

    /**
     * The attempt state from here down is never saved; load() and save() touch only unlocks,
     * records, selectedLevel and finished.
     */
    private static int score;
    private static int time;
    private static int stage;
    private static boolean stageCleared;
    private static int combo;
    private static int comboTime;

    static {
        // Runs once at class load, so the arrays exist before init(), load() or any getter is
        // called.
        clear();
    }

    /** A new session: no attempt running, the saved progress kept. */
    public static void init() {
        // Unlike clear(), this keeps unlocks, records and selectedLevel.
        complete = false;
        clearState();
        reset();
    }

    /** Wipes all progress: only the first stage open, no records. */
    public static void clear() {
        unlockedLevels = new boolean[Stages.count()];
        unlockedLevels[0] = true;
        bestScores = new int[Stages.count()];
        bestTimes = new int[Stages.count()];
        selectedLevel = 0;
        finished = false;
        complete = false;
        clearState();
        reset();
    }

    /**
     * Reads exactly what save() writes: per stage a boolean and two ints, then selectedLevel and
     * finished. The stage count comes from Stages.count(), so data written with another count
     * reads out of step. If the stream ends early, the stages not yet read keep the cleared values
     * from clear().
     */
    public static void load(DataInputStream in) throws IOException {
        // Resets the attempt state as well, so a load never carries a combo or score across.
        clear();
        for (int i = 0; i < unlockedLevels.length; ++i) {
            unlockedLevels[i] = in.readBoolean();
            bestScores[i] = in.readInt();
            bestTimes[i] = in.readInt();
        }
        selectedLevel = in.readInt();
        finished = in.readBoolean();
    }

    /**
     * The field order here must stay in step with load().
     */
    public static void save(DataOutputStream out) throws IOException {
        for (int i = 0; i < unlockedLevels.length; ++i) {
            out.writeBoolean(unlockedLevels[i]);
            out.writeInt(bestScores[i]);
            out.writeInt(bestTimes[i]);
        }
        out.writeInt(selectedLevel);
        out.writeBoolean(finished);
    }

    /** The cheat: counts the game as finished. */
    public static void unlockBonus() {
        finished = true;
    }

    public static boolean hasFinished() {
        return finished;
    }

    public static int getCurrentLevel() {
        return selectedLevel;
    }

    /** Starts an attempt afresh: no combo running. */
    public static void reset() {
        combo = 0;
        comboTime = 0;
    }

    /** Clears the stage score and the cleared flag. */
    public static void clearState() {
        score = 0;
        time = 0;
        stageCleared = false;
    }

    /**
     * Scoring events: 3 point item and 10 bonus gem add the actor's points, 5/7 an enemy kill adds its points
     * times the combo, 103 the stage end keeps the play time.
     */
    public static void onEvent(int event, Actor actor, int playTime) {
        switch (event) {
            case 3:
            case 10:
                score += actor.shield;
                EffectRenderer.showPoints(actor);
                break;
            case 5:
            case 7:
                // A kill continues the combo only within 2000 ms of the previous one. With kills
                // at 1000, 2500 and 5000 ms the combo runs 1, 2, then 1 again; with shield 100
                // they score 100, 200 and 100.
                if (combo > 0 && playTime - comboTime < COMBO_TIME) {
                    ++combo;
                } else {
                    combo = 1;
                }
                // The window restarts at every kill, so a steady chain can run on indefinitely.
                comboTime = playTime;
                score += actor.shield * combo;
                EffectRenderer.showPoints(actor);
                break;
            case 103:
                time = playTime;
                break;
            default:
                break;
        }
    }

    /** Points shown as a bonus (e.g. the floating "200"); they count when on. */
    public static void addBonusPoints(int points, boolean on) {
        if (on) {
            score += points;
        }
    }

    /** Marks the stage being played as cleared and opens the next one, or completes the game after the last. */
    public static void finishStage() {
        // Kept apart from selectedLevel so updateRecords() and selectNextStage() still refer to
        // the cleared stage after selectedLevel moves on.
        stage = selectedLevel;
        stageCleared = true;
        if (stage + 1 < unlockedLevels.length) {
            unlockedLevels[stage + 1] = true;
        } else {
            complete = true;
        }
    }

    /** Keeps the best score and the best time of the cleared stage. */
    public static void updateRecords() {
        if (score > bestScores[stage]) {
            bestScores[stage] = score;
        }
        // A best time of 0 means no record yet; without this test a 0 could never be beaten.
        if (bestTimes[stage] == 0 || time < bestTimes[stage]) {
            bestTimes[stage] = time;
        }
    }

    /** Moves the progress on to the stage after the cleared one (the one Continue plays). */
    public static void selectNextStage() {
        // Only after a clear, and never past the last stage, which stays selected.
        if (stageCleared && stage + 1 < unlockedLevels.length) {
            selectedLevel = stage + 1;
        }
    }

    public static void onGameComplete() {
        finished = true;
        // complete only lasts from finishStage() on the last stage until this call.
        complete = false;
    }

    public static int getCombo() {
        return combo;
    }

    /**
     * True for 2000 ms after the last kill; callers check getCombo() to know whether a combo
     * exists.
     */
    public static boolean isComboVisible(int playTime) {
        return playTime - comboTime < COMBO_TIME;
    }

    public static boolean isStageCleared() {
        return stageCleared;
    }

    /** The stage cleared last. */
    public static int getStage() {
        return stage;
    }

    /** Score of the current attempt. */
    public static int getScore() {
        return score;
    }

    /** Sum of the best scores of all stages. */
    public static int getTotalScore() {
        int total = 0;
        for (int i = 0; i < bestScores.length; ++i) {
            total += bestScores[i];
        }
        return total;
    }
}
