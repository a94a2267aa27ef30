import javax.microedition.lcdui.Image;

// メニュー制御
public final class MenuBuilder implements Runnable
{
	static Form titleForm;
	static Form[] rowForms;
	static String pendingKey;
	static int mainIndex;
	static int loadState;
	static int retryCount;
	public static int selectedRow;
	static String[] rowLabels;
	static Form nextForm;
	static Form headerForm;
	static Image leftIcon, rightIcon;
	static int rowHeight;
	static int[][] rowIconIds;

	static int visibleRows;

	public final void run()
	{
		if (GameMidlet.requestPlatform(MenuBuilder.pendingKey) != true)
		{
			MenuBuilder.loadState = -1;
		}
	}

	public static void buildMenu(int[] labelIds, int[] leftIconIds, int[] rightLabelIds, int[] rightIconIds, String[] rows, int colorA, int colorB)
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

		MenuBuilder.rowLabels = rows;
		MenuBuilder.visibleRows = 0;
		for (int i = 0; i < MenuBuilder.rowLabels.length; ++i)
		{
			if (MenuBuilder.rowLabels[i] != null)
			{
				++MenuBuilder.visibleRows;
			}
		}

		MenuBuilder.rowHeight = 34;
		int rightOffset = 0;

		// メニュー行設定
		if (MenuBuilder.visibleRows > 1)
		{
			MenuBuilder.leftIcon = Platform.getImage(196609);
			MenuBuilder.rightIcon = Platform.getImage(196610);
			rightOffset = (MenuBuilder.leftIcon.getWidth() + MenuBuilder.rightIcon.getWidth() + 10);
		}

		MenuBuilder.rowLabels = new String[MenuBuilder.visibleRows];
		MenuBuilder.rowForms = new Form[MenuBuilder.visibleRows];
		int rowIndex = 0;

		for (int i = 0; i < rows.length; ++i)
		{
			if (rows[i] != null)
			{
				MenuBuilder.rowLabels[rowIndex] = rows[i];

				String str1 = null;
				if (leftTexts[i] != null)
				{
					str1 = leftTexts[i];
				}

				String str2 = null;
				if (rightTexts[i] != null)
				{
					StringBuffer sb = new StringBuffer().append(rightTexts[i]);
					sb.append(Platform.getSuffix(2));
					str2 = sb.toString();
				}

				MenuBuilder.rowForms[rowIndex] = new Form();
				MenuBuilder.rowForms[rowIndex].setGrid(1, 2, 0);
				MenuBuilder.rowForms[rowIndex].setTitle(str1, null, 1);
				MenuBuilder.rowForms[rowIndex].setCell(0, 1, str2, null, 0);
				MenuBuilder.rowForms[rowIndex].columnWidths[0] = 34;
				MenuBuilder.rowForms[rowIndex].columnWidths[1] = 5;
				MenuBuilder.rowForms[rowIndex].layout((Platform.getScreenWidth() - rightOffset), Platform.getScreenHeight(), false);

				++rowIndex;
			}
		}

		String title = Platform.getText(46);
		MenuBuilder.headerForm = new Form();
		MenuBuilder.headerForm.setGrid(1, 1, 0);
		MenuBuilder.headerForm.setTitle(title, null, 1);
		MenuBuilder.headerForm.setCell(0, 1, Platform.getText(145), null, 0);
		MenuBuilder.headerForm.columnWidths[0] = 1;
		MenuBuilder.headerForm.layout(Platform.getScreenWidth(), Platform.getScreenHeight(), false);

		MenuBuilder.nextForm = new Form();
		MenuBuilder.nextForm.setGrid(1, 1, 0);
		MenuBuilder.nextForm.setTitle(title, null, 1);
		MenuBuilder.nextForm.setCell(0, 1, Platform.getText(146), null, 0);
		MenuBuilder.nextForm.columnWidths[0] = 1;
		MenuBuilder.nextForm.layout(Platform.getScreenWidth(), Platform.getScreenHeight(), false);
	}
}
