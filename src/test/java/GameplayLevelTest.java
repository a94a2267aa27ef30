/*
 * Plays whole stages from the shipped data without the MIDlet. A J2SE device and the shared fonts
 * and sheets are set up once; before each test a stage is loaded through 30 startStage steps.
 * Tests then step the engine in 20 ms frames and send key presses and releases straight to the
 * current panel. They check gravity and jumps, an enemy's firing rhythm, the item counter, damage,
 * winning, the stage-five boss, a dive and game over.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Stage 1 loaded from the shipped data by GameEngine.startStage and played through GameEngine/GameWorld/KeyHandler
public class GameplayLevelTest
{
	private GameEngine engine;

	@BeforeClass
	public static void device()
	{
		final FontManager fonts = new J2SEFontManager();
		final InputMethod input = new J2SEInputMethod();
		final DeviceDisplay[] display = new DeviceDisplay[1];
		// A minimal context: no display component and no platform requests, with resources read
		// from the test class path.
		EmulatorContext context = new EmulatorContext()
		{
			public DisplayComponent getDisplayComponent() { return null; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display[0]; }
			public FontManager getDeviceFontManager() { return fonts; }
			public java.io.InputStream getResourceAsStream(String name) { return GameplayLevelTest.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		// The display needs the context in its constructor, so it is made after the context, which
		// hands it out through the one-element array.
		display[0] = new J2SEDeviceDisplay(context);
		J2SEDevice device = new J2SEDevice();
		device.init(context);
		DeviceFactory.setDevice(device);

		Geometry.init();
		GameCamera.soundEnabled = false;
		ShadowFont font = new ShadowFont(Font.getDefaultFont(), 0xFFFFFF, 0);
		Animation sheet = new Animation(ImageUtil.load(2555905, true));
		ScoreScreen.init(sheet, font, font);
		MessageOverlay.init(sheet, font);
		ScoreDisplay.font = font;
		GameTimer.setFont(font);
	}

	@Before
	public void loadStage()
	{
		load(0);
	}

	private void load(int stage)
	{
		// Clearing first means each test starts with only stage 1 unlocked and no records, so
		// unlock checks are not affected by earlier tests.
		PlayerState.clear();
		PlayerState.selectedLevel = stage;
		GameEngine.stageId = Stages.idAt(stage);
		engine = new GameEngine();
		engine.reset();
		// Thirty steps run every load step of the stage before any frame is played.
		for (int step = 0; step < 30; step++)
		{
			engine.startStage(step);
		}
	}

	private void run(int ms)
	{
		// Whole frames only: run(30) plays two 20 ms frames, 40 ms in all.
		for (int t = 0; t < ms; t += 20)
		{
			engine.updateFrame(20);
		}
	}

	private void key(int action, int key)
	{
		// Action 0 presses and action 1 releases the key; 52, 53 and 54 are the codes of '4', '5'
		// and '6'.
		engine.currentPanel.handleInput(action, key);
	}

	private Actor player()
	{
		return engine.currentPanel.getPlayer();
	}

	private GravityField planet(int id)
	{
		ItemBag planets = engine.currentPanel.objects;
		for (int i = 0; i < planets.count; i++)
		{
			if (planets.entries[i].id == id)
			{
				return planets.entries[i];
			}
		}
		return null;
	}

	// plays until the intro cut-scene is over
	private void playIntro()
	{
		// With && binding tighter than ||, this runs while under 15 s with the intro still going,
		// or under 2 s, so at least 2 s are always played even if state 3 is reached at once.
		for (int t = 0; t < 15000 && engine.state != 3 || t < 2000; t += 20)
		{
			engine.updateFrame(20);
		}
		assertEquals("playing after the intro", 3, engine.state);
	}

	@Test
	public void stageOneLoadsAndRunsItsIntro()
	{
		assertEquals(2, engine.currentPanel.objects.count);
		assertEquals(40, planet(2).radius);
		assertNotNull("the exit", engine.currentPanel.findSprite(1002));
		assertNotNull("camera target", engine.currentPanel.findSprite(1004));
		assertNotNull("camera target", engine.currentPanel.findSprite(1009));
		assertEquals("start marker taken by the intro", -994, engine.currentPanel.findSprite(-994).pathId);
		assertEquals(Platform.getText(72), StoryEvents.storyName);

		run(1000);
		assertEquals("intro cut-scene", 11, engine.state);
		playIntro();
		run(200);
		assertNull("start marker removed", engine.currentPanel.findSprite(-994));
	}

	@Test
	public void gravityHoldsThePlayerWhoWalksJumpsAndHops()
	{
		playIntro();
		Actor p = player();
		assertSame(planet(1), p.planet);
		assertTrue(p.isLanded());

		key(0, 54);
		run(600);
		key(1, 54);
		assertTrue("walking", p.speed > 2000);
		assertTrue(p.isLanded());

		run(1500);
		key(0, 53);
		key(1, 53);
		run(200);
		assertFalse("jumped", p.isLanded());
		run(1500);
		assertTrue("landed again", p.isLanded());
		assertSame(planet(1), p.planet);

		// from the side facing the far planet a jump lands there
		GravityField home = planet(1);
		GravityField far = planet(2);
		int dx = far.planetX - home.planetX;
		int dy = far.planetY - home.planetY;
		int d = Geometry.length(dx, dy);
		// The offset is (radius + 8) << 6 along the unit direction dx/d, dy/d towards the far
		// planet; for a radius of 40 that is 48 << 6 = 3072, a little above the surface facing it.
		p.setPosition(home.planetX + dx * (home.radius + 8 << 6) / d, home.planetY + dy * (home.radius + 8 << 6) / d);
		p.setState(1);
		run(200);
		key(0, 53);
		key(1, 53);
		run(2500);
		assertSame("pulled to the nearest planet", far, p.planet);
		assertTrue(p.isLanded());

		// off the planets' walking mode, 5 in a jump to the right jumps again to the right
		p.mode = 2;
		p.setState(12);
		key(0, 53);
		assertEquals(18, p.state);
	}

	@Test
	public void aShooterWindsUpFiresAndWalksOnTillItsNextShot()
	{
		playIntro();
		SpriteList sprites = engine.currentPanel.keyHandler.spriteList;
		Actor shooter = null;
		for (int i = 0; i < sprites.count; i++)
		{
			// The shooter is the last sprite whose pauseTimer is 3000.
			shooter = sprites.items[i].pauseTimer == 3000 ? sprites.items[i] : shooter;
		}
		int shots = 0;
		for (int t = 0, last = shooter.state; t < 6500; t += 20, last = shooter.state)
		{
			run(20);
			// Only frames entering state 303 count, so a shot that lasts several frames counts
			// once; 6.5 s at one shot every 3 s gives 2.
			shots += shooter.state == 303 && last != 303 ? 1 : 0;
		}
		assertEquals("one shot every 3 s", 2, shots);
	}

	@Test
	public void theItemCounterCountsAgainAfterARetryAndBlinksWhenComplete()
	{
		load(1);
		playIntro();
		SpriteList sprites = engine.currentPanel.keyHandler.spriteList;
		Actor p = player();
		int taken = 0;
		for (int i = 0; i < sprites.count && taken < 3; i++)
		{
			// Sprites with targetX 2002 are the items; each is taken by placing the player on it
			// and playing 40 ms.
			if (sprites.items[i].targetX == 2002)
			{
				p.setPosition(sprites.items[i].posX, sprites.items[i].posY);
				run(40);
				assertEquals(++taken, ScoreDisplay.count);
				assertEquals("no blink before the last item", 0, ScoreDisplay.bonusTimer);
			}
		}
		assertEquals("3", ScoreDisplay.countText);

		// With one unit of energy left, consumeLife ends it, leading to the score screen (state
		// 5).
		ChargeLimiter.energy = 1;
		p.consumeLife();
		for (int t = 0; t < 10000 && engine.state != 5; t += 20)
		{
			engine.updateFrame(20);
		}
		// This key on the score screen is the retry, which reloads the stage.
		ScoreScreen.handleKey(23, 3, 0);
		run(200);
		playIntro();
		ScoreDisplay.updateCount(3, 2002);
		assertEquals("the retry counts from 0", "3", ScoreDisplay.countText);
		ScoreDisplay.updateCount(4, 2002);
		assertTrue("the last item blinks the counter", ScoreDisplay.bonusTimer > 0);

		// A reset with -1 also sets the shown score back to 0.
		ScoreDisplay.reset(-1, new int[] { 0 });
		assertEquals(0, ScoreDisplay.score);
	}

	@Test
	public void aHitCostsEnergyAndBlinks()
	{
		playIntro();
		Actor p = player();
		Actor walker = engine.currentPanel.findSprite(1009);
		// Half the player's radius away, the walker overlaps the player and hits at once, taking
		// energy from 5 to 4.
		walker.setPosition(p.posX + (p.radius >> 1), p.posY);
		run(40);
		assertEquals(4, ChargeLimiter.energy);
		assertTrue("invulnerable and blinking", p.isCoolingDown());
		run(500);
		assertEquals("no second hit while blinking", 4, ChargeLimiter.energy);
	}

	@Test
	public void reachingTheExitWinsAndUnlocksStageTwo()
	{
		playIntro();
		Actor p = player();
		Actor exit = engine.currentPanel.findSprite(1002);
		p.setPosition(exit.posX, exit.posY);
		for (int t = 0; t < 10000 && engine.state != 5; t += 20)
		{
			engine.updateFrame(20);
		}
		assertEquals("score screen", 5, engine.state);
		assertTrue(PlayerState.isStageCleared());
		assertTrue(PlayerState.unlockedLevels[1]);
		// finishStage opened stage 2 and selectNextStage moved the selection to it.
		assertEquals("Continue plays stage 2", 1, PlayerState.getCurrentLevel());
		run(500);
		// Pressing '5' on the score screen chooses Continue, for which updateFrame returns 2.
		ScoreScreen.handleKey(0, 0, 53);
		int result = 0;
		for (int t = 0; t < 1000 && result == 0; t += 20)
		{
			result = engine.updateFrame(20);
		}
		assertEquals("continue", 2, result);
	}

	// jumps and waits for the landing
	private void jump()
	{
		key(0, 53);
		run(40);
		key(1, 53);
		for (int t = 0; t < 3000 && !(player().isLanded() && t > 200); t += 20)
		{
			run(20);
		}
		run(100);
	}

	private boolean facing(int from, int to)
	{
		// Headings down to -360 are brought into 0..359 before the range check.
		int heading = (player().heading + 360) % 360;
		return heading >= from && heading <= to;
	}

	// walks with 4 or 6 until the player's heading (towards the planet's centre) is in from..to, braking with the
	// other key
	private void walk(int from, int to)
	{
		for (int n = 0; n < 30 && !(facing(from, to) && player().state <= 2); n++)
		{
			// The signed shortest turn from the heading to the middle of the range, in -180..179,
			// picks '6' (54) when positive, else '4' (52); for middle 270 and heading 10 it is
			// ((260 % 360) + 540) % 360 - 180 = -100, so '4'. 106 - k is the other key, used to
			// brake.
			int k = (((from + to) / 2 - player().heading) % 360 + 540) % 360 - 180 > 0 ? 54 : 52;
			key(0, k);
			for (int t = 0; t < 3000 && !facing(from, to); t += 20)
			{
				run(20);
			}
			key(1, k);
			key(0, 106 - k);
			for (int t = 0; t < 1000 && player().state > 2; t += 20)
			{
				run(20);
			}
			key(1, 106 - k);
			run(100);
		}
	}

	@Test
	public void theBossOfStageFiveFallsToItsWeakPoints()
	{
		load(4);
		playIntro();
		// script 5002 on each landing: the first raises the flags, the next hits the weak point the player stands on
		int[] from = { 247, 0, 135 }, to = { 293, 45, 180 };
		for (int w = 0; w < 3; w++)
		{
			Actor weakPoint = engine.currentPanel.findSprite(5300 + w);
			// Up to four jump-walk-jump rounds for each weak point before the assertion fails.
			for (int tries = 0; tries < 4 && weakPoint.active; tries++)
			{
				jump();
				walk(from[w] + 5, to[w] - 5);
				jump();
			}
			assertFalse("weak point " + w + " hit", weakPoint.active);
			if (w == 0)
			{
				run(1000);
				assertNotNull("the attack timer drops walkers", engine.currentPanel.findSprite(5999));
			}
		}
		for (int t = 0; t < 10000 && engine.state != 5; t += 20)
		{
			engine.updateFrame(20);
		}
		assertEquals("score screen", 5, engine.state);
		assertEquals("the boss blew up", 2293761, engine.currentPanel.findSprite(-995).frameIds[0]);
		assertTrue(PlayerState.isStageCleared());
		assertTrue(PlayerState.unlockedLevels[5]);
	}

	@Test
	public void aDiveBeatsAnArmouredEnemyAndEndsFacingTheSameWay() throws Exception
	{
		load(7);
		playIntro();
		Actor p = player();
		for (int t = 0; t < 5000 && p.state > 2; t += 20)
		{
			run(20);
		}
		// jump, 5 again in the air: orbit; let go: leave the planet and fall nose down onto the next one
		key(0, 53);
		run(40);
		key(1, 53);
		run(100);
		key(0, 53);
		run(600);
		key(1, 53);
		// Letting go of '5' after the orbit leaves the planet; state 53 is the dive.
		for (int t = 0; t < 8000 && p.state != 53; t += 20)
		{
			run(20);
		}
		assertEquals("diving", 53, p.state);
		SpriteList sprites = engine.currentPanel.keyHandler.spriteList;
		Actor armoured = null;
		for (int i = 0; i < sprites.count; i++)
		{
			armoured = sprites.items[i].type == 9 ? sprites.items[i] : armoured;
		}
		// enemiesBeaten is private and static, so it is read by reflection with a null receiver.
		java.lang.reflect.Field beaten = ScoreScreen.class.getDeclaredField("enemiesBeaten");
		beaten.setAccessible(true);
		int before = beaten.getInt(null);
		armoured.setPosition(p.posX, p.posY);
		run(20);
		assertFalse("spun away", armoured.collidable);
		assertEquals("the score screen's enemies row", before + 1, beaten.getInt(null));
		// State 54 follows the dive once it hits the ground.
		for (int t = 0; t < 3000 && p.state != 54; t += 20)
		{
			run(20);
		}
		// the dive came down facing left; the ground-pound ends standing that way
		assertEquals(0, p.facing);
		for (int t = 0; t < 3000 && p.state > 2; t += 20)
		{
			run(20);
		}
		assertEquals(1, p.state);
	}

	@Test
	public void losingAllEnergyEndsInGameOverAndRetryRestarts()
	{
		playIntro();
		ChargeLimiter.energy = 1;
		Actor p = player();
		p.consumeLife();
		for (int t = 0; t < 10000 && engine.state != 5; t += 20)
		{
			engine.updateFrame(20);
		}
		assertEquals("game over", 5, engine.state);
		assertFalse(PlayerState.isStageCleared());
		// A lost stage unlocks nothing.
		assertFalse(PlayerState.unlockedLevels[1]);

		ScoreScreen.handleKey(23, 3, 0);
		run(200);
		// The retry restores the full energy of 5.
		assertEquals("restarted", 5, ChargeLimiter.energy);
		playIntro();
		assertTrue(player().isLanded());
	}
}
