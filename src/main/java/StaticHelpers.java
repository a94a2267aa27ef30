/**
 * Empty holder class with no state.
 */
public final class StaticHelpers {
    private StaticHelpers() {
    }

    /**
     * The reader is ignored; this builds the same empty instance.
     */
    public StaticHelpers(IntPairReader reader) {
        this();
    }

}
