/*
 * Wraps an LCDUI Font to draw text with an optional one-pixel outline in shadowColor, where a
 * shadow colour of -1 turns the outline off. With the outline on, width and line height are
 * reported 2 pixels larger so layout leaves room for it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// ShadowFont 影付きフォント
public final class ShadowFont
{
	Font font;
	private int textColor, shadowColor;
	boolean hasShadow;

	public ShadowFont(Font font, int color1, int color2)
	{
		this.font = font;
		textColor = color1;
		shadowColor = color2;
		hasShadow = (color2 != -1);
	}

	public final int stringWidth(String text)
	{
		int width = font.stringWidth(text);
		if (hasShadow)
		{
			return width + 2;
		}
		return width;
	}

	public final int lineHeight()
	{
		int height = font.getHeight();
		if (hasShadow)
		{
			return height + 2;
		}
		return height;
	}

	public final void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		g.setFont(font);
		int originalColor = g.getColor();

		if (hasShadow)
		{
			// 影の幅に合わせてアンカー位置を補正
			if ((anchor & Graphics.LEFT) != 0)
			{
				++x;
			}
			else if ((anchor & Graphics.RIGHT) != 0)
			{
				--x;
			}

			if ((anchor & Graphics.TOP) != 0)
			{
				++y;
			}
			else if ((anchor & Graphics.BOTTOM) != 0)
			{
				--y;
			}

			g.setColor(shadowColor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
		// The caller's colour is restored, because drawText changes it twice.
		g.setColor(originalColor);
	}

}
