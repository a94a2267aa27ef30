/**
 * Parses a resource into typed blocks. A header holding a flag, a length and a 16-bit block count
 * precedes the blocks, and a type byte in front of each block selects its parser. Each parser
 * advances a shared position.
 */
public final class LevelLayout {
	TaggedUnion[] blocks;
	boolean flagged;
	int dataLength;

	/**
	 * Byte layout: bytes 0 to 7 are skipped, byte 8 is the flag, bytes 9 to 12 hold dataLength,
	 * bytes 13 to 20 are skipped, bytes 21 and 22 hold the count, and blocks start at byte 23.
	 */
	public LevelLayout(int index, Context context) {
		byte[] data = Platform.loadResource(index);
		// Skip the first 8 bytes
		int offset = 8;
		this.flagged = data[offset++] != 0;
		this.dataLength = data[offset++] << 24 | (data[offset++] & 255) << 16 | (data[offset++] & 255) << 8 | data[offset++] & 255;
		// Skip 8 more bytes
		offset += 8;
		int count = data[offset++] << 8;
		count |= data[offset++] & 255;
		this.blocks = new TaggedUnion[count];

		for(int blockIndex = 0; blockIndex < this.blocks.length; ++blockIndex) {
			int type = data[offset++] & 255;
			// A one-element array lets the block parser hand back the offset where it stopped.
			int[] position = new int[] { offset };
			TaggedUnion block;
			switch(type) {
				case 0:
					block = new TaggedUnion(new ImageHeader(data, position));
					break;
				case 1:
					block = new TaggedUnion(new ObjectHeader(data, position));
					break;
				case 2:
					block = new TaggedUnion(new ImageItem(data, position));
					break;
				case 3:
					block = new TaggedUnion(new SpriteDefinition(data, position));
					break;
				case 4:
					block = new TaggedUnion(new EnemySpriteData(data, position));
					break;
				case 5:
					block = new TaggedUnion(new FrameHeader(data, position));
					break;
				case 6:
					block = new TaggedUnion(new Button(data, position));
					break;
				case 7:
					block = new TaggedUnion(new Cursor(data, position));
					break;
				case 8:
					block = new TaggedUnion(new EffectBlock(data, position));
					break;
				default:
					// An unknown type stores null and consumes only its type byte, so the next
					// byte is read as the next block's type.
					block = null;
					break;
			}

			this.blocks[blockIndex] = block;
			offset = position[0];
		}

	}
}
