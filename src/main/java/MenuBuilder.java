/*
 * Builds the paged menu. buildMenu makes one Form page for each non-null entry of rows, titled and
 * worded from per-index text ids, and keeps links as a compacted array parallel to pages. It also
 * builds two single-item message forms, linkPage and noLinkPage, which share one title and differ
 * only in their body text. run, executed as a Runnable, passes currentLink to
 * GameMidlet.requestPlatform and sets pageIndex to -1 when that request does not return true.
 */
import javax.microedition.lcdui.Image;

// メニュー制御
public final class MenuBuilder implements Runnable
{
	static Form activePage;
	static Form[] pages;
	static String currentLink;
	static int savedPage;
	static int pageIndex;
	static int elapsed;
	public static int selectedPage;
	static String[] links;
	static Form noLinkPage;
	static Form linkPage;
	static Image leftArrow, rightArrow;
	static int openLinkCommand;
	static int[][] rowIconIds;

	static int pageCount;

	public final void run()
	{
		if (GameMidlet.requestPlatform(MenuBuilder.currentLink) != true)
		{
			MenuBuilder.pageIndex = -1;
		}
	}

	/**
	 * rows must be no longer than labelIds, and the four id arrays at least as long as labelIds,
	 * because one loop index reads all of them.
	 */
	public static void buildMenu(int[] labelIds, int[] leftIconIds, int[] rightLabelIds, int[] rightIconIds, String[] rows, int leftCommand, int rightCommand)
	{
		String[] leftTexts = new String[labelIds.length];
		Image[] leftIcons = new Image[labelIds.length];
		String[] rightTexts = new String[labelIds.length];
		Image[] rightIcons = new Image[labelIds.length];

		for (int i = 0; i < leftTexts.length; ++i)
		{
			leftTexts[i] = Platform.getText(labelIds[i]);
			leftIcons[i] = Platform.getImage(leftIconIds[i]);
			rightTexts[i] = Platform.getText(rightLabelIds[i]);
			rightIcons[i] = Platform.getImage(rightIconIds[i]);
		}

		MenuBuilder.links = rows;
		// The non-null rows are counted first so that links and pages can be sized exactly.
		MenuBuilder.pageCount = 0;
		for (int i = 0; i < MenuBuilder.links.length; ++i)
		{
			if (MenuBuilder.links[i] != null)
			{
				++MenuBuilder.pageCount;
			}
		}

		MenuBuilder.openLinkCommand = 34;
		int rightOffset = 0;

		// メニュー行設定
		if (MenuBuilder.pageCount > 1)
		{
			MenuBuilder.leftArrow = Platform.getImage(196609);
			MenuBuilder.rightArrow = Platform.getImage(196610);
			rightOffset = (MenuBuilder.leftArrow.getWidth() + MenuBuilder.rightArrow.getWidth() + 10);
		}

		// links is replaced by the compacted array. i indexes the source arrays while rowIndex
		// indexes the new ones, so rows {a, null, b} give links {a, b} built from label indices 0
		// and 2.
		MenuBuilder.links = new String[MenuBuilder.pageCount];
		MenuBuilder.pages = new Form[MenuBuilder.pageCount];
		int rowIndex = 0;

		for (int i = 0; i < rows.length; ++i)
		{
			if (rows[i] != null)
			{
				MenuBuilder.links[rowIndex] = rows[i];

				String str1 = null;
				if (leftTexts[i] != null)
				{
					str1 = leftTexts[i];
				}

				String str2 = null;
				if (rightTexts[i] != null)
				{
					// The body text is followed by two line breaks before the Form lays it out.
					StringBuffer sb = new StringBuffer().append(rightTexts[i]);
					sb.append(Platform.getLineBreaks(2));
					str2 = sb.toString();
				}

				MenuBuilder.pages[rowIndex] = new Form();
				MenuBuilder.pages[rowIndex].configure(1, 2, 0);
				MenuBuilder.pages[rowIndex].setTitle(str1, null, 1);
				MenuBuilder.pages[rowIndex].addItem(0, 1, str2, null, 0);
				// The first action uses the same value as openLinkCommand.
				MenuBuilder.pages[rowIndex].actions[0] = 34;
				MenuBuilder.pages[rowIndex].actions[1] = 5;
				MenuBuilder.pages[rowIndex].measure((Platform.getWidth() - rightOffset), Platform.getHeight(), false);

				++rowIndex;
			}
		}

		// Both message pages use title text 46 with a single action 1 and are measured at full
		// screen width, without the arrow margin.
		String title = Platform.getText(46);
		MenuBuilder.linkPage = new Form();
		MenuBuilder.linkPage.configure(1, 1, 0);
		MenuBuilder.linkPage.setTitle(title, null, 1);
		MenuBuilder.linkPage.addItem(0, 1, Platform.getText(145), null, 0);
		MenuBuilder.linkPage.actions[0] = 1;
		MenuBuilder.linkPage.measure(Platform.getWidth(), Platform.getHeight(), false);

		MenuBuilder.noLinkPage = new Form();
		MenuBuilder.noLinkPage.configure(1, 1, 0);
		MenuBuilder.noLinkPage.setTitle(title, null, 1);
		MenuBuilder.noLinkPage.addItem(0, 1, Platform.getText(146), null, 0);
		MenuBuilder.noLinkPage.actions[0] = 1;
		MenuBuilder.noLinkPage.measure(Platform.getWidth(), Platform.getHeight(), false);
	}
}
