/*
 * Menu and text widget. configure allocates the per-slot arrays, and addItem fills them;
 * optionValues, optionCounts and optionTexts are assigned from outside. measure (or setArea) lays
 * the present items out into itemBounds and wrappedLines, which paintAt and handleKey need.
 * handleKey moves the selection, scrolls or changes options and stores a result that tick hands
 * back once. open and close set and clear the soft keys.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Form: the menu / text widget: a title, item slots (0 menu row, 1 text, 5 option row), two soft-key actions
public final class Form
{
	/**
	 * Left and right inset of the items, and the padding under the title.
	 */
	private static final int MARGIN = 4;

	/**
	 * Static fallback font used when no item font is set, and by wrapText.
	 */
	static ShadowFont wrapFont;

	int itemCount;
	int[] itemStyles;
	int[] lockedItems;        // 1: the item is shown but cannot be chosen
	int[][] itemTimings;     // ms per frame of an item's image strip
	/**
	 * Current choice and choice count of each option row; cycle wraps the value modulo the count.
	 */
	int[] optionValues, optionCounts;
	String[][] optionTexts;
	Image[][] optionImages;
	/**
	 * Four ints per item, starting at index i << 2.
	 */
	int[] itemBounds;        // x, y, width, height of each item, y from the top of the items
	String[][] wrappedLines;  // the lines of an item that wraps
	int[] actions;           // soft-key commands: [0] left / choose, [1] right
	int formType;
	boolean hideTitle;
	int titleWidth, titlePadding, contentWidth, innerWidth, contentHeight, viewHeight, totalHeight;
	int scrollMode;          // 0 scrolls by lines, 1 moves a selection over the rows
	int rowSpacing, lineHeight;
	/**
	 * Stays -1 until a non-text item is added.
	 */
	int selected = -1;

	private int columns;
	private boolean framed;
	private String[] texts;
	private Image[][] images;
	private int[] aligns;
	private String title;
	private Image titleImage;
	private int titleAlign;
	private ShadowFont titleFont, itemFont, selectedFont;
	/**
	 * scroll is the pixel offset of the view into the items.
	 */
	private int x, y, width, height, titleHeight, scroll;
	private boolean top;
	private int elapsed;
	private boolean opened;
	/**
	 * A pending choice, handed out and cleared by tick.
	 */
	private int[] result;

	// flags: 1 hides the title, 2 draws the form on a framed box
	public final void configure(int cols, int count, int flags)
	{
		// Reallocates every slot array, so it must come before addItem and it drops earlier items.
		columns = cols;
		itemCount = count;
		itemStyles = new int[count];
		lockedItems = new int[count];
		texts = new String[count];
		images = new Image[count][];
		aligns = new int[count];
		// Both actions start at 0, which open treats as no soft key.
		actions = new int[2];
		hideTitle = (flags & 1) != 0;
		framed = (flags & 2) != 0;
	}

	public final void setTitle(String text, Image image, int align)
	{
		title = text;
		titleImage = image;
		titleAlign = align;
	}

	// align 0 is left, anything else centred
	public final void addItem(int slot, int style, String text, Image[] imgs, int align)
	{
		texts[slot] = text;
		images[slot] = imgs;
		itemStyles[slot] = style;
		aligns[slot] = align;
		// Only the first non-text item becomes selected; later additions keep it.
		if (selected < 0 && style != 1)
		{
			selected = slot;
		}
	}

	public final void setMode(int type)
	{
		formType = type;
	}

	public final void setFonts(ShadowFont titleF, ShadowFont item, ShadowFont sel)
	{
		if (titleF != null)
		{
			titleFont = titleF;
		}
		if (item != null)
		{
			itemFont = item;
		}
		if (sel != null)
		{
			selectedFont = sel;
		}
	}

	public final void setSelected(int slot)
	{
		// Only range and presence are checked, so a text row can be selected here.
		if (slot >= 0 && slot < itemCount && present(slot))
		{
			selected = slot;
			showSelected();
		}
	}

	private boolean present(int i)
	{
		return texts[i] != null || images[i] != null;
	}

	private boolean selectable(int i)
	{
		return present(i) && itemStyles[i] != 1;
	}

	private String label(int i)
	{
		String s = texts[i] != null ? texts[i] : "";
		if (itemStyles[i] == 5 && optionTexts != null && optionTexts[i] != null)
		{
			// Option rows show their choice after the label, as in "Sound: On".
			s += ": " + optionTexts[i][optionValues[i]];
		}
		return s;
	}

	private ShadowFont font()
	{
		return itemFont != null ? itemFont : wrapFont;
	}

	// lays the items out in width w; with top false, items shorter than h are centred in it
	public final void measure(int w, int h, boolean top)
	{
		ShadowFont f = font();
		ShadowFont tf = titleFont != null ? titleFont : f;
		this.width = w;
		this.height = h;
		this.top = top;
		lineHeight = f.lineHeight();
		rowSpacing = 2;
		titlePadding = MARGIN;
		titleWidth = title != null ? tf.stringWidth(title) : titleImage != null ? titleImage.getWidth() : 0;
		// Zero when hidden or when there is neither text nor image; otherwise the text or image
		// height plus the padding.
		titleHeight = hideTitle || title == null && titleImage == null ? 0 : (title != null ? tf.lineHeight() : titleImage.getHeight()) + titlePadding;
		contentWidth = w;
		innerWidth = w - 2 * MARGIN;
		itemBounds = new int[itemCount << 2];
		wrappedLines = new String[itemCount][];
		scrollMode = 0;
		// A column count of 0 is treated as 1.
		int colWidth = innerWidth / Math.max(1, columns);
		int row = 0, rowHeight = 0, n = 0;
		for (int i = 0; i < itemCount; i++)
		{
			if (!present(i))
			{
				continue;
			}
			// Selection mode turns on as soon as any selectable item exists.
			if (selectable(i))
			{
				scrollMode = 1;
			}
			// Room for the first image of the strip plus a 2 px gap.
			int imgWidth = images[i] != null && images[i][0] != null ? images[i][0].getWidth() + 2 : 0;
			String[] lines = wrap(f, label(i), colWidth - imgWidth, 0, 0);
			int iw = 0;
			for (int l = 0; l < lines.length; l++)
			{
				iw = Math.max(iw, f.stringWidth(lines[l]));
			}
			// Single-line items store null; paintAt then draws label(i) directly.
			wrappedLines[i] = lines.length > 1 ? lines : null;
			// n counts only present items, so absent slots leave no gaps: with two columns the
			// third present item starts a new row below the taller of the first two, plus 2 px.
			int col = n++ % Math.max(1, columns);
			if (col == 0 && n > 1)
			{
				row += rowHeight + rowSpacing;
				rowHeight = 0;
			}
			itemBounds[i << 2] = MARGIN + col * colWidth;
			itemBounds[(i << 2) + 1] = row;
			itemBounds[(i << 2) + 2] = iw + imgWidth;
			itemBounds[(i << 2) + 3] = lines.length * lineHeight;
			rowHeight = Math.max(rowHeight, lines.length * lineHeight);
		}
		contentHeight = row + rowHeight;
		// The command bar is subtracted only when the form is not framed.
		viewHeight = h - titleHeight - (framed ? 0 : Platform.getCommandBarHeight());
		totalHeight = contentHeight + titleHeight;
		showSelected();
	}

	public final void setArea(int ax, int ay, int w, int h)
	{
		x = ax;
		y = ay;
		// The earlier top flag is kept.
		measure(w, h, top);
	}

	private void showSelected()
	{
		if (itemBounds == null || selected < 0 || scrollMode != 1)
		{
			return;
		}
		int iy = itemBounds[(selected << 2) + 1];
		int ih = itemBounds[(selected << 2) + 3];
		// Scrolls just enough to show the item: view 100, item at 120 and 20 high gives scroll 40.
		if (iy < scroll)
		{
			scroll = iy;
		}
		else if (iy + ih > scroll + viewHeight)
		{
			scroll = iy + ih - viewHeight;
		}
	}

	public static String[] wrapText(String text, int width, int start, int maxLines)
	{
		return wrap(wrapFont, text, width, start, maxLines);
	}

	// breaks at spaces, at line feeds and at the two characters \n; from char `start`, at most maxLines lines (0 = all)
	private static String[] wrap(ShadowFont f, String text, int width, int start, int maxLines)
	{
		Vector lines = new Vector();
		String line = "";
		int i = start;
		int n = text.length();
		while (maxLines == 0 || lines.size() < maxLines)
		{
			int end = i;
			// A word ends at a space, a line feed or the two-character sequence backslash n.
			while (end < n && text.charAt(end) != ' ' && text.charAt(end) != '\n' && !text.startsWith("\\n", end))
			{
				end++;
			}
			String word = text.substring(i, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			// A word wider than the width is never split; it takes an empty line alone.
			if (line.length() == 0 || f.stringWidth(joined) <= width)
			{
				line = joined;
			}
			else
			{
				lines.addElement(line);
				line = word;
			}
			if (end >= n)
			{
				lines.addElement(line);
				break;
			}
			i = end + 1;
			// A forced break emits the line even when it is empty and skips one or two characters.
			// Empty text returns one empty line.
			if (text.charAt(end) != ' ')
			{
				lines.addElement(line);
				line = "";
				i = text.charAt(end) == '\n' ? end + 1 : end + 2;
			}
		}
		// When maxLines stops the loop, the unfinished line is dropped.
		String[] result = new String[Math.min(lines.size(), maxLines == 0 ? lines.size() : maxLines)];
		for (int l = 0; l < result.length; l++)
		{
			result[l] = (String) lines.elementAt(l);
		}
		return result;
	}

	public final void open()
	{
		opened = true;
		result = null;
		// Replaces any soft keys left by the previous screen.
		Platform.clearSoftKeys();
		if (actions[0] != 0)
		{
			Platform.setSoftKey(actions[0], 0);
		}
		if (actions[1] != 0)
		{
			Platform.setSoftKey(actions[1], 1);
		}
	}

	public final void close()
	{
		if (opened)
		{
			Platform.clearSoftKeys();
		}
		opened = false;
		result = null;
	}

	// null, or {chosen slot or -1, command}
	public final int[] tick(int dt)
	{
		// elapsed drives the image strips in paintAt; a result is returned once and then cleared.
		elapsed += dt;
		int[] r = result;
		result = null;
		return r;
	}

	// type 0 press, 2 repeat, 3 command; '2'/'8' move or scroll, '4'/'6' change an option, '5' chooses
	public final void handleKey(int code, int type)
	{
		if (type == 3)
		{
			if (code == actions[0])
			{
				choose();
			}
			else if (code == actions[1])
			{
				// The right action reports no slot; DCSuper turns it into the back edge.
				result = new int[] { -1, code };
			}
			return;
		}
		if (type != 0 && type != 2)
		{
			return;
		}
		int k = Platform.getKeyCode(code);
		if (k == 50 || k == 56)
		{
			int d = k == 50 ? -1 : 1;
			if (scrollMode == 0)
			{
				// Clamped to [0, contentHeight - viewHeight]; content shorter than the view keeps
				// scroll at 0.
				scroll = Math.max(0, Math.min(scroll + d * lineHeight, contentHeight - viewHeight));
				return;
			}
			// Searches in direction d with wraparound and stops back at the current slot when
			// nothing else is selectable.
			for (int i = (selected + d + itemCount) % itemCount; i != selected; i = (i + d + itemCount) % itemCount)
			{
				if (selectable(i))
				{
					selected = i;
					break;
				}
			}
			showSelected();
		}
		else if ((k == 52 || k == 54) && selected >= 0 && itemStyles[selected] == 5 && lockedItems[selected] != 1)
		{
			// Changing an unlocked option row reports the choice at once, as if it were chosen.
			cycle(k == 52 ? -1 : 1);
			result = new int[] { selected, actions[0] };
		}
		else if (k == 53 && type == 0)
		{
			// Only a press chooses; key repeat does not.
			choose();
		}
	}

	private void choose()
	{
		if (scrollMode != 1 || selected < 0)
		{
			// Without a selection, or in scroll mode, choosing reports slot -1 with the left
			// action. A locked item gives no result.
			result = new int[] { -1, actions[0] };
		}
		else if (lockedItems[selected] != 1)
		{
			if (itemStyles[selected] == 5)
			{
				cycle(1);
			}
			result = new int[] { selected, actions[0] };
		}
	}

	private void cycle(int d)
	{
		// Wraps both ways: with 2 choices, 1 + 1 gives 0 and 0 - 1 gives (0 - 1 + 2) % 2 = 1.
		optionValues[selected] = (optionValues[selected] + d + optionCounts[selected]) % optionCounts[selected];
		// Lays out again because the label width changes with the choice.
		measure(width, height, top);
	}

	public final void paint(Graphics g)
	{
		paintAt(g, 0, 0);
	}

	public final void paintAt(Graphics g, int dx, int dy)
	{
		int px = x + dx, py = y + dy;
		ShadowFont f = font();
		if (framed)
		{
			g.setColor(0x0E328D);
			g.fillRect(px, py, width, height);
			g.setColor(0xFFFFFF);
			g.drawRect(px, py, width - 1, height - 1);
		}
		if (titleHeight > 0)
		{
			int tx = titleAlign == 0 ? px + MARGIN : px + (width >> 1);
			int anchor = Graphics.TOP | (titleAlign == 0 ? Graphics.LEFT : Graphics.HCENTER);
			if (title != null)
			{
				(titleFont != null ? titleFont : f).drawText(g, title, tx, py + (titlePadding >> 1), anchor);
			}
			else
			{
				g.drawImage(titleImage, tx, py + (titlePadding >> 1), anchor);
			}
		}
		int top0 = py + titleHeight - scroll;
		if (!top && contentHeight < viewHeight)
		{
			// Content shorter than the view is centred vertically unless top was requested.
			top0 += (viewHeight - contentHeight) >> 1;
		}
		// Clips to the item area, so scrolled items cannot cover the title.
		g.setClip(px, py + titleHeight, width, viewHeight);
		for (int i = 0; i < itemCount; i++)
		{
			if (!present(i))
			{
				continue;
			}
			int ix = px + itemBounds[i << 2];
			int iy = top0 + itemBounds[(i << 2) + 1];
			int colWidth = innerWidth / Math.max(1, columns);
			ShadowFont itf = f;
			if (i == selected && scrollMode == 1)
			{
				g.setColor(0xFB5B00);
				// The highlight spans the whole column, not just the text.
				g.fillRect(ix - 2, iy - 1, colWidth + 4, itemBounds[(i << 2) + 3] + 2);
				if (selectedFont != null)
				{
					itf = selectedFont;
				}
			}
			int lx = aligns[i] == 0 ? ix : ix + ((colWidth - itemBounds[(i << 2) + 2]) >> 1);
			if (images[i] != null)
			{
				int frame = 0;
				if (itemTimings != null && itemTimings[i] != null)
				{
					int t = elapsed, total = 0;
					for (int j = 0; j < itemTimings[i].length; j++)
					{
						total += itemTimings[i][j];
					}
					// Timings {200, 100} with elapsed 750 give t = 150, frame 0; elapsed 850 gives
					// 250, frame 1.
					for (t %= Math.max(1, total); frame < itemTimings[i].length - 1 && t >= itemTimings[i][frame]; frame++)
					{
						t -= itemTimings[i][frame];
					}
				}
				// The frame index is clamped to the strip length.
				Image img = images[i][Math.min(frame, images[i].length - 1)];
				if (img != null)
				{
					g.drawImage(img, lx, iy, Graphics.TOP | Graphics.LEFT);
					lx += img.getWidth() + 2;
				}
			}
			String[] lines = wrappedLines[i] != null ? wrappedLines[i] : new String[] { label(i) };
			for (int l = 0; l < lines.length; l++)
			{
				// Each line of a centred wrapped item is centred within the item's width.
				int off = aligns[i] == 0 || lines.length == 1 ? 0 : (itemBounds[(i << 2) + 2] - itf.stringWidth(lines[l])) >> 1;
				itf.drawText(g, lines[l], lx + off, iy + l * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Resets the clip to the full screen for the next painter.
		g.setClip(0, 0, Platform.getWidth(), Platform.getHeight());
	}
}
