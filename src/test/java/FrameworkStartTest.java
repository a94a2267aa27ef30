import static org.junit.Assert.*;

import org.junit.Test;

public class FrameworkStartTest
{
	@Test
	public void startPlaysTheIntroLoadsAndReachesTheMainMenu() throws Exception
	{
		DCSuper game = FrameworkHost.boot();
		// The start screens 19 and 20 must come before the notice.
		assertTrue(FrameworkHost.waitFor(19, 10000));
		assertTrue(FrameworkHost.waitFor(20, 15000));
		// the boot groups ran: the shipped JAD's trial sets flag 42, so the trial notice comes first; OK leads on
		assertTrue(FrameworkHost.waitFor(24, 15000));
		// the first of the JAD's 10 launches: 10 are left, this one included
		assertEquals(1, Platform.loadRecord("pc")[0]);
		assertEquals("Launches left, this one included: 10", notice(Platform.getTrialController()));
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

		// each start (Platform.init makes the TrialController) counts one more launch in "pc"
		TrialController trial = null;
		// Each constructor counts one more launch, so starts 2..10 leave one launch, the current
		// one.
		for (int start = 2; start <= 10; start++)
		{
			trial = new TrialController();
		}
		// updateTrial builds the notice text checked next.
		trial.updateTrial(0);
		assertEquals("Launches left, this one included: 1", notice(trial));
		// past the limit the notice offers only Buy and Exit
		trial = new TrialController();
		trial.updateTrial(0);
		assertEquals(11, Platform.loadRecord("pc")[0]);
		assertArrayEquals(new int[] { 24, 6 }, trial.currentMenu.actions);
	}

	// the notice after its first line, its wrapped lines joined
	private static String notice(TrialController trial)
	{
		String[] lines = trial.currentMenu.wrappedLines[1];
		String text = lines[1];
		for (int i = 2; i < lines.length; i++)
		{
			text += " " + lines[i];
		}
		return text;
	}
}
