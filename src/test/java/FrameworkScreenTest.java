import static org.junit.Assert.*;

import org.junit.Test;

public class FrameworkScreenTest
{
	@Test
	public void screensLoadFilterTheirItemsAndFollowTheReturnCodes() throws Exception
	{
		DCSuper game = FrameworkHost.bootToMenu();
		// in the trial the menu has Buy (0) and the new More games item (1), not the plain one (8);
		// without JAD property 23 no language item (11)
		assertTrue(rowHeight(game.form, 0) > 0 && rowHeight(game.form, 1) > 0);
		assertEquals(0, rowHeight(game.form, 8));
		assertEquals(0, rowHeight(game.form, 11));
		FrameworkHost.press('8');
		FrameworkHost.press('5');
		// screen 23 ran its 100 load steps: step 1 built one page per JAD link
		assertTrue(FrameworkHost.waitFor(23, 5000));
		// One page per link in the JAD, so this count follows the shipped JAD.
		assertEquals(3, MenuBuilder.pages.length);
		// '6' flips to the third link, "nolink": Open shows text 146, OK goes back to that page
		FrameworkHost.press('6');
		FrameworkHost.press('6');
		// -6 is the Open soft key.
		FrameworkHost.press(-6);
		assertSame(MenuBuilder.noLinkPage, MenuBuilder.activePage);
		FrameworkHost.press(-6);
		assertSame(MenuBuilder.pages[2], MenuBuilder.activePage);
		// '6' wraps to the first page; Open asks the platform for the link with its added parameters,
		// then updateScreen returns -3: the menu with the plain More games item selected
		FrameworkHost.press('6');
		FrameworkHost.press(-6);
		assertTrue(FrameworkHost.waitFor(0, 5000));
		// Compared in full, so the appended parameters are checked too.
		assertEquals("http://example.com/games/space-racer?src=menu&aid=YOUR_APP_ID&clk=0&car=demo&lng=en", FrameworkHost.takeUrl());
		assertEquals(8, game.form.selected);
		// Once it has been used, the new More games row is hidden.
		assertEquals(0, rowHeight(game.form, 1));

		// Play: level 1 is preselected, level 2 is locked (text 50) and cannot be started
		FrameworkHost.press('2');
		FrameworkHost.press('2');
		FrameworkHost.press('5');
		assertTrue(FrameworkHost.waitFor(17, 5000));
		assertEquals(0, game.form.selected);
		assertEquals(1, game.form.lockedItems[1]);
		FrameworkHost.press('8');
		FrameworkHost.press('5');
		// Time for any screen change to show; the level select must still be up.
		Thread.sleep(300);
		assertEquals(17, game.screen);
		FrameworkHost.press('2');
		FrameworkHost.press('5');
		// level 1's 30 load steps, then its intro script
		assertTrue(FrameworkHost.waitFor(27, 20000));
		GameEngine engine = FrameworkHost.engine(game);
		assertTrue(FrameworkHost.waitState(engine, 3, 20000));
		GameWorld level = engine.currentPanel;

		// the pause soft key (command 9) opens the pause menu 10; Resume goes on in the same level
		FrameworkHost.press(-6);
		assertTrue(FrameworkHost.waitFor(10, 5000));
		// Play time must survive the pause, not restart from 0.
		int played = GameEngine.playTime;
		FrameworkHost.press('5');
		assertTrue(FrameworkHost.waitFor(27, 5000));
		assertTrue(FrameworkHost.waitState(engine, 3, 2000));
		assertSame(level, engine.currentPanel);
		assertTrue(GameEngine.playTime >= played);

		// an interruption returns 37, which is the pause menu 10 too
		final org.microemu.MIDletAccess access = org.microemu.MIDletBridge.getMIDletAccess(game);
		// the host calls pauseApp / startApp on its event thread, between frames
		javax.microedition.lcdui.Display.getDisplay(game).callSerially(() -> access.pauseApp());
		Thread.sleep(300);
		javax.microedition.lcdui.Display.getDisplay(game).callSerially(() -> {
			try
			{
				access.startApp();
			}
			catch (Exception e)
			{
				// startApp declares a checked exception, which a Runnable cannot throw.
				throw new RuntimeException(e);
			}
		});
		assertTrue(FrameworkHost.waitFor(10, 5000));
		FrameworkHost.press('5');
		assertTrue(FrameworkHost.waitFor(27, 5000));
		assertSame(level, engine.currentPanel);

		// the trial's time runs out in the level: setState(5) opens Buy / Exit; Buy requests the JAD's link and ends
		TrialController trial = Platform.getTrialController();
		// Puts the limit 300 ticks ahead, so the trial expires within the wait below.
		trial.timeLimit = trial.elapsedTicks + 300;
		assertTrue(FrameworkHost.waitFor(25, 5000));
		// Only the Buy and Exit actions are offered.
		assertArrayEquals(new int[] { 24, 6 }, trial.currentMenu.actions);
		FrameworkHost.press(-6);
		assertEquals("http://example.com/buy?game=program", FrameworkHost.takeUrl());
		// Buy ends the MIDlet once the link is requested.
		assertTrue(game.destroyed);
	}

	private static int rowHeight(Form f, int slot)
	{
		return f.itemBounds[(slot << 2) + 3];
	}
}
