import static org.junit.Assert.*;

import org.junit.Test;

public class FrameworkStartTest
{
	@Test
	public void startPlaysTheIntroLoadsAndReachesTheMainMenu() throws Exception
	{
		DCSuper game = FrameworkHost.boot();
		assertTrue(FrameworkHost.waitFor(19, 10000));
		assertTrue(FrameworkHost.waitFor(20, 15000));
		// the boot groups ran: the shipped JAD's trial sets flag 42, so the trial notice comes first; OK leads on
		assertTrue(FrameworkHost.waitFor(24, 15000));
		FrameworkHost.press(-6);
		assertTrue(FrameworkHost.waitFor(0, 5000));
		Form menu = game.form;
		assertEquals(0, menu.selected);
		FrameworkHost.press('8');
		assertEquals(1, menu.selected);
		FrameworkHost.press('8');
		assertEquals(2, menu.selected);
		FrameworkHost.press('2');
		assertEquals(1, menu.selected);
	}
}
