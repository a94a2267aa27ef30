import javax.microedition.lcdui.Graphics;

// HUD clock: the time played in the level (GameEngine.playTime) as m:ss in the top right corner,
// hidden while a stage loads.
public final class Timer
{
	private static ShadowFont font;
	private static boolean    shown;
	/**
	 * -1 never equals a real second count, so the first tick() after restart() always rebuilds the
	 * text.
	 */
	private static int        lastSeconds = -1;
	private static String     text = "0:00";

	public static void setFont(ShadowFont _font)
	{
		font = _font;
	}

	/** A stage starts loading: hide and clear the clock. */
	public static void restart()
	{
		shown       = false;
		lastSeconds = -1;
		tick();
	}

	/** The stage is loaded: show the clock. */
	public static void begin()
	{
		shown = true;
		tick();
	}

	/** Refreshes the text when the shown second changes. */
	public static void tick()
	{
		// Negative play time shows as 0:00.
		int _seconds = Math.max(0, GameEngine.playTime) / 1000;

		if (_seconds != lastSeconds)
		{
			lastSeconds = _seconds;
			// Seconds are zero-padded to two digits: 125 s gives "2:05", 600 s gives "10:00".
			text = (_seconds / 60) + (_seconds % 60 < 10 ? ":0" : ":") + (_seconds % 60);
		}
	}

	public static void paint(Graphics _g)
	{
		if (!shown)
		{
			return;
		}
		// Right-aligned 5 px in from the top right corner.
		font.drawText(_g, text, Platform.getWidth() - 5, 5, Graphics.TOP | Graphics.RIGHT);
	}
}
