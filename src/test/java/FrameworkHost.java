import org.microemu.MIDletBridge;

// Starts the game in MicroEmulator's Headless host (system class loader, the shipped JAD's properties) and drives it.
public final class FrameworkHost
{
	// the URLs the game asked the platform to open (MicroEmulator reports each one as a message)
	static final java.util.Vector urls = new java.util.Vector();

	static
	{
		// Registered once per JVM, before any boot, so no reported URL is missed; only the text
		// after "URL: " is kept.
		org.microemu.app.ui.Message.addListener((level, title, text, t) -> {
			if (text != null && text.indexOf("URL: ") >= 0)
			{
				urls.addElement(text.substring(text.indexOf("URL: ") + 5));
			}
		});
	}

	static DCSuper boot() throws Exception
	{
		return boot("src/main/jad/Program.jad", "memory");
	}

	// rms "file" keeps the record stores in user.home/.microemulator from one start to the next
	static DCSuper boot(String jad, String rms) throws Exception
	{
		// --usesystemclassloader loads the game in the test's own class loader, so the tests see
		// and set the same statics as the game.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "DCSuper", "--propertiesjad", jad });
		// Assumes the JAD's MIDlet class is DCSuper.
		return (DCSuper) GameMidlet.instance;
	}

	// waits until the game shows `screen` with its loading done
	static boolean waitFor(int screen, long ms) throws Exception
	{
		DCSuper game = (DCSuper) GameMidlet.instance;
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			// Matching the screen is not enough while its load steps still run; the extra 100 ms
			// lets a frame draw before keys are sent.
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
		// Press and release together, then 150 ms for the game loop to take the key before the
		// next one.
		MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyPressed(key);
		MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyReleased(key);
		Thread.sleep(150);
	}

	// from the trial notice at the start to the main menu
	static DCSuper bootToMenu() throws Exception
	{
		DCSuper game = boot();
		// The shipped JAD has the trial, so the notice (24) always comes first; booting can take
		// up to 30 s.
		if (!waitFor(24, 30000))
		{
			throw new AssertionError("no trial notice");
		}
		press(-6);
		waitFor(0, 5000);
		return game;
	}

	// the URL of the next platform request, once MicroEmulator has reported it
	static String takeUrl() throws Exception
	{
		// Polls for up to 50 × 20 ms = 1 s; null if nothing arrived.
		for (int i = 0; i < 50 && urls.isEmpty(); i++)
		{
			Thread.sleep(20);
		}
		String url = urls.isEmpty() ? null : (String) urls.firstElement();
		// Removes only the returned URL; later ones stay queued for the next call.
		urls.removeElement(url);
		return url;
	}

	static GameEngine engine(DCSuper game) throws Exception
	{
		// Read by reflection, so the field name must match GameController's.
		java.lang.reflect.Field f = GameController.class.getDeclaredField("stateMachine");
		f.setAccessible(true);
		return (GameEngine) f.get(game.gc);
	}

	// waits until the level stays in `state` for a second (3: played, its intro script done; 5: score screen)
	static boolean waitState(GameEngine engine, int state, long ms) throws Exception
	{
		long since = -1;
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			// A pending nextState counts as not settled; the state must hold without a break for
			// more than 1 s.
			if (engine.state != state || engine.nextState != -1)
			{
				since = -1;
			}
			else if (since < 0)
			{
				since = System.currentTimeMillis();
			}
			else if (System.currentTimeMillis() - since > 1000)
			{
				return true;
			}
		}
		return false;
	}
}
