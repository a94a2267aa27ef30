import javax.microedition.lcdui.Graphics;

// The camera: follows its target, turned so that the target's "up" (away from its planet) is screen-up,
// and zoomed out while a cut-scene shot is locked. World pixels -> screen through toScreenX/Y.
public final class GameCamera
{
	static boolean soundEnabled = true;

	/**
	 * Zoom is x256: 256 draws at 1:1 and ZOOM_OUT 128 draws at half size.
	 */
	private static final int ZOOM      = 256;
	private static final int ZOOM_OUT  = 128;
	/** Time constants of the follow and of a pan to a new target, ms */
	private static final int FOLLOW_MS = 80;
	private static final int PAN_MS    = 300;

	private Actor   target;
	private Actor   primary;
	private int     viewWidth;
	private int     viewHeight;
	/** Centre of the view in world units (1/64 px) */
	private int     centerX;
	private int     centerY;
	/** Rotation in degrees x 256 */
	private int     angle;
	private int     zoom = ZOOM;
	private int     zoomTarget = ZOOM;
	private int     cos = 65536;
	private int     sin;
	private boolean panning;

	public final void setViewport(int _w, int _h)
	{
		this.viewWidth  = _w;
		this.viewHeight = _h;
	}

	/** Follows _a from now on (rewind comes back to it). */
	public final void setCamera(Actor _a)
	{
		this.primary    = _a;
		this.target     = _a;
		this.zoomTarget = ZOOM;
		this.panning    = true;
	}

	/** Cut-scene shot: pans to _a. */
	public final void follow(Actor _a)
	{
		this.target     = _a;
		this.zoomTarget = ZOOM;
		this.panning    = true;
	}

	/** Holds the current shot zoomed out. */
	public final void lock()
	{
		this.zoomTarget = ZOOM_OUT;
	}

	/** True once the view has reached its target and zoom. */
	public final boolean isReady()
	{
		// 128 world units is 2 pixels. A null target always counts as ready.
		return this.target == null || (Math.abs(this.target.posX - this.centerX) <= 128 && Math.abs(this.target.posY - this.centerY) <= 128 && this.zoom == this.zoomTarget);
	}

	/** Back to the target set by setCamera at the normal zoom. */
	public final void rewind()
	{
		this.target     = this.primary;
		this.zoomTarget = ZOOM;
		this.panning    = true;
	}

	/** Ends the pan in progress: the view comes to rest on its target. */
	public final void stop()
	{
		this.snapToTarget();
	}

	public final void snapToTarget()
	{
		if (this.target == null)
		{
			return;
		}
		this.centerX = this.target.posX;
		this.centerY = this.target.posY;
		if (this.target.planet != null)
		{
			// Heading minus 90 is brought into 0..359 before the x256 shift. For example, heading
			// 45 gives 315, which is 80640.
			this.angle = ((this.target.heading - 90) % 360 + 360) % 360 << 8;
		}
		this.zoom    = this.zoomTarget;
		this.panning = false;
		this.turn();
	}

	public final void update(int _dt)
	{
		if (this.target == null)
		{
			return;
		}
		// _f is the fraction of the remaining distance covered this update, x256. For example, 40
		// ms while following gives 40*256/80 = 128, half the way. The cap at 256 keeps a long
		// frame from overshooting.
		int _f = Math.min(256, _dt * 256 / (this.panning ? PAN_MS : FOLLOW_MS));

		this.centerX = approach(this.centerX, this.target.posX, _f);
		this.centerY = approach(this.centerY, this.target.posY, _f);
		if (this.target.planet != null)
		{
			// The difference is brought into -180..180 degrees so the view turns the short way
			// round.
			int _diff = (((this.target.heading - 90) << 8) - this.angle) % (360 << 8);
			if (_diff > 180 << 8)
			{
				_diff -= 360 << 8;
			}
			else if (_diff < -180 << 8)
			{
				_diff += 360 << 8;
			}
			// The new angle is kept in 0..(360 << 8) - 1.
			this.angle = (approach(this.angle, this.angle + _diff, _f) + (360 << 8)) % (360 << 8);
		}
		this.zoom = approach(this.zoom, this.zoomTarget, _f);
		// Once the target is reached, the pan ends and the faster FOLLOW_MS constant applies.
		this.panning = this.panning && !this.isReady();
		this.turn();
	}

	private static int approach(int _from, int _to, int _f)
	{
		// The long product keeps a large distance from overflowing. A step that rounds to 0 snaps
		// to _to, so approach always arrives instead of stalling one unit short.
		int _step = (int) ((long) (_to - _from) * _f / 256);
		return _step == 0 ? _to : _from + _step;
	}

	private void turn()
	{
		// The angle is degrees x256, converted to radians here.
		double _a = this.angle * Math.PI / (180 << 8);
		// cos and sin are rounded to 16.16 fixed point.
		this.cos = (int) Math.floor(Math.cos(_a) * 65536 + 0.5);
		this.sin = (int) Math.floor(Math.sin(_a) * 65536 + 0.5);
	}

	/** Screen x of the world point (_x, _y) in pixels. */
	public final int toScreenX(int _x, int _y)
	{
		// The point is in pixels and the centre is in 1/64 px. The shift by 24 removes 16 bits of
		// cos/sin and 8 of zoom.
		long _dx = _x - (this.centerX >> 6);
		long _dy = _y - (this.centerY >> 6);
		return (this.viewWidth >> 1) + (int) ((_dx * this.cos + _dy * this.sin) * this.zoom >> 24);
	}

	/** Screen y of the world point (_x, _y) in pixels. */
	public final int toScreenY(int _x, int _y)
	{
		long _dx = _x - (this.centerX >> 6);
		long _dy = _y - (this.centerY >> 6);
		return (this.viewHeight >> 1) + (int) ((_dy * this.cos - _dx * this.sin) * this.zoom >> 24);
	}

	/** A world length _v on screen: zoomed when _zoomed, else as it is. */
	public final int scaleSize(int _v, boolean _zoomed)
	{
		return _zoomed ? _v * this.zoom >> 8 : _v;
	}

	public final int getZoom()
	{
		return this.zoom;
	}

	/** Rotation of the view in degrees. */
	public final int getRotation()
	{
		return this.angle >> 8;
	}

	public final int getLeft()
	{
		return 0;
	}

	public final int getRight()
	{
		return this.viewWidth;
	}

	public final int getTop()
	{
		return 0;
	}

	public final int getBottom()
	{
		return this.viewHeight;
	}

	/** Starts the frame: the world is drawn inside the viewport. */
	public final void draw(Graphics _g)
	{
		_g.setClip(0, 0, this.viewWidth, this.viewHeight);
	}

	/** Ends the world part of the frame: the overlays may use the whole screen. */
	public final void drawForeground(Graphics _g)
	{
		_g.setClip(0, 0, Platform.getWidth(), Platform.getHeight());
	}
}
