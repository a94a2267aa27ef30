/*
 * Tests Form through its static and public members, with a ShadowFont set in wrapFont before each
 * test. The first test checks where wrapText breaks a string; the second builds a four-row form by
 * hand and drives it with handleKey, reading what tick returns after each key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class FrameworkFormTest
{
	@Test
	public void wrapTextBreaksAtTheTwoCharacterLineBreakAndAtTheWidth() throws Exception
	{
		FrameworkHost.boot();
		Form.wrapFont = new ShadowFont(Font.getDefaultFont(), 0xFFFFFF, -1);
		// The Java literal "\\n" is a backslash and an n, two characters, and wrapText breaks
		// there. A width of 1000 fits "3 left" on one line, but the width of "3 l" forces a second
		// break at the space.
		assertArrayEquals(new String[] { "Trial", "3 left" }, Form.wrapText("Trial\\n3 left", 1000, 0, 0));
		assertArrayEquals(new String[] { "Trial", "3", "left" }, Form.wrapText("Trial\\n3 left", Form.wrapFont.stringWidth("3 l"), 0, 0));
	}

	@Test
	public void keysMoveOverChoosableRowsAndChoosingGivesTheCommand() throws Exception
	{
		FrameworkHost.boot();
		Form.wrapFont = new ShadowFont(Font.getDefaultFont(), 0xFFFFFF, -1);
		Form f = new Form();
		f.configure(1, 4, 0);
		f.addItem(0, 0, "Play", null, 1);
		f.addItem(1, 1, "a text line", null, 0);
		f.addItem(2, 0, "Locked", null, 1);
		// Row 2 is locked, so choosing it with '5' below gives no command from tick.
		f.lockedItems[2] = 1;
		f.addItem(3, 5, "Sound", null, 1);
		f.optionValues = new int[4];
		f.optionCounts = new int[] { 0, 0, 0, 2 };
		f.optionTexts = new String[][] { null, null, null, { "Off", "On" } };
		f.actions[0] = 1;
		f.actions[1] = 5;
		f.setArea(0, 0, 176, 220);

		// The '8' moves down from row 0 past the text row 1, so the selection lands on row 2 even
		// though it is locked.
		f.handleKey('8', 0);
		assertEquals(2, f.selected);
		f.handleKey('5', 0);
		assertNull(f.tick(40));
		f.handleKey('8', 0);
		f.handleKey('6', 0);
		// The '6' on the option row 3 steps its value from 0 to 1 of its two texts, and tick
		// reports slot 3 with that value.
		assertArrayEquals(new int[] { 3, 1 }, f.tick(40));
		assertEquals(1, f.optionValues[3]);
		f.handleKey('8', 0);
		f.handleKey(1, 3);
		assertArrayEquals(new int[] { 0, 1 }, f.tick(40));
		f.handleKey(5, 3);
		assertArrayEquals(new int[] { -1, 5 }, f.tick(40));
	}
}
