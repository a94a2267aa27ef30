/**
 * Level block type 4: an armoured enemy, read in the same layout as {@link SpriteDefinition}.
 */
public final class EnemySpriteData extends SpriteDefinition {
    public EnemySpriteData(byte[] data, int[] pos) {
        // Consumes exactly the bytes that SpriteDefinition reads.
        super(data, pos);
    }
}
