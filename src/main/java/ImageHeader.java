/**
 * <pre>
 * [4] range 0
 * [4] range 1
 * [4] size
 * [1] compressed
 * [4] offset X
 * [4] offset Y
 * [4] frames
 * [4] duration
 * </pre>
 */
public final class ImageHeader {
	int size;
	int[] ranges;
	int offsetX, offsetY, duration, frames;
	boolean compressed;

	/**
	 * Reads 29 bytes starting at data[0], with every int as four big-endian bytes, and writes the
	 * next unread position back to data[0] so callers can chain parsers.
	 */
	public ImageHeader(byte[] dataContainer, int[] data) {
		int index = data[0];
		// The first byte is shifted in signed and the others are masked; bytes 00 00 01 2C give
		// 300.
		ranges = new int[]{
				(dataContainer[index++] << 24) | ((dataContainer[index++] & 0xff) << 16) | ((dataContainer[index++] & 0xff) << 8) | (dataContainer[index++] & 0xff),
				(dataContainer[index++] << 24) | ((dataContainer[index++] & 0xff) << 16) | ((dataContainer[index++] & 0xff) << 8) | (dataContainer[index++] & 0xff)
		};
		size = ((dataContainer[index++] << 24) | ((dataContainer[index++] & 0xff) << 16) | ((dataContainer[index++] & 0xff) << 8) | (dataContainer[index++] & 0xff));
		// Any nonzero byte marks the image as compressed.
		compressed = dataContainer[index++] != 0;
		offsetX = (dataContainer[index++] << 24) | ((dataContainer[index++] & 0xff) << 16) | ((dataContainer[index++] & 0xff) << 8) | (dataContainer[index++] & 0xff);
		offsetY = (dataContainer[index++] << 24) | ((dataContainer[index++] & 0xff) << 16) | ((dataContainer[index++] & 0xff) << 8) | (dataContainer[index++] & 0xff);
		frames = (dataContainer[index++] << 24) | ((dataContainer[index++] & 0xff) << 16) | ((dataContainer[index++] & 0xff) << 8) | (dataContainer[index++] & 0xff);
		duration = ((dataContainer[index++] << 24) | ((dataContainer[index++] & 0xff) << 16) | ((dataContainer[index++] & 0xff) << 8) | (dataContainer[index++] & 0xff));
		data[0] = index;
	}
}
