/**
 * Definition of a sprite type read from a big-endian byte buffer.
 */
public class SpriteDefinition {
    /**
     * Pair of ID values.
     */
    int[] ids;

    /**
     * Signed big-endian int at byte offset 8 of the record, after the two ids.
     */
    int duration;

    int speed;

    /**
     * Each flag is a single byte, at offsets 16, 17 and 18; any nonzero byte means true.
     */
    boolean mirrored;
    boolean looped;
    boolean visible;

    /**
     * The ints from here on are not 4-aligned: originX starts at offset 19 and each later int is 4
     * bytes further on.
     */
    int originX;
    int originY;

    int clipX;
    int clipY;
    int clipW;
    int clipH;

    /**
     * Read from offset 43.
     */
    int alpha;

    int tileW;
    int tileH;

    int rows;
    int cols;

    /**
     * startFrame is read from offset 63 and endFrame from offset 67.
     */
    int startFrame;
    int endFrame;

    int hitX;
    int hitY;
    int hitW;
    int hitH;

    int pivotX;
    int pivotY;

    /**
     * Read from offset 95, the last int in the record.
     */
    int layer;

    /**
     * Read from the final byte of the record, at offset 99.
     */
    boolean solid;

    /**
     * Reads a fixed 100-byte record from pos[0], in field declaration order: 8 bytes of ids, two
     * ints, three flag bytes, twenty ints and one flag byte. Fewer bytes left in the array than
     * that throws an index exception.
     */
    public SpriteDefinition(byte[] data, int[] pos) {
        int i = pos[0];
        // Operands run left to right, so the bytes are consumed in order. The top byte keeps its
        // sign and the other three are masked: 00 00 01 2C gives 300, and FF FF FF FF gives -1.
        ids = new int[]{data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff,
                data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff};
        duration = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        speed = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        mirrored = data[i++] != 0;
        looped = data[i++] != 0;
        visible = data[i++] != 0;
        originX = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        originY = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        clipX = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        clipY = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        clipW = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        clipH = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        alpha = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        tileW = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        tileH = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        rows = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        cols = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        startFrame = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        endFrame = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        hitX = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        hitY = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        hitW = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        hitH = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        pivotX = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        pivotY = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        layer = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        solid = data[i++] != 0;
        // Writes the advanced cursor back, 100 bytes on, so the caller can read the next record
        // from the same array.
        pos[0] = i;
    }
}
