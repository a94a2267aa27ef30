/**
 * Energy counter capped at 5.
 */
public final class ChargeLimiter {
    /**
     * Current energy, at most 5.
     */
    static int energy;

    /**
     * Total energy added.
     */
    static int totalUsed;

    /**
     * Set to -1 whenever energy is added.
     */
    static int lastUse;

    /**
     * Adds energy if not already at the cap of 5.
     */
    public static boolean addEnergy(int delta) {
        if (energy < 5) {
            // The new total is clamped to 5, and totalUsed grows only by what was actually added;
            // e.g. energy 3 plus delta 4 stores 5 and adds 2.
            int d = Math.min(delta + energy, 5);
            totalUsed += d - energy;
            energy = d;
            lastUse = -1;
            return true;
        }

        return false;
    }
}
