/*
 * Drives the game loop by having run reschedule itself with Display.callSerially, one frame per
 * call, until the app is paused or destroyed. Each frame updates a rolling eight-sample frame
 * time, may advance a trial time limit, then calls the subclass update with the averaged time and
 * syncs the platform. startApp queues run, while pauseApp and destroyApp release Platform and set
 * flags that run acts on in its next pass; repaintPending stops run being queued twice.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable
{
	private long        lastFrameTime;
	private int frameIndex;
	private int            frameTimes[];
	private int     frameTimeSum;
	private boolean         started;
	private boolean         initialized;
	protected boolean         destroyed;
	private boolean         quitRequested;
	private boolean         paused;
	private boolean         resumeRequested;
	private boolean         repaintPending;
	static           GameMidlet instance;
	static boolean          skipNextUpdate;

	protected GameMidlet()
	{
		instance = this;
		Platform.setMidlet(this);
	}

	public void run()
	{
		try
		{
			if (!this.initialized)
			{
				this.frameTimes = new int[8];
				this.initTiming();
				Platform.init();
				this.setState(2);
				this.initialized = true;
			}
			if (this.resumeRequested)
			{
				this.setState(1);
				Platform.setMode(1);
				this.paused          = false;
				this.resumeRequested = false;
				Platform.sync();
			}
			if (!this.paused && !this.destroyed)
			{
				GameMidlet _g = this;
				long  _now    = System.currentTimeMillis();
				int _dt         = (int) (_now - _g.lastFrameTime);
				_g.lastFrameTime = _now;
				// The sum keeps each sample capped at 500 ms while the array keeps the raw value,
				// so the old sample is capped again on removal; a 900 ms frame replacing a 40 ms
				// one turns 320 into 780, an average of 97.
				_g.frameTimeSum -= Math.min(_g.frameTimes[_g.frameIndex], 500);
				_g.frameTimeSum += Math.min(_dt, 500);
				_g.frameTimes[_g.frameIndex] = _dt;
				_g.frameIndex            = _g.frameIndex + 1 & 7;
				int _frame_dt = _g.frameTimeSum >> 3;
				if (!skipNextUpdate)
				{
					TrialController _trial = Platform.getTrialController();
					GameMidlet _g2    = this;
					// frameIndex was already advanced, so the previous index is the sample just
					// stored, wrapping from 0 to 7.
					int _prev = _g2.frameIndex - 1;

					if (_prev < 0)
					{
						_prev = 7;
					}
					int _pdt        = _g2.frameTimes[_prev];

					// The trial clock adds raw frame times; once past timeLimit it selects menu 1,
					// disarms itself and switches to state 5.
					if (_trial.quitRequested && _trial.timeLimit != 0)
					{
						_trial.elapsedTicks += _pdt;
						if (_trial.elapsedTicks > _trial.timeLimit)
						{
							_trial.menuIndex    = 1;
							_trial.quitRequested = false;
							instance.setState(5);
						}
					}
				}
				skipNextUpdate = false;
				System.gc();
				Platform.onFrameEnd();
				this.update(_frame_dt);
				Platform.setMode(2);
				Platform.sync();
			}
			Thread.yield();
		}
		catch (Exception _ex)
		{
		}
		finally
		{
			if (!this.destroyed && !this.paused)
			{
				javax.microedition.lcdui.Display.getDisplay(this).callSerially(this);
			}
			else
			{
				// Once the loop stops, clearing repaintPending lets a later startApp queue run
				// again.
				synchronized (this)
				{
					this.repaintPending = false;
				}
			}
		}
		// destroyApp(false) leaves cleanup and notifyDestroyed to this point; destroyApp(true)
		// sets state 3 itself, so this block is skipped.
		if (this.destroyed && !this.quitRequested)
		{
			Platform.release();
			Platform.close();
			this.setState(3);
			this.notifyDestroyed();
		}
	}

	protected void destroyApp(boolean _final)
	{
		Platform.release();
		Platform.close();
		this.quitRequested = _final;
		this.destroyed     = true;
		if (_final)
		{
			this.setState(3);
		}
	}

	protected void pauseApp()
	{
		if (!this.paused)
		{
			Platform.suspend();
			Platform.release();
			this.setState(0);
			Platform.setMode(0);
			this.paused = true;
		}
	}

	protected void startApp()
	{
		// Resuming only flags the request and restarts the clock so the first delta excludes the
		// paused span; run does the switch.
		if (this.started && this.paused)
		{
			this.lastFrameTime   = System.currentTimeMillis();
			this.resumeRequested = true;
			synchronized (this)
			{
				if (this.paused && !this.repaintPending)
				{
					this.repaintPending = true;
					javax.microedition.lcdui.Display.getDisplay(this).callSerially(this);
				}
			}
		}
		else if (!this.started)
		{
			Platform.setCanvasShown(true);
			synchronized (this)
			{
				if (!this.repaintPending)
				{
					this.repaintPending = true;
					javax.microedition.lcdui.Display.getDisplay(this).callSerially(this);
				}
			}
			this.started = true;
		}
	}

	public abstract void render(Graphics _g);

	public abstract void update(int _dt);

	public abstract void onPointer(int _x, int _y);

	public abstract void setState(int _state);

	/**
	 * Seeds all eight samples with 40 ms and the sum with 320 so the first average is 40;
	 * frameTimes must already exist.
	 */
	protected final void initTiming()
	{
		this.lastFrameTime = System.currentTimeMillis();
		this.frameIndex       = 0;
		for (int _i = 0; _i < 8; this.frameTimes[_i++] = 40)
		{
		}
		this.frameTimeSum = 320;
	}

	public static void setScreen(Displayable _screen)
	{
		javax.microedition.lcdui.Display.getDisplay(instance).setCurrent(_screen);
	}

	public static boolean requestPlatform(String _url)
	{
		boolean _ok = true;
		try
		{
			Platform.setCanvasShown(false);
			setScreen(null);
			// Under MIDP a true result means the MIDlet must exit before the request is served, so
			// the app is shut down.
			if (instance.platformRequest(_url))
			{
				instance.destroyApp(false);
			}
		}
		catch (Exception _ex)
		{
			_ok = false;
		}
		Platform.setCanvasShown(true);
		return _ok;
	}
}
