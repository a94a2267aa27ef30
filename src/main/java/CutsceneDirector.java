/**
 * Runs a queue of up to 20 scripted steps as a state machine driven by tick. Each slot holds an
 * actor for the scene camera to follow, a tick delay or a Form entry; advanceStep picks state 4, 6
 * or 0 from whichever is set, and picks state 3 at the first empty slot or past the last. tick
 * returns -2 once in state 3 and -1 otherwise. enqueue or enqueueDelay must run before start,
 * because start reads the arrays that ensureQueue allocates.
 */
public final class CutsceneDirector
{
	private static GameCamera       scene;
	private static int    stepIndex;
	private static int    stepTicks;
	private static Ticker               ticker;
	private static int      state;
	private static int   distance;
	private static int     speedValue;
	private static int   travelled;
	private static int   limit;
	private static int   slideDelta = 120;
	private static int   baseSpeed = 128;
	private static int   targetX;
	private static int             queueSize = 0;
	private static boolean             autoAdvance = true;
	private static Form           entries[];
	private static Actor         queuedTargets[];
	private static boolean            queuedFlags[];
	private static int       queuedDelays[];

	public static final void start(GameCamera _tm)
	{
		scene     = _tm;
		// Starting at -1 makes the advanceStep increment land on slot 0.
		stepIndex = -1;
		advanceStep();
	}

	private static final void advanceStep()
	{
		stepIndex++;
		if (entries.length != stepIndex)
		{
			if (entries[stepIndex] != null)
			{
				enterState(0);
				return;
			}
			if (queuedTargets[stepIndex] != null)
			{
				enterState(4);
				return;
			}
			if (queuedDelays[stepIndex] > 0)
			{
				enterState(6);
				return;
			}
		}
		enterState(3);
	}

	private static void enterState(int _ns)
	{
		state     = _ns;
		// Resetting stepTicks here makes each wait in states 5 and 6 count from entry into that
		// state.
		stepTicks = 0;
		switch (_ns)
		{
			case 0:
				ticker = new Ticker(null);
				distance  = 0;
				if (autoAdvance)
				{
					speedValue = 0;
					slideDelta  = -120;
				}
				else
				{
					speedValue = 0;
				}
				// With limit at 0, the travelled check in tick passes on the first tick, so state
				// 0 moves to 1 at once.
				limit    = Math.abs(0);
				travelled = 0;
				break;
			case 2:
				targetX     = baseSpeed << 8;
				travelled = 0;
				distance  = 0;
				if (autoAdvance)
				{
					speedValue = 0;
					slideDelta  = -120;
				}
				else
				{
					speedValue = 0;
				}
				limit = Math.abs(0);
				break;
			case 3:
				targetX = 0;
				break;
			case 4:
				scene.follow(queuedTargets[stepIndex]);
				if (queuedFlags[stepIndex])
				{
					scene.lock();
				}
				break;
			default:
				break;
		}
	}

	public static final int tick(int _dt)
	{
		stepTicks += _dt;
		if (autoAdvance)
		{
			// Speed ramps by slideDelta per 256 ticks, truncated toward zero: with _dt 40 and
			// slideDelta -120, -4800 / 256 gives -18.
			speedValue += slideDelta * _dt / 256;
		}
		switch (state)
		{
			case 0:
				ticker.update(_dt);
				distance += _dt * speedValue;
				travelled += Math.abs(_dt * speedValue);
				if (targetX < baseSpeed << 8)
				{
					targetX += 0;
				}
				if (travelled > limit || travelled == limit)
				{
					distance = 0;
					targetX    = baseSpeed << 8;
					enterState(1);
				}
				break;
			case 2:
				ticker.update(_dt);
				distance += _dt * speedValue;
				travelled += Math.abs(_dt * speedValue);
				if ((entries.length == stepIndex ? 1 : entries.length != stepIndex + 1 && queuedTargets[stepIndex + 1] == null ? 0 : 1) != 0)
				{
					targetX -= 0;
				}
				if (travelled > limit || travelled == limit)
				{
					distance = 0;
					advanceStep();
				}
				break;
			case 4:
				if (scene.isReady())
				{
					enterState(5);
				}
				break;
			case 5:
				// Waits for the followed actor's own delay field, counted from when the camera
				// reported ready.
				if (stepTicks >= queuedTargets[stepIndex].delay)
				{
					targetX = 0;
					advanceStep();
				}
				break;
			case 6:
				if (stepTicks >= queuedDelays[stepIndex])
				{
					advanceStep();
				}
				break;
			// State 1 only advances the ticker; nothing in tick leaves it.
			case 1:
				ticker.update(_dt);
				break;
			case 3:
				return -2;
			default:
				break;
		}
		return -1;
	}

	public static void enqueue(Actor _v, boolean _b)
	{
		// A full queue of 20 drops the new step without error.
		if (queueSize == 20)
		{
			return;
		}
		ensureQueue();
		// Clearing the entry slot lets advanceStep reach the actor test for this slot.
		entries[queueSize]       = null;
		queuedTargets[queueSize] = _v;
		queuedFlags[queueSize]   = _b;
		queueSize++;
	}

	public static void enqueueDelay(int _ticks)
	{
		if (queueSize == 20)
		{
			return;
		}
		ensureQueue();
		entries[queueSize]       = null;
		queuedTargets[queueSize] = null;
		// queuedTargets is cleared so advanceStep skips the follow test and reads the delay.
		queuedDelays[queueSize]  = _ticks;
		queueSize++;
	}

	public static void flushQueue(GameWorld _world)
	{
		if (queueSize == 0)
		{
			return;
		}
		// Slots from queueSize to 19 are blanked so a step left over from an earlier, longer queue
		// ends the run instead of replaying.
		for (int _i = queueSize; _i < 20; _i++)
		{
			entries[_i]       = null;
			queuedTargets[_i] = null;
			queuedDelays[_i]  = 0;
		}
		queueSize = 0;
		_world.dispatcher.onCommand(102, null);
	}

	private static void ensureQueue()
	{
		if (entries == null)
		{
			entries       = new Form[20];
			queuedTargets = new Actor[20];
			queuedFlags   = new boolean[20];
			queuedDelays  = new int[20];
			queueSize     = 0;
		}
	}

	public static final void clearQueue()
	{
		queueSize = 0;
	}
}
