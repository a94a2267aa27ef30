/**
 * Level block type 6: a trigger, read from a big-endian byte buffer.
 * <pre>
 * [4] x  [4] y  [4] size (sprite id)  [4] targetX (event)  [1] active  [1] visible (collidable)
 * [4] radius  [4] delay  [4] heading  [4] speed  [4] frameId
 * </pre>
 */
public final class Button {
    /**
     * Read first from the record: x, then y.
     */
    int[] coords;

    int size;
    int targetX;

    boolean active;
    boolean visible;

    int radius;
    int delay;
    int heading;
    int speed;
    int frameId;

    /**
     * Consumes 38 bytes from pos[0] and leaves the cursor after them, so the caller's next record
     * starts there.
     */
    public Button(byte[] data, int[] pos) {
        int i = pos[0];
        // Big-endian: the top byte keeps its sign and the other three are masked, so FF FF FF FE
        // reads as -2.
        coords = new int[]{data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff,
                data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff};
        size = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        targetX = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        // Any non-zero byte reads as true.
        active = data[i++] != 0;
        visible = data[i++] != 0;
        radius = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        delay = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        heading = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        speed = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        frameId = data[i++] << 24 | (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
        pos[0] = i;
    }
}
