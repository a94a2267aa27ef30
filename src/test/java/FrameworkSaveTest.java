import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

// The full game (a JAD without the trial, with property 23), record stores in files: settings and progress survive a restart
public class FrameworkSaveTest
{
	@Test
	public void settingsAndProgressSurviveARestartAndTheCheatStopsSaving() throws Exception
	{
		File home = Files.createTempDirectory("home").toFile();
		// Set before the boot so record stores in "file" mode go to a fresh temp directory and
		// each run starts with no saved data.
		System.setProperty("user.home", home.getPath());
		File jad = new File(home, "full.jad");
		FileWriter out = new FileWriter(jad);
		for (String line : Files.readAllLines(new File("src/main/jad/Program.jad").toPath()))
		{
			// Dropping every "Trial-" line turns the shipped JAD into the full game; the appended
			// line enables the language item checked below.
			out.write(line.startsWith("Trial-") ? "" : line + "\n");
		}
		out.write("Language-Item: 1\n");
		out.close();

		DCSuper game = FrameworkHost.boot(jad.getPath(), "file");
		// no trial notice; the menu has no Buy item (0) and has the language item (11)
		assertTrue(FrameworkHost.waitFor(0, 30000));
		// A row height of 0 means the item is hidden from the menu.
		assertEquals(0, rowHeight(game.form, 0));
		assertTrue(rowHeight(game.form, 11) > 0);
		// Options: sound and hints off; leaving saves "settings"
		select(game, 7);
		assertTrue(FrameworkHost.waitFor(4, 5000));
		FrameworkHost.press('6');
		FrameworkHost.press('8');
		FrameworkHost.press('6');
		// Reset progress turns the hints back on, and the Options screen shows it
		FrameworkHost.press('8');
		FrameworkHost.press('5');
		assertTrue(FrameworkHost.waitFor(4, 5000));
		// Slot 3 (hints) is back to 1 after the reset, while sound in slot 0 keeps its 0.
		assertEquals(1, game.form.optionValues[3]);
		assertEquals(0, game.form.optionValues[0]);
		// Hints off again before leaving, so the restart below finds them saved as off.
		FrameworkHost.press('8');
		FrameworkHost.press('6');
		FrameworkHost.press(-7);
		assertTrue(FrameworkHost.waitFor(0, 5000));

		// win level 1: the score screen's Continue goes through 40 to the level select, level 2 preselected
		select(game, 2);
		assertTrue(FrameworkHost.waitFor(17, 5000));
		FrameworkHost.press('5');
		assertTrue(FrameworkHost.waitFor(27, 20000));
		GameEngine engine = FrameworkHost.engine(game);
		assertTrue(FrameworkHost.waitState(engine, 3, 20000));
		Actor exit = engine.currentPanel.findSprite(1002);
		// Moving the player onto the exit sprite (1002) wins the level without playing it.
		engine.currentPanel.getPlayer().setPosition(exit.posX, exit.posY);
		assertTrue(FrameworkHost.waitState(engine, 5, 10000));
		FrameworkHost.press(-6);
		assertTrue(FrameworkHost.waitFor(17, 10000));
		// Index 1 is level 2, picked by selectNextStage().
		assertEquals(1, game.form.selected);

		// Exit ends the MIDlet through the destroyed path
		FrameworkHost.press(-7);
		assertTrue(FrameworkHost.waitFor(0, 5000));
		select(game, 14);
		Thread.sleep(500);
		assertTrue(game.destroyed);

		// a new start (fresh statics) reads "settings" and "gamedata"
		PlayerState.clear();
		MessageOverlay.setEnabled(true);
		game = FrameworkHost.boot(jad.getPath(), "file");
		assertTrue(FrameworkHost.waitFor(0, 30000));
		assertFalse(GameCamera.soundEnabled);
		assertEquals(0, Platform.getSoundLevel());
		assertFalse(MessageOverlay.isEnabled());
		select(game, 2);
		assertTrue(FrameworkHost.waitFor(17, 5000));
		assertEquals(1, game.form.selected);
		// 0 is unlocked, 1 locked: level 2 is open after the win, level 3 is not.
		assertEquals(0, game.form.lockedItems[1]);
		assertEquals(1, game.form.lockedItems[2]);

		// the cheat on the main menu: text 20 for two seconds; then '1' on the level select unlocks every level
		FrameworkHost.press(-7);
		assertTrue(FrameworkHost.waitFor(0, 5000));
		for (char c : "7863224328".toCharArray())
		{
			FrameworkHost.press(c);
		}
		assertNotNull(cheatPopup(game));
		// Two seconds is how long the popup stays up.
		Thread.sleep(2000);
		assertNull(cheatPopup(game));
		select(game, 2);
		assertTrue(FrameworkHost.waitFor(17, 5000));
		FrameworkHost.press('1');
		FrameworkHost.press(-7);
		assertTrue(FrameworkHost.waitFor(0, 5000));
		select(game, 2);
		assertTrue(FrameworkHost.waitFor(17, 5000));
		assertEquals(0, game.form.lockedItems[9]);
		// ... and nothing is saved after it: starting level 1 leaves "gamedata" as it was
		byte[] saved = Platform.loadRecord("gamedata");
		FrameworkHost.press('2');
		FrameworkHost.press('5');
		assertTrue(FrameworkHost.waitFor(27, 20000));
		assertArrayEquals(saved, Platform.loadRecord("gamedata"));
	}

	// moves the menu's selection to `slot` and chooses it
	private static void select(DCSuper game, int slot) throws Exception
	{
		// At most 20 presses; if the slot is never reached, whatever row is selected gets chosen.
		for (int i = 0; i < 20 && game.form.selected != slot; i++)
		{
			FrameworkHost.press('8');
		}
		FrameworkHost.press('5');
	}

	private static Object cheatPopup(DCSuper game) throws Exception
	{
		java.lang.reflect.Field f = GameController.class.getDeclaredField("messageForm");
		f.setAccessible(true);
		return f.get(game.gc);
	}

	private static int rowHeight(Form f, int slot)
	{
		// itemBounds holds 4 ints per slot; the fourth is the row height.
		return f.itemBounds[(slot << 2) + 3];
	}
}
