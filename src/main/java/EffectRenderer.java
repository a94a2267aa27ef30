/*
 * Draws floating score popups over the map and a combo counter near the screen centre. showPoints
 * turns an actor's points into an entry laid out as [x, y, age, digits least significant first],
 * using writeDigits and the shared digitBuffer, and addEntry stores it in activeEntries, which
 * grows as needed. renderEffects draws the combo overlay first and then every live entry.
 * isEntryAlive frees any entry whose age slot is above 1200.
 */
import javax.microedition.lcdui.Graphics;

public final class EffectRenderer
{
	static		Animation	glyphSheet;
	static		int[][]		activeEntries;
	static		int			digitSpacing;
	static		int			baseOffsetY;
	static		int[]		digitBuffer;
	static		Animation	countdownBack, countdownDigits;
	static		int			countdownTimer;
	static		boolean		visible;
	private static		int			lastCountdown;

	public static final void showPoints(Actor o)
	{
		if (o.shield <= 0)
		{
			return;
		}

		// Types 2 and 7 score the shield value, and types 8 and 9 multiply it by the current
		// combo. Any other type scores 0, which still shows as a single 0 digit.
		int value = 0;	// ポイント計算
		switch (o.type)
		{
		case 2:
			value = o.shield;
			break;

		case 7:
			value = o.shield;
			break;

		case 8:
		case 9:
			value = (o.shield * PlayerState.getCombo());
			break;
		}
		// The entry holds three header slots followed by the digits. For example, 305 fills
		// digitBuffer with {5,0,3}, giving a length of 6: [posX, posY, 0, 5, 0, 3].
		int[] displayValue = new int[(writeDigits(value) + 3)];
		displayValue[0] = o.posX;
		displayValue[1] = o.posY;
		displayValue[2] = 0;
		for (int i = 0; i < (displayValue.length - 3); ++i)
		{
			displayValue[(i + 3)] = digitBuffer[i];
		}
		addEntry(displayValue);
	}

	/**
	 * Writes the decimal digits of value into digitBuffer, least significant first, and returns
	 * how many it wrote. The do-while makes 0 write one digit, and digitBuffer must have room for
	 * every digit.
	 */
	static final int writeDigits(int value)
	{
		int val = 0;
		do
		{
			digitBuffer[val] = (value % 10);
			value /= 10;
			++val;
		}
		while (value > 0);
		return val;
	}

	/**
	 * Stores entry in the first null slot, starting from a capacity of 5. When every slot is full,
	 * the array grows by 3, the old slots are copied across, and the entry goes at the old length.
	 */
	static final void addEntry(int[] entry)
	{
		int register = -1;
		if (activeEntries == null)
		{
			activeEntries = new int[5][];
		}
		if (activeEntries != null)
		{
			for (int i = 0; i < activeEntries.length; ++i)
			{
				if (activeEntries[i] == null)
				{
					register = i;
					break;
				}
			}
		}
		if (register == -1)
		{
			int[][] tmp = activeEntries;
			int tmpLen = activeEntries.length;
			activeEntries = null;
			activeEntries = new int[tmpLen + 3][];
			for (int i = 0; i < tmp.length; ++i)
			{
				activeEntries[i] = tmp[i];
			}
			register = tmp.length;
		}
		activeEntries[register] = entry;
	}

	static final boolean isEntryAlive(int i)
	{
		if (activeEntries[i] == null)
		{
			return false;
		}
		// An age slot above 1200 both frees the slot and hides the entry, so later calls to
		// addEntry can reuse that index.
		if (activeEntries[i][2] > 1200)
		{
			activeEntries[i] = null;
			return false;
		}
		return true;
	}

	public static final void renderEffects(Graphics graphics, GameCamera map)
	{
		int countdown;
		int minOffset;
		int newY;

		if (activeEntries == null)
		{
			return;
		}
		// The combo counter shows only for combos above 1 while PlayerState reports it visible.
		// Otherwise the else branch resets the tracking, so the next combo starts its animation
		// fresh.
		if (((countdown = PlayerState.getCombo()) > 1) && PlayerState.isComboVisible(GameEngine.playTime))
		{
			if (lastCountdown != countdown)
			{
				countdownBack.setFrame(0);
				lastCountdown = countdown;
				countdownTimer = 0;
			}
			// The counter rises by countdownTimer/32 pixels, capped at height/16. With a height of
			// 320 it starts at 160-40=120 and rises by at most 20 pixels.
			minOffset = Math.min((countdownTimer >> 5), (Platform.getHeight() >> 4));
			newY = ((Platform.getHeight() >> 1) - (Platform.getHeight() >> 3) - minOffset);
			int centerX = (Platform.getWidth() >> 1);
			countdownBack.draw(graphics, centerX, newY);
			FrameRect[] backNodes = countdownBack.getNodes();
			if ((backNodes != null) && (backNodes.length > 0))
			{
				boolean hasFirst = false;
				int tens = countdown / 10;
				if ((hasFirst = tens > 0))
				{
					countdownDigits.setFrame(tens);
					countdownDigits.draw(graphics, (centerX + backNodes[0].x), (newY + backNodes[0].y));
				}

				// The tens digit uses node 0. The units digit moves to node 1 only when a tens
				// digit was drawn and a second node exists; otherwise it also uses node 0.
				int index = (hasFirst && backNodes.length > 1 ? 1 : 0);
				countdownDigits.setFrame(countdown % 10);
				countdownDigits.draw(graphics, (centerX + backNodes[index].x), (newY + backNodes[index].y));
			}
		}
		else
		{
			lastCountdown = 0;
			countdownTimer = 0;
		}
		for (int i = 0; i < EffectRenderer.activeEntries.length; ++i)
		{
			if (EffectRenderer.isEntryAlive(i))
			{
				// Entry positions are shifted right by 6 to drop their fractional bits before they
				// are converted to screen coordinates.
				int x = map.toScreenX(EffectRenderer.activeEntries[i][0] >> 6, EffectRenderer.activeEntries[i][1] >> 6);
				int y = (map.toScreenY(EffectRenderer.activeEntries[i][0] >> 6, EffectRenderer.activeEntries[i][1] >> 6) - EffectRenderer.baseOffsetY);

				int d = 3;
				while (d < EffectRenderer.activeEntries[i].length)
				{
					EffectRenderer.glyphSheet.setFrame(EffectRenderer.activeEntries[i][d]);
					// Because digits are stored least significant first, each one is drawn further
					// left. For 305: 5 at x, 0 at x-s, 3 at x-2s, and glyph frame 10 after the
					// loop at x-3s.
					EffectRenderer.glyphSheet.draw(graphics, (x - (d - 3) * digitSpacing), y);
					++d;
				}
				EffectRenderer.glyphSheet.setFrame(10);
				EffectRenderer.glyphSheet.draw(graphics, (x - (d - 3) * digitSpacing), y);
			}
		}
	}
}
