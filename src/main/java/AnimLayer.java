// Planet and decoration layer of a panel: same header as LevelLayout, then tagged items
// (tag 0 = PlanetRecord planet, tag 1 = ByteRecord decoration)
public final class AnimLayer {
	TaggedValue[] items;
	boolean flagged;
	int color;

	public AnimLayer(int index, Context context) {
		byte[] data = Platform.loadResource(index);
		// Skip the first 8 bytes
		int offset = 8;
		this.flagged = data[offset++] != 0;
		// Big-endian colour; the first byte is not masked because shifting it by 24 drops its
		// sign-extended bits.
		this.color = data[offset++] << 24 | (data[offset++] & 255) << 16 | (data[offset++] & 255) << 8 | data[offset++] & 255;
		// Skip 8 more bytes
		offset += 8;
		// The 16-bit count keeps the sign of its high byte, so a high byte of 0x80 or more gives a
		// negative array size.
		int count = data[offset++] << 8;
		count |= data[offset++] & 255;
		this.items = new TaggedValue[count];

		for(int itemIndex = 0; itemIndex < this.items.length; ++itemIndex) {
			int tag = data[offset++] & 255;
			// A one-element array lets the record reader advance the shared offset, which is read
			// back after the record.
			int[] position = new int[] { offset };
			TaggedValue item;
			switch(tag) {
				case 0:
					item = new TaggedValue(new PlanetRecord(data, position));
					break;
				case 1:
					item = new TaggedValue(new ByteRecord(data, position));
					break;
				default:
					item = null;
					break;
			}

			this.items[itemIndex] = item;
			offset = position[0];
		}
	}
}
