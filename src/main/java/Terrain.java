/**
 * Ground probe of the side-view physics (Actor.move, mode 2): a flat floor along y = 0.
 */
public final class Terrain {
    /** Movement of the last probed actor. */
    static int deltaX, deltaY;

    /** Cleared when the last probed actor moved. */
    static boolean stillX, stillY;

    /** Distance from a point down to the floor (0 on or below it). */
    static int heightAt(int x, int y) {
        // Above the floor y is negative: y = -30 gives 30. Points on or below y = 0 give 0.
        return y < 0 ? -y : 0;
    }
}
