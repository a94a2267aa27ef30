/**
 * Decodes one 30-byte big-endian record from data, starting at offset[0]: two ids, a version, a
 * compressed flag byte, width, height, count, limit and an enabled flag byte. The one-element
 * offset array is an in/out cursor that is advanced past the record, so records can be read back
 * to back.
 */
public final class ByteRecord
{
	int[]		ids;
	int			version;
	boolean		compressed;
	int			width, height;
	int			count, limit;
	boolean		enabled;

	public ByteRecord(byte[] data, int[] offset)
	{
		int index = offset[0];
		this.ids = new int[2];
		// The top byte needs no mask, because shifting it by 24 discards any sign-extension bits;
		// each lower byte is masked with 255 so a negative byte doesn't fill the higher bits with
		// ones.
		this.ids[0] = (((data[index++] << 24) | ((data[index++] & 255) << 16) | ((data[index++] & 255) << 8) | (data[index++] & 255)));
		this.ids[1] = (((data[index++] << 24) | ((data[index++] & 255) << 16) | ((data[index++] & 255) << 8) | (data[index++] & 255)));
		this.version 	= ((data[index++] << 24) | ((data[index++] & 255) << 16) | ((data[index++] & 255) << 8) | (data[index++] & 255));
		this.compressed  = data[index++] != 0;
		this.width  	= ((data[index++] << 24) | ((data[index++] & 255) << 16) | ((data[index++] & 255) << 8) | (data[index++] & 255));
		this.height		= ((data[index++] << 24) | ((data[index++] & 255) << 16) | ((data[index++] & 255) << 8) | (data[index++] & 255));
		this.count 	= ((data[index++] << 24) | ((data[index++] & 255) << 16) | ((data[index++] & 255) << 8) | (data[index++] & 255));
		this.limit  	= ((data[index++] << 24) | ((data[index++] & 255) << 16) | ((data[index++] & 255) << 8) | (data[index++] & 255));
		this.enabled 	= data[index++] != 0;
		offset[0] = index;
	}
}
