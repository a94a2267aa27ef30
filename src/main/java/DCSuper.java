import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// DCSuper: the MIDlet; its screen manager walks the screen table and drives GameController's hooks
public final class DCSuper extends GameMidlet
{
	// screens: {id, form (-1 none, else Form type), title text, left soft key, right soft key, next (-2), back (-3 and right soft key),
	//           ms before the next edge is taken (-1 never), resource group released on leaving (-1 none), groups loaded on leaving...}
	static final int[][] screens = {
		{ 19, -1, -2, 0, 0, 20, 20, -1, -1 },          // intro animation 1
		{ 20, -1, -2, 0, 0, 100, 100, -1, 4, 2, 3, 0 }, // intro animation 2, then the HUD sheet, the trial and the intro flag
		{ 0, 0, 31, 1, 0, -1, -1, -1, -1 },             // main menu
		{ 17, 0, 24, 1, 5, -1, 0, -1, -1 },             // level select
		{ 4, 0, 25, 1, 5, -1, 0, -1, -1 },              // options
		{ 7, 0, 26, 0, 5, -1, 0, -1, -1 },              // help
		{ 8, 0, 28, 0, 5, -1, 0, -1, -1 },              // about
		{ 10, 4, 30, 1, 0, -1, -1, -1, -1 },            // pause menu
		{ 27, -1, -2, 0, 0, -1, -1, -1, -1 },           // level
		{ 40, -1, -2, 0, 0, 101, 101, 0, -1 },          // level won, the score screen ended
		{ 39, -1, -2, 0, 0, 0, 0, 600, -1 },            // level lost, the score screen ended
		{ 24, -1, -2, 0, 0, 0, 0, -1, -1 },             // trial notice at the start
		{ 25, -1, -2, 0, 0, 0, 0, -1, -1 },             // trial time used up: Buy / Exit
		{ 26, -1, -2, 0, 0, 0, 0, -1, -1 },             // buy the full game
		{ 23, -1, -2, 0, 0, 0, 0, -1, -1 },             // more games links
	};
	// items: {screen, slot, text, style (0 row, 1 text, 5 option Off/On), command (0 none), next screen (-1 stay)}
	static final int[][] items = {
		{ 0, 0, 45, 0, 0, 26 }, { 0, 1, 12, 0, 2, 23 }, { 0, 2, 7, 0, 0, 17 }, { 0, 7, 8, 0, 0, 4 },
		{ 0, 8, 11, 0, 0, 23 }, { 0, 10, 9, 0, 0, 7 }, { 0, 11, 42, 0, 0, -1 }, { 0, 12, 10, 0, 0, 8 }, { 0, 14, 3, 0, 6, -1 },
		{ 17, 0, 95, 0, 7, 27 }, { 17, 1, 96, 0, 8, 27 }, { 17, 2, 97, 0, 9, 27 }, { 17, 3, 98, 0, 10, 27 },
		{ 17, 4, 99, 0, 11, 27 }, { 17, 5, 100, 0, 12, 27 }, { 17, 6, 101, 0, 13, 27 }, { 17, 7, 102, 0, 14, 27 },
		{ 17, 8, 103, 0, 15, 27 }, { 17, 9, 104, 0, 16, 27 },
		{ 4, 0, 16, 5, 52, -1 }, { 4, 3, 17, 5, 43, -1 }, { 4, 6, 18, 0, 44, 4 },
		{ 7, 0, 27, 1, 0, -1 },
		{ 8, 0, 29, 1, 0, -1 },
		{ 10, 0, 14, 0, 41, 27 }, { 10, 1, 16, 5, 42, -1 }, { 10, 5, 15, 0, 48, 27 }, { 10, 6, 17, 5, 46, -1 }, { 10, 7, 13, 0, 0, 0 },
	};
	// branches, edge 100 + n: {flag, screen if set, screen if not}
	static final int[][] branches = { { 42, 24, 0 }, { 50, 0, 17 } };
	// option texts: Off, On
	private static final int[] options = { 22, 21 };

	GameController gc;
	int screen = -1;
	Form form;
	private int elapsed;
	private int[] groups;       // groups still to load, then `edge` is entered
	private int edge = -1;
	private int group, step, steps, target = -1;

	public void setState(int state)
	{
		// Only state 2 creates gc; any other state arriving before it is ignored.
		if (gc == null && state != 2)
		{
			return;
		}
		switch (state)
		{
			case 2:
				ShadowFont menuFont = new ShadowFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF, 0x000000);
				ShadowFont bigFont = new ShadowFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), 0xFFE000, 0x000000);
				ShadowFont displayFont = new ShadowFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFFFFFF, 0x000000);
				// sound is on until the settings record says otherwise
				Platform.setSoundLevel(3);
				gc = new GameController(this, menuFont, bigFont, displayFont);
				// group 4 (intro animations, loading text) before the first screen
				for (int s = 0, n = gc.getGroupSteps(4); s < n; s++)
				{
					gc.loadGroupStep(4, s);
				}
				go(19);
				break;
			case 0:
			case 1:
				// State 0 pauses and state 1 resumes.
				gc.setPaused(state == 0);
				if (state == 1)
				{
					gc.onResume();
				}
				break;
			case 3:
				gc.leaveScreen(screen, -1);
				break;
			case 5:
				go(25);
				break;
		}
	}

	static int[] row(int id)
	{
		for (int i = 0; i < screens.length; i++)
		{
			if (screens[i][0] == id)
			{
				return screens[i];
			}
		}
		// Null for an unknown id; enter and update index the row without checking it.
		return null;
	}

	// moves along an edge: a screen id, or a branch (100 + n); the groups of the screen left are loaded first
	void go(int to)
	{
		// -1 edges mean "stay", so nothing happens.
		if (to < 0)
		{
			return;
		}
		int[] r = row(screen);
		// Column 8 is the group released when leaving the current screen.
		if (r != null && r[8] >= 0)
		{
			gc.releaseResources(r[8]);
		}
		// Groups are the entries from column 9 on; leaving screen 20 loads {2, 3, 0}.
		groups = new int[r != null ? r.length - 9 : 0];
		if (r != null)
		{
			System.arraycopy(r, 9, groups, 0, groups.length);
		}
		edge = to;
		group = 0;
		step = 0;
		steps = 0;
		target = -1;
		// Soft keys stay cleared while loading; Form.open sets them again.
		Platform.clearSoftKeys();
	}

	boolean loading()
	{
		return edge >= 0 || target >= 0;
	}

	// runs load steps for about 40 ms: resource groups, then the branch, then the screen's own steps
	private void load()
	{
		// The do-while runs at least one step, then keeps going until about 40 ms have passed.
		long end = System.currentTimeMillis() + 40;
		do
		{
			if (edge >= 0 && group < groups.length)
			{
				if (step < gc.getGroupSteps(groups[group]))
				{
					gc.loadGroupStep(groups[group], step++);
				}
				else
				{
					group++;
					step = 0;
				}
			}
			else if (edge >= 0)
			{
				// Branches may lead to further branches; the loop ends on a plain screen id.
				while (edge >= 100)
				{
					int[] b = branches[edge - 100];
					edge = gc.queryFlag(b[0]) ? b[1] : b[2];
				}
				enter(edge);
				edge = -1;
			}
			else if (step < steps)
			{
				gc.loadScreenStep(target, step++);
			}
			else
			{
				// The form opens only after all of the screen's own load steps have run.
				target = -1;
				if (form != null)
				{
					form.open();
				}
			}
		}
		while (loading() && System.currentTimeMillis() < end);
	}

	private void enter(int id)
	{
		gc.leaveScreen(screen, id);
		int[] r = row(id);
		// Column 1 of -1 means the screen has no form.
		form = r[1] >= 0 ? build(id, r) : null;
		gc.changeScreen(screen, id, form);
		screen = id;
		target = id;
		step = 0;
		steps = gc.getScreenSteps(id);
		elapsed = 0;
	}

	private Form build(int id, int[] r)
	{
		int count = 0;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i][0] == id)
			{
				// The slot count is the highest slot + 1; the main menu's slot 14 gives 15 slots,
				// with gaps left empty.
				count = Math.max(count, items[i][1] + 1);
			}
		}
		Form f = new Form();
		// Pause menus (type 4) get flag 2, a framed box.
		GameController.configureForm(f, 1, count, r[1] == 4 ? 2 : 0);
		GameController.setTitle(f, gc.getLabel(id, r[2], -1), null, 1);
		String[] texts = { gc.getLabel(id, options[0], -1), gc.getLabel(id, options[1], -1) };
		for (int i = 0; i < items.length; i++)
		{
			int[] it = items[i];
			if (it[0] == id && it[3] == 5)
			{
				gc.setItemWithOptions(id, f, it[1], gc.getLabel(id, it[2], it[1]), null, texts, null, 1);
			}
			else if (it[0] == id)
			{
				// Text items (style 1) are left-aligned, all others centred.
				gc.setItem(id, f, it[1], it[3], gc.getLabel(id, it[2], it[1]), null, it[3] == 1 ? 0 : 1);
			}
		}
		GameController.setFormType(f, r[1]);
		f.actions[0] = r[3];
		f.actions[1] = r[4];
		// Stages 0 and 1 run before layout and stage 2 after it, once the item bounds exist.
		gc.applyFormState(id, f, 0);
		gc.applyFormState(id, f, 1);
		gc.layoutForm(f);
		gc.applyFormState(id, f, 2);
		return f;
	}

	public void update(int dt)
	{
		if (loading())
		{
			load();
			return;
		}
		int[] r = row(screen);
		elapsed += dt;
		// A timed screen takes its next edge once its time is up, e.g. 600 ms on screen 39.
		if (r[7] >= 0 && elapsed >= r[7])
		{
			go(r[5]);
			return;
		}
		int code = gc.updateScreen(screen, dt);
		int[] chosen = form != null ? form.tick(dt) : null;
		if (chosen != null)
		{
			code = choose(chosen, r);
		}
		if (code == -2)
		{
			go(r[5]);
		}
		else if (code == -3)
		{
			go(r[6]);
		}
		else if (code >= 0)
		{
			// Code 37 leads to screen 10, the pause menu.
			go(code == 37 ? 10 : code);
		}
	}

	// a chosen item runs its command and gives its next screen; the right soft key gives the back edge
	private int choose(int[] chosen, int[] r)
	{
		// A slot of -1 skips the item search and goes straight to the soft-key command.
		for (int i = 0; chosen[0] >= 0 && i < items.length; i++)
		{
			if (items[i][0] == screen && items[i][1] == chosen[0])
			{
				if (items[i][4] != 0)
				{
					gc.handleCommand(items[i][4]);
				}
				return items[i][5];
			}
		}
		gc.handleCommand(chosen[1]);
		// Only the right soft key gives the back edge; anything else stays on this screen.
		return chosen[1] != 0 && chosen[1] == r[4] ? -3 : -1;
	}

	// a key (type 0 press, 1 release, 2 repeat) or a command (type 3) from Platform's queue
	void handleInput(int code, int type)
	{
		// Input is dropped while loading.
		if (gc == null || loading())
		{
			return;
		}
		gc.handleInputEvent(screen, code, type);
		if (form != null)
		{
			form.handleKey(code, type);
		}
	}

	// a tap outside the soft keys is FIRE
	public void onPointer(int x, int y)
	{
		// A press and a release, so both handlers see a complete FIRE.
		handleInput(53, 0);
		handleInput(53, 1);
	}

	public void render(Graphics g)
	{
		if (gc == null)
		{
			return;
		}
		if (loading())
		{
			if (target >= 0 || groups.length > 0)
			{
				// Percent done: screen steps (at least 1 as divisor), otherwise the share of
				// groups loaded.
				gc.paintLoading(g, target >= 0 ? 100 * step / Math.max(1, steps) : 100 * group / groups.length);
			}
		}
		else if (form != null)
		{
			gc.paintForm(screen, g, form);
		}
		else
		{
			gc.paintScreen(g, screen);
		}
	}
}
