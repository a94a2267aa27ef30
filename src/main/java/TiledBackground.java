/*
 * Covers a clipped rectangle with repeated copies of one animation frame, shifted by a scroll
 * offset; paintTiled covers the whole screen. tileSource must be set before painting.
 */
import javax.microedition.lcdui.Graphics;

public final class TiledBackground
{
	Animation tileSource;
	private int cursor = -1;
	int originX;
	int originY;
	int clipX;
	int clipY;
	int clipWidth;
	int clipHeight;

	public TiledBackground(int _unused)
	{
	}

	public final void paintTiled(Graphics _g, int _offset_x, int _offset_y)
	{
		this.paintTiledRegion(_g, _offset_x, _offset_y, 0, 0, Platform.getWidth(), Platform.getHeight());
	}

	final void paintTiledRegion(Graphics _g, int _offset_x, int _offset_y, int _ox, int _oy, int _vw, int _vh)
	{
		_g.setClip(_ox, _oy, _vw, _vh);
		int _tw  = this.tileSource.getWidth();
		int _th = this.tileSource.getHeight();
		int _ax   = this.tileSource.getOffsetX();
		int _ay   = this.tileSource.getOffsetY();
		// The offset is wrapped to zero or below so the first tile starts at or left of the edge:
		// tile 32 and offset 10 give -22, while -10 stays -10.
		int _sx = _offset_x % _tw;
		int _sy = _offset_y % _th;

		if (_sx > 0)
		{
			_sx -= _tw;
		}
		if (_sy > 0)
		{
			_sy -= _th;
		}
		for (int _y = _sy + (_oy - _oy % _th); _y < _oy + _vh; _y += _th)
		{
			for (int _x = _sx + (_ox - _ox % _tw); _x < _ox + _vw; _x += _tw)
			{
				this.tileSource.draw(_g, _x + _ax, _y + _ay);
			}
		}
	}
}
