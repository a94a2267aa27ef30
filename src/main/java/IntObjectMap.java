/**
 * Hash map from integer keys to arbitrary Object values, using per-bucket arrays.
 */
public final class IntObjectMap {
    /**
     * Hash bucket key arrays.
     */
    int[][] keys;

    /**
     * Hash bucket value arrays -- values[i][j] pairs with keys[i][j].
     */
    Object[][] values;

    /**
     * Boolean flag arrays per bucket.
     */
    boolean[][] flags;

    /**
     * Creates a new empty hash map with 673 buckets.
     */
    public IntObjectMap() {
        keys = new int[673][];
        values = new Object[673][];
        flags = new boolean[673][];
    }

    /**
     * Returns the value associated with the given key, or null if not found.
     */
    public final Object get(int key) {
        // If any table is null, all three are recreated, which drops every stored entry.
        if (keys == null || values == null || flags == null) {
            keys = new int[673][];
            values = new Object[673][];
            flags = new boolean[673][];
        }
        int bucket = this.hashSlot(key);
        int slot;
        if ((slot = findSlot(bucket, key)) < 0) {
            return null;
        }
        return values[bucket][slot];
    }

    /**
     * Associates the value with the key. A slot whose value is null is reused.
     */
    public final void put(int key, Object value, boolean flag) {
        int bucket = this.hashSlot(key);
        int slot = findSlot(bucket, key);
        // A new key takes over the first slot whose value is null, so storing null for a key lets
        // that slot be reused.
        if (slot < 0 && values[bucket] != null) {
            for (int i = 0; i < values[bucket].length; ++i) {
                if (values[bucket][i] == null) {
                    slot = i;
                    break;
                }
            }
        }
        if (slot < 0) {
            // The bucket grows by exactly one slot per new key. The three arrays are kept the same
            // length so that index j lines up across them.
            int n = keys[bucket] == null ? 0 : keys[bucket].length;
            int[] k = new int[n + 1];
            Object[] v = new Object[n + 1];
            boolean[] f = new boolean[n + 1];
            for (int i = 0; i < n; ++i) {
                k[i] = keys[bucket][i];
                v[i] = values[bucket][i];
                f[i] = flags[bucket][i];
            }
            keys[bucket] = k;
            values[bucket] = v;
            flags[bucket] = f;
            slot = n;
        }
        keys[bucket][slot] = key;
        values[bucket][slot] = value;
        flags[bucket][slot] = flag;
    }

    /**
     * Linear search within a bucket. Returns the index within the bucket, or -1 if not found.
     */
    final int findSlot(int bucket, int key) {
        int j = -1;
        if (keys[bucket] != null) {
            for (int i = 0; i < keys[bucket].length; ++i) {
                if (keys[bucket][i] == key) {
                    return i;
                }
            }
            return j;
        }
        return j;
    }

    /**
     * Hash function mapping an integer key to a bucket index (0 to keys.length-1).
     */
    final int hashSlot(int key) {
        int hash = (((key - 1644122275) * -1644122275 - 1644122275) * -1644122275 - 1644122275 + key) * -1644122275
                - 1644122275;
        // The unsigned shift keeps the value non-negative, so the remainder is always a valid
        // bucket index.
        return ((hash ^ hash >> 10) * -1644122275 - 1644122275 >>> 16) % keys.length;
    }
}
