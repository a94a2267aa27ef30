/**
 * Trial controller: counts launches and shows the trial menus.
 */
public final class TrialController implements Runnable {
	/**
	 * Taken from property 10; null means no link at all, which disables the trial flow.
	 */
	private String linkUrl;

	int menuIndex;

	private int useCount, maxUses;

	Form currentMenu;

	private boolean unlinked;

	private Form[] menus;

	int timeLimit, elapsedTicks;

	boolean trialOver;

	boolean hasLink, quitRequested;

	public TrialController() {
		menuIndex = 0;

		linkUrl = Platform.getProperty(10);
		hasLink = this.linkUrl != null;
		// True for any value other than "nolink", including null.
		unlinked = !"nolink".equals(linkUrl);

		// Get trial time limit in ms
		String prop = Platform.getProperty(11);
		if(prop != null) {
			// The property is in seconds, so "30" gives 30000.
			timeLimit = Integer.parseInt(prop) * 1000;
		}
		// Count how many times the game was opened
		String limitProp = Platform.getProperty(12);
		if(limitProp != null) {
			maxUses = Integer.parseInt(limitProp);
			// A missing or zero limit skips the use counting.
			if(maxUses != 0) {
				byte[] prefData;
				if((prefData = Platform.loadRecord("pc")) != null) {
					// Read uses
					useCount = prefData[0];
				} else {
					// Start a new record
					prefData = new byte[1];
				}
				// Increment use
				++useCount;
				// Save uses
				prefData[0] = (byte)useCount;
				// The count is saved back as a single byte on each construction while a limit is
				// set.
				Platform.saveRecord("pc", prefData, 1);
				// Surpassed limit
				if(useCount > maxUses) {
					menuIndex = 1;
				}
			}
		}
	}

	/**
	 * @return true if the menu handled the event
	 */
	public final boolean handleInput(int event) {
		// Event 2 saves progress and reselects menu 0 or 1 by the use limit, and event 4 selects
		// menu 2. Other events, or having no link, leave the event unhandled.
		if(!hasLink)  return false;
		else if(event == 2) {
			Platform.saveProgress();
			menuIndex = (useCount > maxUses) ? 1 : 0;
		}
		else if(event == 4) {
			quitRequested = false;
			menuIndex = 2;
		} else {
			return false;
		}
		return true;
	}

	public final void run() {
	}

	/**
	 * @return 2 without a link, 4 when the trial menu was closed, otherwise 0
	 */
	public final int updateTrial(int mSystemDiff) {
		if(!hasLink) {
			return 2;
		} else if(trialOver) {
			return 0;
		}

		int resultCode = 0;

		if (menus == null) {
			buildMenus();
		}

		// Open the menu for the current index
		if (currentMenu == null || currentMenu != menus[menuIndex]) {
			currentMenu = menus[menuIndex];
			currentMenu.open();
		}
		// Poll the menu once it is open
		else {
			int[] pollResult;
			if ((pollResult = currentMenu.tick(mSystemDiff)) != null) {
				// Actions 1 and 5 quit and return 4, action 24 opens the link and ends the trial,
				// and action 6 only ends it.
				if (pollResult[1] == 1) {
					quitRequested = true;
					resultCode = 4;
				} else if (pollResult[1] == 24) {
					GameMidlet.requestPlatform(linkUrl);
					trialOver = true;
				} else if (pollResult[1] == 5) {
					quitRequested = true;
					resultCode = 4;
				} else if (pollResult[1] == 6) {
					trialOver = true;
				}
			}
		}
		// After a quit the menus are dropped so the next call rebuilds them from index 0.
		if (resultCode != 0) {
			menuIndex = 0;
			Platform.clearSoftKeys();
			currentMenu = null;
			menus = null;
		}
		// Only the call that sets trialOver reaches this, because later calls return 0 at the top.
		if(trialOver) {
			try {
				GameMidlet.instance.destroyApp(false);
			} catch (Exception e) {
			}
		}
		return resultCode;
	}

	/**
	 * Menu 0 shows the uses message, menu 1 the status with an optional link action, and menu 2
	 * the link text.
	 */
	public final void buildMenus() {
		String message;
		String status;

		// Uses left count
		message = Platform.getText(147);
		if (maxUses > 0) {
			message += "\\n" + Platform.formatText(Platform.getText(148),
				new String[]{"" + (maxUses - useCount + 1)});
			if (useCount > maxUses) {
				status = Platform.getText(149);
			} else {
				status = Platform.getText(150);
			}
		} else {
			status = Platform.getText(150);
		}

		String statusText;
		String linkText;
		if (unlinked) {
			Platform.addCommand(24, 151, null, 0);
			statusText = status + "\\n" + Platform.getText(152);
			linkText = Platform.getText(153);
		} else {
			linkText = Platform.getText(154);
			statusText = status + "\\n" + linkText;
		}

		// Build menu
		this.menus = new Form[3];

		String title = Platform.getText(155);
		menus[0] = new Form();
		menus[0].configure(1, 2, 0);
		menus[0].setTitle(title, null, 1);
		menus[0].addItem(1, 1, message, null, 0);
		menus[0].actions[0] = 1;
		menus[0].measure(Platform.getWidth(), Platform.getHeight(), false);

		menus[1] = new Form();
		menus[1].configure(1, 2, 0);
		menus[1].setTitle(title, null, 1);
		menus[1].addItem(1, 1, statusText, null, 0);
		// The link action 24 is offered only when unlinked is true.
		if (unlinked) {
			menus[1].actions[0] = 24;
		}
		menus[1].actions[1] = 6;
		menus[1].measure(Platform.getWidth(), Platform.getHeight(), false);

		menus[2] = new Form();
		menus[2].configure(1, 2, 0);
		menus[2].setTitle(title, null, 1);
		menus[2].addItem(1, 1, linkText, null, 0);
		if (unlinked) {
			menus[2].actions[0] = 24;
		}
		// Past the limit the second action ends the trial; otherwise it quits.
		if (useCount > maxUses) {
			menus[2].actions[1] = 6;
		} else {
			menus[2].actions[1] = 5;
		}

		menus[2].measure(Platform.getWidth(), Platform.getHeight(), false);
	}

	public final String getLinkUrl() {
		// Returns text 45, not linkUrl, whenever a link exists.
		return !hasLink ? null : Platform.getText(45);
	}

	public final int getMenuCode() {
		return hasLink ? 4 : 2;
	}
}
