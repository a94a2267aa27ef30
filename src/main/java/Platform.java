/*
 * Sits between the game and the MIDP host, with all state held in static fields. The Screen canvas
 * queues key and pointer callbacks as (code, type, y) triples, and onFrameEnd drains that queue.
 * It dispatches each event to the midlet, which it casts to DCSuper, and turns soft-key presses
 * into the commands registered through addCommand and setSoftKey. Texts, binary resources and
 * images load by id from the JAR, record stores stay open in a cache until saveProgress, and at
 * most one Player plays sound. setMidlet must be called before init, painting, getProperty or
 * onFrameEnd, since each of them dereferences midlet.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Platform: the static layer between the game and the MIDP host (screen, keys, soft keys, texts, resources, records, sound)
public final class Platform
{
	// JAD attribute of each property number that the code reads
	private static final String[] propertyNames = {
		null, null, "Carrier", null, null, "More-Games-Links", null, null, null, null,
		"Trial-Buy-URL", "Trial-Time-Limit", "Trial-Launch-Limit", null, null, null, "Cheat-Enabled", null, null, null,
		null, null, null, "Language-Item"
	};
	// built-in soft-key commands {command, text id, type}: OK, Back, Exit, Pause, Retry, Menu
	private static final int[] builtinCommands = { 1, 1, 0, 5, 2, 1, 6, 3, 1, 9, 4, 0, 23, 5, 0, 42, 6, 1 };
	// raw key codes of the left and right soft keys (MicroEmulator, Sony Ericsson, Nokia)
	private static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static GameMidlet       midlet;
	private static Screen           canvas;
	private static TrialController  trial;
	private static String[]         texts;
	/**
	 * Open record stores by name; each stays open until saveProgress closes it or a null save
	 * deletes it.
	 */
	private static Hashtable        stores = new Hashtable();
	/**
	 * Indexed by command number, so command numbers must stay within 0..63; a larger one throws
	 * ArrayIndexOutOfBoundsException in addCommand.
	 */
	private static int[]            commandTexts = new int[64];
	private static int[]            commandTypes = new int[64];
	/**
	 * Command number shown on the left (0) and right (1) soft key; 0 leaves that key empty.
	 */
	private static int[]            softKeys = new int[2];
	/**
	 * Flat queue of triples, so 96 ints hold 32 events; events that arrive when it is full are
	 * dropped until the next onFrameEnd.
	 */
	private static int[]            events = new int[96];
	private static int              eventCount;
	private static boolean          canvasShown;
	private static int              mode;
	/**
	 * Holds the last non-zero level, so muting never erases it.
	 */
	private static int              soundLevel = 3;
	private static Player           player;
	private static ShadowFont       softKeyFont;

	static
	{
		// Reads the table three ints at a time; the first triple 1, 1, 0 registers command 1 with
		// text 1 and type 0.
		for (int i = 0; i < builtinCommands.length; i += 3)
		{
			addCommand(builtinCommands[i], builtinCommands[i + 1], null, builtinCommands[i + 2]);
		}
	}

	// the full-screen canvas: queues keys and pointer taps, paints the game and the soft keys
	static final class Screen extends Canvas
	{
		Screen()
		{
			// In full-screen mode the game draws its own soft-key bar through paintSoftKeys.
			setFullScreenMode(true);
		}

		protected void paint(Graphics g)
		{
			midlet.render(g);
			paintSoftKeys(g);
		}

		protected void keyPressed(int key)
		{
			// Event types: 0 press, 1 release, 2 repeat, 4 pointer tap; key events leave the third
			// slot 0.
			push(key, 0, 0);
		}

		protected void keyReleased(int key)
		{
			push(key, 1, 0);
		}

		protected void keyRepeated(int key)
		{
			push(key, 2, 0);
		}

		protected void pointerPressed(int x, int y)
		{
			// A tap stores x in the code slot and y in the third slot.
			push(x, 4, y);
		}

		protected void hideNotify()
		{
			midlet.setState(0);
		}

		protected void showNotify()
		{
			midlet.setState(1);
		}
	}

	public static void setMidlet(GameMidlet m)
	{
		midlet = m;
	}

	public static void init()
	{
		canvas = new Screen();
		trial = new TrialController();
		// Covers setCanvasShown(true) having been called before the canvas existed.
		if (canvasShown)
		{
			Display.getDisplay(midlet).setCurrent(canvas);
		}
	}

	public static void setCanvasShown(boolean b)
	{
		canvasShown = b;
		if (b && canvas != null)
		{
			Display.getDisplay(midlet).setCurrent(canvas);
		}
	}

	// 0 paused (nothing is painted), 1 resumed (the canvas is shown again), 2 a frame is done
	public static void setMode(int m)
	{
		mode = m;
		if (m == 1 && canvas != null)
		{
			Display.getDisplay(midlet).setCurrent(canvas);
		}
	}

	public static void sync()
	{
		if (canvas != null && mode != 0)
		{
			// serviceRepaints blocks until paint has run, so each sync renders one whole frame;
			// nothing is painted while paused (mode 0).
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	private static synchronized void push(int code, int type, int y)
	{
		// Checks room for the whole triple so that the queue never holds a partial event.
		if (eventCount + 3 <= events.length)
		{
			events[eventCount++] = code;
			events[eventCount++] = type;
			events[eventCount++] = y;
		}
	}

	// hands the queued events to the screen manager; a soft key press becomes its command (type 3)
	public static void onFrameEnd()
	{
		int[] queue;
		int count;
		// The copy is taken under the lock that push also holds, so callbacks arriving during
		// dispatch go into the emptied queue.
		synchronized (Platform.class)
		{
			queue = new int[eventCount];
			System.arraycopy(events, 0, queue, 0, eventCount);
			count = eventCount;
			eventCount = 0;
		}
		DCSuper host = (DCSuper) midlet;
		for (int i = 0; i < count; i += 3)
		{
			int code = queue[i], type = queue[i + 1];
			int slot = code == SOFT_LEFT ? 0 : code == SOFT_RIGHT ? 1 : -1;
			if (type == 4)
			{
				// A tap in the bottom command bar picks a soft key by half; with width 176, a tap
				// at x 100 inside the bar is slot 1, while a tap above the bar goes to onPointer.
				slot = queue[i + 2] >= getHeight() - getCommandBarHeight() ? code < getWidth() / 2 ? 0 : 1 : -1;
				if (slot < 0)
				{
					host.onPointer(code, queue[i + 2]);
					continue;
				}
			}
			if (slot >= 0)
			{
				// Only a press fires the command; the release or repeat of a soft key, or a press
				// on an empty one, is swallowed.
				if (type != 1 && type != 2 && softKeys[slot] != 0)
				{
					host.handleInput(softKeys[slot], 3);
				}
				continue;
			}
			host.handleInput(code, type);
		}
	}

	public static void suspend()
	{
		stopSound();
	}

	// stopping frees the player, so releasing the media is stopping
	public static void release()
	{
		stopSound();
	}

	public static void close()
	{
		release();
		saveProgress();
	}

	public static TrialController getTrialController()
	{
		if (trial == null)
		{
			trial = new TrialController();
		}
		return trial;
	}

	public static int getWidth()
	{
		// Fallback sizes used before init has created the canvas.
		return canvas != null ? canvas.getWidth() : 176;
	}

	public static int getHeight()
	{
		return canvas != null ? canvas.getHeight() : 220;
	}

	public static int getCommandBarHeight()
	{
		if (softKeyFont == null)
		{
			// Created lazily and shared with paintSoftKeys, which calls this method first and so
			// always finds the font set.
			softKeyFont = new ShadowFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFFFFFF, 0x000000);
		}
		return softKeyFont.lineHeight() + 2;
	}

	// digits, '*' and '#' stay; UP/LEFT/RIGHT/DOWN/FIRE become '2'/'4'/'6'/'8'/'5'
	public static int getKeyCode(int raw)
	{
		// 48..57 are the digits, 42 is '*' and 35 is '#'.
		if (raw >= 48 && raw <= 57 || raw == 42 || raw == 35 || canvas == null)
		{
			return raw;
		}
		int action = 0;
		try
		{
			// A code with no game action may throw; it then counts as no action and the raw code
			// is returned.
			action = canvas.getGameAction(raw);
		}
		catch (Exception e)
		{
		}
		switch (action)
		{
			case Canvas.UP:
				return 50;
			case Canvas.LEFT:
				return 52;
			case Canvas.RIGHT:
				return 54;
			case Canvas.DOWN:
				return 56;
			case Canvas.FIRE:
				return 53;
			default:
				return raw;
		}
	}

	// the type of a command: 0 confirms (OK, Buy, Open, Retry, Pause), 1 leaves (Back, Exit, Menu)
	public static int getCommandType(int command)
	{
		// Gives -1 for 0 or an out-of-range number, and 0 for a command that was never registered.
		return command > 0 && command < commandTypes.length ? commandTypes[command] : -1;
	}

	public static void addCommand(int command, int textId, Image icon, int type)
	{
		commandTexts[command] = textId;
		commandTypes[command] = type;
	}

	public static void clearSoftKeys()
	{
		softKeys[0] = 0;
		softKeys[1] = 0;
	}

	// shows the command on the soft key `slot` (0 left, 1 right), or on the other one when that is taken
	public static void setSoftKey(int command, int slot)
	{
		// If the slot holds a different command, the other slot is used and its command is
		// overwritten.
		if (softKeys[slot] != 0 && softKeys[slot] != command)
		{
			slot = 1 - slot;
		}
		softKeys[slot] = command;
	}

	private static void paintSoftKeys(Graphics g)
	{
		int h = getCommandBarHeight();
		for (int slot = 0; slot < 2; slot++)
		{
			String label = softKeys[slot] != 0 ? getText(commandTexts[softKeys[slot]]) : null;
			if (label != null)
			{
				softKeyFont.drawText(g, label, slot == 0 ? 2 : getWidth() - 2, getHeight() - h + 1, slot == 0 ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	// texts.txt: one `<id>=<text>` per line, UTF-8
	public static String getText(int id)
	{
		if (texts == null)
		{
			Vector lines = new Vector();
			try
			{
				// The whole file is decoded first and then split on '\n'; the trim removes any
				// '\r' as well.
				String all = new String(read(Platform.class.getResourceAsStream("/texts.txt")), "UTF-8");
				int max = 0;
				for (int start = 0, end; start < all.length(); start = end + 1)
				{
					if ((end = all.indexOf('\n', start)) < 0)
					{
						end = all.length();
					}
					String line = all.substring(start, end).trim();
					int eq = line.indexOf('=');
					// Lines without '=' or with an empty key are skipped; a key that is not a
					// number makes Integer.valueOf throw, and the catch below then leaves every
					// text null.
					if (eq > 0)
					{
						Integer key = Integer.valueOf(line.substring(0, eq).trim());
						lines.addElement(key);
						lines.addElement(line.substring(eq + 1));
						max = Math.max(max, key.intValue());
					}
				}
				// Sized by the largest id, so ids that never appear stay null; for a repeated id
				// the later line wins.
				texts = new String[max + 1];
				for (int i = 0; i < lines.size(); i += 2)
				{
					texts[((Integer) lines.elementAt(i)).intValue()] = (String) lines.elementAt(i + 1);
				}
			}
			catch (Exception e)
			{
				// An empty table is kept so the file is not read again on every call.
				texts = new String[0];
			}
		}
		return id >= 0 && id < texts.length ? texts[id] : null;
	}

	// replaces %0, %1 ... by the arguments
	public static String formatText(String text, String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			int at;
			// Each placeholder is cut out as two characters, so only single-digit indices are
			// matched whole.
			while ((at = text.indexOf("%" + i)) >= 0)
			{
				text = text.substring(0, at) + args[i] + text.substring(at + 2);
			}
		}
		return text;
	}

	public static String getLanguage()
	{
		// Text 144 names the language.
		return getText(144);
	}

	public static String getProperty(int id)
	{
		if (midlet == null || id < 0 || id >= propertyNames.length || propertyNames[id] == null)
		{
			return null;
		}
		return midlet.getAppProperty(propertyNames[id]);
	}

	// n line breaks that end a text block
	public static String getLineBreaks(int n)
	{
		String s = "";
		while (n-- > 0)
		{
			// Appends the two characters backslash and 'n', not a newline character.
			s += "\\n";
		}
		return s;
	}

	private static byte[] read(InputStream in) throws java.io.IOException
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Stops at end of stream, where read returns -1.
		for (int n; (n = in.read(buf)) > 0;)
		{
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// resource id = pack << 16 | entry, stored as /r/<id>.bin
	public static byte[] loadResource(int id)
	{
		try
		{
			// A missing resource yields a null stream; read then throws NullPointerException,
			// which the catch turns into null.
			return read(Platform.class.getResourceAsStream("/r/" + id + ".bin"));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static Image getImage(int id)
	{
		try
		{
			InputStream in = Platform.class.getResourceAsStream("/r/" + id + ".png");
			try
			{
				return Image.createImage(in);
			}
			finally
			{
				// Closes the stream whether or not decoding succeeded.
				in.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static RecordStore openStore(String name, boolean create) throws Exception
	{
		RecordStore rs = (RecordStore) stores.get(name);
		if (rs == null)
		{
			rs = RecordStore.openRecordStore(name, create);
			stores.put(name, rs);
		}
		return rs;
	}

	private static int firstRecord(RecordStore rs) throws Exception
	{
		// No filter or comparator is given; the code writes a single record per store, so the
		// first one found is that record.
		RecordEnumeration e = rs.enumerateRecords(null, null, false);
		int id = e.hasNextElement() ? e.nextRecordId() : -1;
		e.destroy();
		return id;
	}

	// the store's one record, or null
	public static byte[] loadRecord(String name)
	{
		try
		{
			RecordStore rs = openStore(name, false);
			int id = firstRecord(rs);
			return id < 0 ? null : rs.getRecord(id);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// writes the store's one record; null deletes the store
	public static void saveRecord(String name, byte[] data, int flag)
	{
		try
		{
			if (data == null)
			{
				// The cached store is closed before deletion, since RMS cannot delete a store
				// while it is open.
				RecordStore rs = (RecordStore) stores.remove(name);
				if (rs != null)
				{
					rs.closeRecordStore();
				}
				// Throws when the store does not exist; the empty catch ignores that.
				RecordStore.deleteRecordStore(name);
				return;
			}
			RecordStore rs = openStore(name, true);
			int id = firstRecord(rs);
			// The first save adds the record, and later saves overwrite it in place.
			if (id < 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(id, data, 0, data.length);
			}
		}
		catch (Exception e)
		{
		}
	}

	// closes the open record stores, which commits what was written
	public static void saveProgress()
	{
		for (Enumeration e = stores.elements(); e.hasMoreElements();)
		{
			try
			{
				((RecordStore) e.nextElement()).closeRecordStore();
			}
			catch (Exception ex)
			{
			}
		}
		// Clearing the cache makes the next access reopen each store.
		stores.clear();
	}

	// plays /r/<id>.mid, looping `loops` times (-1 for ever); silent at sound level 0 or without audio
	public static void playSound(int id, int loops)
	{
		// Only one player exists, so starting a sound ends the one already playing.
		stopSound();
		if (getSoundLevel() == 0)
		{
			return;
		}
		try
		{
			InputStream in = Platform.class.getResourceAsStream("/r/" + id + ".mid");
			if (in != null)
			{
				player = Manager.createPlayer(in, "audio/midi");
				player.setLoopCount(loops);
				player.start();
			}
		}
		catch (Throwable t)
		{
			// Any failure, including a host without MIDI support, leaves no player behind.
			player = null;
		}
	}

	public static void stopSound()
	{
		if (player != null)
		{
			try
			{
				player.close();
			}
			catch (Throwable t)
			{
			}
			player = null;
		}
	}

	// the sound level follows GameCamera.soundEnabled, which the settings record keeps
	public static int getSoundLevel()
	{
		// Muting through GameCamera.soundEnabled reports 0 without losing soundLevel.
		return GameCamera.soundEnabled ? soundLevel : 0;
	}

	public static void setSoundLevel(int level)
	{
		// A level of 0 only mutes; the stored level stays for when sound is enabled again.
		if (level != 0)
		{
			soundLevel = level;
		}
		GameCamera.soundEnabled = level != 0;
		if (level == 0)
		{
			stopSound();
		}
	}
}
