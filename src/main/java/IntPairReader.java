// Reads two big-endian ints, skips four bytes and advances the shared cursor
public final class IntPairReader {

    public IntPairReader(byte[] data, int[] pos) {
        int offset = pos[0];
        // Each int is big-endian. Only the first byte keeps its sign; the others are masked to
        // 0..255.
        int[] values = {data[offset++] << 24 | (data[offset++] & 0xFF) << 16 | (data[offset++] & 0xFF) << 8 | data[offset++] & 0xFF,
                data[offset++] << 24 | (data[offset++] & 0xFF) << 16 | (data[offset++] & 0xFF) << 8 | data[offset++] & 0xFF};
        offset++;
        offset++;
        offset++;
        offset++;
        // Writing the offset back moves the caller's cursor 12 bytes on.
        pos[0] = offset;
    }
}
