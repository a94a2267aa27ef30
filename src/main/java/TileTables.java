// Shared animation table and index pairs
public final class TileTables {

    static Animation[] tileSets;

    static int[][] tileIndices;

}
