/*
 * Fills a rectangle in the given colour, which stays set on graphics afterwards.
 */
import javax.microedition.lcdui.Graphics;

// 矩形描画
public final class RectPainter
{
	static int[] colorTable;
	static int cacheIndex;
	static int cacheCount;

	public static void fillRect(Graphics graphics, int x, int y, int w, int h, int color)
	{
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
	}
}
