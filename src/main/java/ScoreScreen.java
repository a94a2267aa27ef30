/*
 * Runs the end-of-stage result screen as a small state machine over mode. During play, the add and
 * set methods collect counters, which resetCounters clears. enterState picks mode 1 for a cleared
 * stage, or 5 or 6 for a lost one, and changeMode rebuilds the label and value tables through
 * buildLabels and then sets the soft keys through applyMode. Each tick, update advances the fill
 * effect and returns a code that tells the caller whether to stay or leave, while paint draws the
 * current mode and handleKey moves between modes. init and initLabels must run before any mode
 * change, because buildLabels needs textFont, labelTexts and the text caches.
 */
import javax.microedition.lcdui.Graphics;

public final class ScoreScreen
{
	// 統計データ
	private static		int						itemsCollected = 0, bonusB = 0, bonusesCollected = 0, enemiesBeaten = 0, itemsSpawned = 0, bonusesSpawned = 0, enemyTarget = 0;
	private static		MapState				meter;

	private static		String[][]				labels;
	private static		int[]					values, maxValues;
	private static		int						labelWidth, labelSpacing;
	private static		ShadowFont				titleFont, textFont;
	private static		int						scoreTotal;
	private static		int						stars;
	private static		int						pendingTotal				= 0;
	// スコア表示用モード
	private static		int						mode;
	private static		int						fillLevel, fillProgress;
	private static		int						timer;
	/**
	 * This is computed once, when the class initialises. Two cells form each side margin, so a
	 * 240-pixel screen gives 15-pixel cells and 30-pixel margins.
	 */
	private static final int					cellSize					= Platform.getWidth() >> 4;

	private static		boolean					levelLost;
	/**
	 * labelTexts mirrors this array index for index. buildLabels reads indices 0 to 5 and 8.
	 */
	private static final int[]					labelTextIds					= { 126, 127, 128, 129, 132, 133, -2, 134, 135, -2, -2 };

	private static		String[]				labelTexts;
	private static		String[]				limitTexts;
	private static		String[]				countTexts;

	private static		String					starText;
	private static		int						starCount;
	// 描画
	public static		boolean					isPainted;

	/**
	 * Mode 1 shows the cleared results. Mode 5 marks the level lost and goes to mode 6 when
	 * Progress has entries, otherwise to mode 5. Any other value leaves mode unchanged, but the
	 * totals are still reset after the switch.
	 */
	public static void enterState(int mode)
	{
		levelLost = false;
		switch (mode)
		{
		case 1:
			changeMode(1);
			break;

		case 5:
			levelLost = true;
			if (Progress.getCount() > 0)
			{
				changeMode(6);
			}
			else
			{
				changeMode(5);
			}
			break;
		}
		scoreTotal = 0;
		fillProgress = 0;
		fillLevel = 0;
	}

	/**
	 * Modes 1, 2, 5, 6 and 7 rebuild the tables, and mode 9 clears the fill totals. Every value is
	 * then stored and its soft keys applied.
	 */
	private static void changeMode(int newMode)
	{
		switch (newMode)
		{
		case 1:
		case 5:
		case 6:
		case 7:
			buildLabels(newMode);
			break;

		case 2:
			buildLabels(newMode);
			break;

		case 9:
			scoreTotal = 0;
			fillProgress = 0;
			fillLevel = 0;
			break;
		}

		mode = newMode;
		applyMode();
	}

	/**
	 * The two text caches are recreated on every call with 10 slots, matching the table size in
	 * buildLabels. labelTexts loads only once.
	 */
	public static void initLabels()
	{
		starCount = 0;
		starText = "Stars : 0";
		limitTexts = new String[10];
		countTexts = new String[10];
		if (labelTexts == null)
		{
			labelTexts = new String[ScoreScreen.labelTextIds.length];
			for (int i = 0; i < ScoreScreen.labelTextIds.length; ++i)
			{
				if (labelTexts[i] == null)
				{
					labelTexts[i] = Platform.getText(ScoreScreen.labelTextIds[i]);
				}
			}
		}
	}

	// 画面描画
	public static final void paint(Graphics graphics)
	{
		int screenWidth = Platform.getWidth();
		int screenHeight = Platform.getHeight();

		int spacingV = 0;
		// baseY is the vertical centre of the area above the command bar, and both the frame and
		// the text block are centred on it.
		int baseY = (screenHeight - Platform.getCommandBarHeight()) >> 1;
		int innerWidth = screenWidth - (cellSize << 1);
		int leftX = cellSize << 1;
		int rightX = screenWidth - (cellSize << 1);
		int centerX = screenWidth >> 1;
		int lineHeight = titleFont.lineHeight() + 2;
		int lineHeight2 = Math.max(textFont.lineHeight() + 2, 0);
		int totalHeight = 0;

		// The block height is one title line, a second one in mode 1, and one text line for each
		// non-null label in rows 1 and up. For example, mode 1 with rows 1, 2, 5 and 6 filled
		// gives 2 title lines plus 4 text lines.
		totalHeight += lineHeight;
		if (mode == 1)
		{
			totalHeight += lineHeight;
		}

		for (int y = 1; y < labels.length; ++y)
		{
			if (labels[y] != null)
			{
				for (int x = 0; x < labels[y].length; ++x)
				{
					if (labels[y][x] != null)
					{
						totalHeight += lineHeight2;
					}
				}
			}
		}

		// 枠は baseY を中心に、文字は topY から描く
		int topY = baseY - (totalHeight >> 1);

		// The flash is drawn first, at the current fillLevel, so the frame and text paint over it.
		if (isPlaying())
		{
			FlashEffect.renderFlash(graphics, fillLevel);
		}

		switch (mode)
		{
		case 1:
			isPainted = true;
			{
				Platform.getHeight();
				textFont.lineHeight();
				// On the final stage, the closing message is drawn two title lines above the
				// block.
				if (PlayerState.isStageCleared() && PlayerState.getStage() == (Stages.count() - 1))
				{
					MessageBox.draw(graphics, textFont, new StringBuffer().append(Platform.getText(136)).append("  ").append(Platform.getText(137)).toString(), leftX, topY - (titleFont.lineHeight() << 1), (Platform.getWidth() - (leftX << 1)));
				}

				int measure = textFont.stringWidth(" / ");
				meter.draw(graphics, centerX, baseY, innerWidth, totalHeight, 3);
				titleFont.drawText(graphics, labels[0][0], centerX, topY, 17);
				topY += lineHeight;

				graphics.setColor(13274716);

				// Rows 1 to 3 draw only when present. A row with a limit shows count / limit
				// right-aligned: the limit at rightX, the slash labelSpacing to its left, and the
				// count a further slash-width left. A limit of -1 shows the count alone.
				int threshold = 1;
				for ( ; threshold < 4; ++threshold)
				{
					if ((labels[threshold] != null) && (labels[threshold][0] != null))
					{
						textFont.drawText(graphics, labels[threshold][0], leftX, (topY + spacingV), 20);
						if (maxValues[threshold] != -1)
						{
							textFont.drawText(graphics, limitTexts[threshold], rightX, topY + spacingV, 24);
							textFont.drawText(graphics, " / ", rightX - labelSpacing, topY + spacingV, 24);
							textFont.drawText(graphics, countTexts[threshold], rightX - measure - labelSpacing, topY + spacingV, 24);
						}
						else
						{
							textFont.drawText(graphics, countTexts[threshold], rightX, topY + spacingV, 24);
						}
						// A one-pixel rule is drawn under each row.
						graphics.fillRect(leftX, topY + spacingV + lineHeight2, rightX - leftX, 1);
						spacingV += lineHeight2;
					}
				}

				textFont.drawText(graphics, labels[5][0], leftX, (topY + spacingV), 20);
				textFont.drawText(graphics, countTexts[5], rightX, topY + spacingV, 24);
				spacingV += lineHeight2;
				// A band one line tall is filled at the total row's position, and the total row's
				// text is then drawn over it.
				graphics.fillRect(leftX, topY + spacingV, rightX - leftX, lineHeight2);

				textFont.drawText(graphics, labels[6][0], leftX, (topY + spacingV), 20);
				textFont.drawText(graphics, countTexts[6], rightX, topY + spacingV, 24);
				spacingV += lineHeight2;

				textFont.drawText(graphics, starText, centerX, topY + spacingV, 17);
				break;
			}

		case 2:
			isPainted = true;
			meter.draw(graphics, centerX, baseY, innerWidth, totalHeight, 3);
			graphics.setColor(13274716);
			for (int label = 0; label < labels.length; ++label)
			{
				if (labels[label] != null)
				{
					// Rows 0 and 4 use the title font and the rest use the text font. drawLines
					// returns the next y, so rows stack without gaps.
					if ((label == 0) || (label == 4))
					{
						topY = drawLines(graphics, titleFont, labels[label], centerX, topY, 17);
					}
					else
					{
						topY = drawLines(graphics, textFont, labels[label], centerX, topY, 17);
					}
					if (label == 3)
					{
						graphics.fillRect(leftX, topY - (lineHeight2 >> 1), rightX - leftX, 1);
					}
				}
			}
			break;

		case 5:
		case 6:
			meter.draw(graphics, centerX, baseY, innerWidth, totalHeight, 3);
			titleFont.drawText(graphics, labels[0][0], centerX, topY, 17);
			break;

		case 7:
			{
				((TiledBackground) null).paintTiled(graphics, 0, 0);
				titleFont.drawText(graphics, Progress.getMessage(0), (Platform.getWidth() >> 1), (Platform.getHeight() >> 1), 1);
				break;
			}
		}
	}

	/**
	 * Draws each non-null string centred on centerX at anchor 17 (TOP | HCENTER) and returns the y
	 * just below the last line drawn. Null entries take no space.
	 */
	private static int drawLines(Graphics graphics, ShadowFont font, String[] labels, int centerX, int baseY, int align)
	{
		int offsetY = 0;
		for (int i = 0; i < labels.length; ++i)
		{
			if (labels[i] != null)
			{
				font.drawText(graphics, labels[i], centerX, baseY + offsetY, 17);
				offsetY += font.lineHeight();
			}
		}

		return baseY + offsetY;
	}

	public static final int update(int points)
	{
		// MessageBox advances only under the same final-stage condition that makes paint draw it.
		if ((ScoreScreen.mode == 1) && PlayerState.isStageCleared() && (PlayerState.getStage() == (Stages.count() - 1)))
		{
			MessageBox.update(points);
		}

		ScoreScreen.meter.update(points);

		// fillLevel ramps from 0 to 256 as fillProgress goes from 0 to 1000, so 500 gives 128.
		// Mode 2 starts at 170 instead, so 500 gives 170+43=213.
		ScoreScreen.scoreTotal += points;
		ScoreScreen.fillProgress += points;

		switch (ScoreScreen.mode)
		{
		case 1:
		case 6:
			if (ScoreScreen.fillProgress <= 1000)
			{
				ScoreScreen.fillLevel = ((256 * ScoreScreen.fillProgress) / 1000);
			}
			else
			{
				ScoreScreen.fillLevel = 256;
			}
			break;

		case 2:
			if (ScoreScreen.fillProgress <= 1000)
			{
				ScoreScreen.fillLevel = (170 + ((86 * ScoreScreen.fillProgress) / 1000));
			}
			else
			{
				ScoreScreen.fillLevel = 256;
			}
			break;

		// Mode 3 only counts time, and switches to mode 4 once more than 1000 has built up.
		case 3:
			ScoreScreen.timer += points;
			if (ScoreScreen.timer > 1000)
			{
				ScoreScreen.timer = 0;
				ScoreScreen.changeMode(4);
			}
			break;

		case 4:
			ScoreScreen.fillLevel = 256;
			break;

		case 5:
		case 7:
			if (ScoreScreen.fillProgress < 1000)
			{
				ScoreScreen.fillLevel = ((256 * ScoreScreen.fillProgress) / 1000);
			}
			else
			{
				ScoreScreen.fillLevel = 256;
			}
			break;

		// Mode 8 returns 4 after a lost level, clearing the flag so it is reported once, and 2
		// otherwise. Mode 11 returns 3, and every other mode returns 1 to stay on this screen.
		case 8:
			if (ScoreScreen.levelLost)
			{
				ScoreScreen.levelLost = false;
				return 4;
			}
			else
			{
				return 2;
			}

		case 11:
			return 3;
		}

		return 1;
	}

	/**
	 * Builds 10 rows of one string each, where the row index is the layout slot that paint uses.
	 * Mode 1 fills the title, up to three tally rows, the score in row 5 and the total in row 6,
	 * and leaves row 4 empty. The other listed modes set only a title.
	 */
	private static void buildLabels(int mode)
	{
		String[][] newLabels = new String[10][1];
		int[] newValues = new int[10];
		int[] newMax = new int[10];

		switch (mode)
		{
		case 1:
			newLabels[0][0] = labelTexts[0];
			if (enemyTarget > 0)
			{
				newLabels[1][0] = labelTexts[1];
				newValues[1] = enemiesBeaten;

				// The enemy row's limit is the larger of the target and the beaten count, so a
				// target of 10 with 12 beaten reads 12 / 12.
				if (enemyTarget < enemiesBeaten)
				{
					newMax[1] = enemiesBeaten;
				}
				else
				{
					newMax[1] = enemyTarget;
				}
			}

			if (itemsSpawned > 0)
			{
				newLabels[2][0] = labelTexts[2];
				newValues[2] = itemsCollected;

				newMax[2] = itemsSpawned;
			}

			if (bonusesSpawned > 0)
			{
				newLabels[3][0] = labelTexts[3];
				newValues[3] = bonusesCollected;

				newMax[3] = -1;
			}

			newLabels[5][0] = labelTexts[4];
			newValues[5] = PlayerState.getScore();
			newMax[5] = -1;

			newLabels[6][0] = labelTexts[5];
			newValues[6] = PlayerState.getTotalScore();
			newMax[6] = -1;

			// The star count is one above what Stages.starsFor returns. starText is rebuilt only
			// when that count changes.
			ScoreScreen.stars = Stages.starsFor(PlayerState.getStage(), PlayerState.getScore());
			++stars;

			if (starCount != stars)
			{
				starText = null;
				starText = new StringBuffer().append(Platform.getText(130)).append(" ").append(stars).toString();
				starCount = stars;
			}

			scoreTotal = 0;
			fillProgress = 0;
			fillLevel = 0;
			break;

		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
			newLabels[0][0] = labelTexts[8];
			break;
		}

		labels = newLabels;
		values = newValues;
		maxValues = newMax;

		// These record the widest count string and the widest limit string among rows 1 to 3.
		// paint uses labelSpacing to place the slash left of the limits.
		labelWidth = 0;
		labelSpacing = 0;
		for (int i = 0; i < values.length; ++i)
		{
			if ((i < 4) && (i >= 1))
			{
				labelWidth = Math.max(textFont.stringWidth(new StringBuffer().append("").append(values[i]).toString()), labelWidth);
				labelSpacing = Math.max(textFont.stringWidth(new StringBuffer().append("").append(maxValues[i]).toString()), labelSpacing);
			}
		}

		// Every row's value is turned into text here, so paint only draws cached strings. This
		// needs the arrays created by initLabels.
		for (int i = 0; i < maxValues.length; ++i)
		{
			limitTexts[i] = new StringBuffer().append("").append(maxValues[i]).toString();
		}

		for (int i = 0; i < values.length; ++i)
		{
			countTexts[i] = new StringBuffer().append("").append(values[i]).toString();
		}
	}

	/**
	 * Clears the play counters and the fill state but leaves mode and the built tables unchanged.
	 */
	public static void resetCounters()
	{
		itemsCollected = 0;
		bonusB = 0;
		bonusesCollected = 0;
		enemiesBeaten = 0;
		pendingTotal = 0;
		itemsSpawned = 0;
		bonusesSpawned = 0;
		enemyTarget = 0;

		timer = 0;
		fillLevel = 0;
		fillProgress = 0;
	}

	public static void init(Animation graphics, ShadowFont font1, ShadowFont font2)
	{
		meter = new MapState(graphics);
		titleFont = font1;
		textFont = font2;
	}

	public static void addCollectedItem()
	{
		++itemsCollected;
	}

	public static void addBonusB()
	{
		++bonusB;
	}

	public static void addCollectedBonus()
	{
		++bonusesCollected;
	}

	public static void addBeatenEnemy()
	{
		++enemiesBeaten;
	}

	public static void addSpawnedItem()
	{
		++itemsSpawned;
	}

	public static void setEnemyTarget(int i)
	{
		enemyTarget = i;
	}

	public static void addSpawnedBonus()
	{
		++bonusesSpawned;
	}

	public static void addPending(int value)
	{
		pendingTotal += value;
	}

	/**
	 * flag is set by p2 0 with p3 53, or by p2 3 with p1 1. Mode 1 goes to 8 on any p2 of 3 or on
	 * flag. Modes 5 and 7 go to 11 on p1 23 or flag, and to 8 on p1 42. Mode 6 goes to 2.
	 */
	public static void handleKey(int p1, int p2, int p3)
	{
		boolean flag = false;
		if (((p2 == 0) && (p3 == 53)) || ((p2 == 3) && (p1 == 1)))
		{
			flag = true;
		}

		if ((p2 == 3) || flag)
		{
			switch (mode)
			{
			case 1:
				changeMode(8);
				break;

			case 2:
				break;

			case 5:
			case 7:
				if (flag || ((p2 == 3) && ((p1 == 23) || (p1 == 42))))
				{
					if ((p1 == 23) || flag)
					{
						changeMode(11);
					}
					else
					{
						changeMode(8);
					}
				}
				break;

			case 6:
				if ((flag) || ((p2 == 3) && (p1 == 1)))
				{
					changeMode(2);
				}
				break;
			}
		}
	}

	/**
	 * Sets the soft keys to the p1 values that handleKey checks in each mode: 1 in modes 1, 2, 4
	 * and 6, and 23 and 42 in modes 5 and 7.
	 */
	public static void applyMode()
	{
		Platform.clearSoftKeys();

		switch (mode)
		{
		case 1:
		case 2:
		case 4:
			Platform.setSoftKey(1, 0);
			break;

		case 5:
		case 7:
			Platform.setSoftKey(23, 0);
			Platform.setSoftKey(42, 0);
			break;

		case 6:
			Platform.setSoftKey(1, 0);
			break;

		case 8:
		case 9:
			Platform.clearSoftKeys();
			break;
		}
	}

	/**
	 * These are the modes in which paint draws the flash behind the result frame.
	 */
	public static final boolean isPlaying()
	{
		if ((mode == 1) || (mode == 5) || (mode == 6) || (mode == 2))
		{
			return true;
		}

		return false;
	}
}
