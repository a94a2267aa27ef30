// Parses a section header and its sub-blocks
public final class SectionLoader {
    // header fields
    int unpackedSize;
    int packedSize;
    boolean compressed;

    private StaticHelpers[] sections;        // parsed block data

    /**
     * Loads resource number level and reads it big-endian. Bytes 0–7 are skipped, unpackedSize is
     * bytes 8–11, packedSize is 12–15, and compressed is byte 16. Bytes 17–24 are skipped, then
     * bytes 25–26 give the block count, so 0x00 0x03 gives 3. The host argument is not read.
     */
    public SectionLoader(int level, Context host) {
        int id = level;
        byte[] data = Platform.loadResource(id);
        int offset = 0;
        // header: 8 skipped bytes, two ints, a flag, 8 skipped bytes, block count
        offset++; offset++; offset++; offset++;
        offset++; offset++; offset++; offset++;
        this.unpackedSize = (data[offset++] << 24) | ((data[offset++] & 0xFF) << 16)
                            | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);
        this.packedSize = (data[offset++] << 24) | ((data[offset++] & 0xFF) << 16)
                          | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);
        this.compressed = data[offset++] != 0;
        offset++; offset++; offset++; offset++;
        offset++; offset++; offset++; offset++;
        int nBlocks = (data[offset++] << 8) | (data[offset++] & 0xFF);
        this.sections = new StaticHelpers[nBlocks];
        for (int i = 0; i < this.sections.length; i++) {
            int blockType = data[offset++] & 0xFF;
            // The one-element array lets IntPairReader advance the shared offset; a type 0 block
            // takes 12 bytes after its type byte. Other types leave the entry null and take only
            // the type byte.
            int[] cursor = {offset};
            switch (blockType) {
                case 0: // sub-block type 0: 2 ints + 4 bytes
                    this.sections[i] = new StaticHelpers(new IntPairReader(data, cursor));
                    break;
            }
            offset = cursor[0];
        }
    }
}
