import org.microemu.MIDletBridge;

// Starts the game in MicroEmulator's Headless host (system class loader, the shipped JAD's properties) and drives it.
public final class FrameworkHost
{
	static DCSuper boot() throws Exception
	{
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "DCSuper", "--propertiesjad", "src/main/jad/Program.jad" });
		return (DCSuper) GameMidlet.instance;
	}

	// waits until the game shows `screen` with its loading done
	static boolean waitFor(int screen, long ms) throws Exception
	{
		DCSuper game = (DCSuper) GameMidlet.instance;
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			if (game.screen == screen && !game.loading())
			{
				Thread.sleep(100);
				return true;
			}
		}
		return false;
	}

	static void press(int key) throws Exception
	{
		MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyPressed(key);
		MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyReleased(key);
		Thread.sleep(150);
	}

	// from the trial notice at the start to the main menu
	static DCSuper bootToMenu() throws Exception
	{
		DCSuper game = boot();
		if (!waitFor(24, 30000))
		{
			throw new AssertionError("no trial notice");
		}
		press(-6);
		waitFor(0, 5000);
		return game;
	}
}
