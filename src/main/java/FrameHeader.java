/**
 * Header describing a single animation frame, read from a big-endian byte buffer.
 */
public final class FrameHeader {
    /**
     * Pair of offset values.
     */
    int[] offsets;

    /**
     * Read as a signed big-endian int at byte offset 8 of the record, right after the two offsets.
     */
    int size;

    /**
     * Frame dimensions and flip flag.
     */
    int width;
    int height;
    boolean flipped;

    /**
     * Bounding box.
     */
    int left;
    int top;
    int right;
    int bottom;

    /**
     * Reads a fixed 37-byte record starting at pos[0]; pos is a one-element cursor, so consecutive
     * records in one array can be read back to back.
     */
    public FrameHeader(byte[] data, int[] pos) {
        int i = pos[0];
        // Java evaluates operands left to right, so each i++ takes the next byte; only the first
        // byte is left unmasked so its sign carries, e.g. FF FF FF FE gives -2.
        offsets = new int[]{data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff,
                data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff};
        size = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        width = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        height = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        // One byte at offset 20; any nonzero value means true.
        flipped = data[i++] != 0;
        left = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        top = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        right = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        bottom = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        // Writes the cursor back, now 37 bytes further on.
        pos[0] = i;
    }
}
