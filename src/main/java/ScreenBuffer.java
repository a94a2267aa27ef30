import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenBuffer {
	Image image;
	Graphics graphics;

	boolean dirty;

	/** Pixel buffers */
	int[][] buffers = new int[9][];

	int bufferIndex;
	int clipX, clipY, width;

	int[] bufferSizes = new int[6];
	int[] rowOffsets;
	int height;
	int clipWidth;
	int[] columnOffsets;
	int[] columnSizes;

	int scrollX, scrollY, scrollStep;

	Image overlayImage;

	static int[] sharedPixels;

	/**
	 * Allocates memory for buffer texture.
	 * <p>
	 * If the buffer already exists and holds at least the requested size, it is
	 * not reallocated. A padded buffer gets 20% extra room.
	 * </p>
	 */
	final boolean allocateBuffer(int index, int width, boolean padded) {
		// For example, a padded request of 1000 gets 1200 ints. It returns true only when a new,
		// zero-filled array was made.
		if (buffers[index] == null || width > buffers[index].length) {
			if (padded) width = width * 120 / 100;
			buffers[index] = new int[width];
			return true;
		} else {
			return false;
		}
	}

	final int[] getActiveBuffer() {
		// The value -8355712 in bufferSizes[0] selects buffer 8 instead of buffer 0.
		return bufferSizes[0] != -8355712 ? buffers[0] : buffers[8];
	}
}
