import javax.microedition.lcdui.Graphics;

/**
 * One line of text in a box of a given width: centred when it fits, otherwise scrolling through the box.
 */
public final class MessageBox {

	/** Scroll time in ms; reset when a new text is shown. */
	static int scroll;

	public static final void update(int dt) {
		scroll += dt;
	}

	public static final void draw(Graphics graphics, ShadowFont font, String text, int x, int y, int width) {
		int textWidth = font.stringWidth(text);
		if (textWidth <= width) {
			// Anchor 17 is HCENTER | TOP, and 20 below is LEFT | TOP.
			font.drawText(graphics, text, x + (width >> 1), y, 17);
			return;
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipW = graphics.getClipWidth();
		int clipH = graphics.getClipHeight();
		// The caller's clip is saved, narrowed to the box for the scroll, then restored.
		graphics.clipRect(x, y, width, font.lineHeight());
		// 40 pixels per second, entering from the right edge
		int shift = (scroll / 25) % (textWidth + width);
		font.drawText(graphics, text, x + width - shift, y, 20);
		graphics.setClip(clipX, clipY, clipW, clipH);
	}
}
