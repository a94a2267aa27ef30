// Level block type 2: its record is the position pair (two ints) alone; nothing reads it,
// since KeyHandler.createSprite makes no actor of this type
public final class ImageItem {

    public ImageItem(byte[] data, int[] pos) {
        // Skips the record: 8 bytes, the two ints.
        pos[0] += 8;
    }
}
