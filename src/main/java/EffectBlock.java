// Level block type 8: its record is the position pair (two ints) alone; nothing reads it,
// since KeyHandler.createSprite makes no actor of this type
public final class EffectBlock {

    public EffectBlock(byte[] data, int[] pos) {
        // Skips the 8-byte position pair.
        pos[0] += 8;
    }
}
