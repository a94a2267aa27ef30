import javax.microedition.lcdui.Graphics;

// SubScreen (screens 32-35): a black interlude that takes its next edge (-2) once its load steps ran and a key was pressed
public final class SubScreen
{
	private static int loaded;
	private static boolean pressed;

	public static void init()
	{
		loaded = 0;
		pressed = false;
	}

	public static void handleEvent(int step)
	{
		// Stores step + 1, so even step 0 counts as a load step having run.
		loaded = step + 1;
	}

	public static int update(int dt)
	{
		// -2 needs both a press and at least one load step; until then the screen stays with -1.
		return pressed && loaded > 0 ? -2 : -1;
	}

	public static void handleKey(int code, int type, int k)
	{
		// Only events of type 0 set pressed; other types are ignored.
		if (type == 0)
		{
			pressed = true;
		}
	}

	public static void paint(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, Platform.getWidth(), Platform.getHeight());
	}
}
