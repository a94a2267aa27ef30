import javax.microedition.lcdui.Graphics;

// Framed panel or banner drawn from the UI sheet: the sheet's node 0 is the panel's rectangle at its
// natural (smallest) size, and the frame is stretched so that this rectangle fills the requested box.
public final class MapState
{
	private Animation sheet;

	public MapState(Animation _sheet)
	{
		this.sheet = _sheet;
	}

	public final void update(int _dt)
	{
		if (this.sheet != null)
		{
			this.sheet.update(_dt);
		}
	}

	/** Draws a box of at least _w x _h at (_cx, _cy) placed by the Graphics anchor _anchor. */
	public final void draw(Graphics _g, int _cx, int _cy, int _w, int _h, int _anchor)
	{
		FrameRect _box = null;

		if (this.sheet != null && this.sheet.getFrameCount() > 0)
		{
			_box = this.sheet.get(0);
			// The box never shrinks below the panel's natural size.
			_w   = Math.max(_w, _box.width);
			_h   = Math.max(_h, _box.height);
		}
		int _x = _cx;
		int _y = _cy;

		if ((_anchor & Graphics.HCENTER) != 0)
		{
			_x -= _w >> 1;
		}
		else if ((_anchor & Graphics.RIGHT) != 0)
		{
			_x -= _w;
		}
		if ((_anchor & Graphics.VCENTER) != 0)
		{
			_y -= _h >> 1;
		}
		else if ((_anchor & Graphics.BOTTOM) != 0)
		{
			_y -= _h;
		}
		// Without a usable node 0, a plain framed box is drawn, which also keeps the scale
		// division below from dividing by zero.
		if (_box == null || _box.width <= 0 || _box.height <= 0)
		{
			_g.setColor(0x102040);
			_g.fillRect(_x, _y, _w, _h);
			_g.setColor(0xc0d0ff);
			_g.drawRect(_x, _y, _w - 1, _h - 1);
			return;
		}
		// Animation draw settings are static and shared, so they are saved here and restored after
		// drawing.
		int _tint = Animation.tint, _sx = Animation.scaleX, _sy = Animation.scaleY, _rot = Animation.rotation, _mode = Animation.blendMode;
		// The scale is x1024. For example, a 40-wide node stretched to 60 gives 1536, which is 1.5
		// times.
		int _scaleX = (_w << 10) / _box.width;
		int _scaleY = (_h << 10) / _box.height;

		Animation.setTint(0xFF808080);
		Animation.setScale(_scaleX, _scaleY);
		Animation.setRotation(0);
		Animation.setBlendMode(0, null);
		// The origin is offset so that the scaled corner of node 0 lands on (_x, _y).
		this.sheet.draw(_g, _x - (_box.x * _scaleX >> 10), _y - (_box.y * _scaleY >> 10));
		Animation.setTint(_tint);
		Animation.setScale(_sx, _sy);
		Animation.setRotation(_rot);
		Animation.setBlendMode(_mode, null);
	}
}
