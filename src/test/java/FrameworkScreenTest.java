import static org.junit.Assert.*;

import org.junit.Test;

public class FrameworkScreenTest
{
	@Test
	public void screensLoadFilterTheirItemsAndFollowTheReturnCodes() throws Exception
	{
		DCSuper game = FrameworkHost.bootToMenu();
		// in the trial the menu has Buy (0) and the new More games item (1), not the plain one (8)
		assertTrue(rowHeight(game.form, 0) > 0 && rowHeight(game.form, 1) > 0);
		assertEquals(0, rowHeight(game.form, 8));
		FrameworkHost.press('8');
		FrameworkHost.press('5');
		// screen 23 ran its 100 load steps: step 1 built one page per JAD link
		assertTrue(FrameworkHost.waitFor(23, 5000));
		assertEquals(3, MenuBuilder.pages.length);
		// Back: handleKey returns -3, the back edge leads to the menu with the plain More games item selected
		FrameworkHost.press(-7);
		assertTrue(FrameworkHost.waitFor(0, 5000));
		assertEquals(8, game.form.selected);
		assertEquals(0, rowHeight(game.form, 1));

		// Play, level 1: the level's 30 load steps; an interruption returns 37, which is the pause menu 10
		FrameworkHost.press('2');
		FrameworkHost.press('2');
		FrameworkHost.press('5');
		assertTrue(FrameworkHost.waitFor(17, 5000));
		FrameworkHost.press('5');
		assertTrue(FrameworkHost.waitFor(27, 20000));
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
				throw new RuntimeException(e);
			}
		});
		assertTrue(FrameworkHost.waitFor(10, 5000));
		// Resume goes back to the same level
		FrameworkHost.press('5');
		assertTrue(FrameworkHost.waitFor(27, 5000));
	}

	private static int rowHeight(Form f, int slot)
	{
		return f.itemBounds[(slot << 2) + 3];
	}
}
