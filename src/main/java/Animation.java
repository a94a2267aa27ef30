/*
 * Plays a frame-based animation built from a UnitTemplate and draws its current frame with
 * Graphics primitives. The constructor sums the frame durations into start times. setTime and
 * update map a clock in ms onto a frame. draw samples the template's tracks to adjust the tint,
 * offset, scale and rotation, then passes every element of the current frame through project. All
 * of this goes through static fields, so one draw runs at a time and the setters affect every
 * later draw until changed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Multi-frame sprite. Render state is static and used by the next draw: tint (0x80 per channel = 1.0),
// scale (1024 = 1.0), rotation (65536 = 360 degrees) and blend mode (0: the tint multiplies the colours,
// 3: the tint is added, so a tint above 0x80 makes the sprite glow).
public final class Animation
{
	/**
	 * Opaque, 0x80 in each channel; drawImage compares against it to skip the per-pixel tint pass.
	 */
	private static final int   NEUTRAL    = 0xFF808080;
	/** Sprite transform -> mirror * 4 + clockwise quarter turns, and back */
	private static final int[] TO_TURNS   = { 0, 6, 4, 2, 7, 1, 3, 5 };
	/**
	 * Inverse of TO_TURNS: FROM_TURNS[TO_TURNS[t]] == t for all eight values, so a combined turn
	 * count converts back to a drawRegion transform.
	 */
	private static final int[] FROM_TURNS = { 0, 5, 3, 6, 2, 7, 1, 4 };
	/**
	 * Shared empty result for animations with no frames, so callers can loop over nodes without a
	 * null check.
	 */
	private static final FrameRect[] NO_NODES = new FrameRect[0];

	static int tint = NEUTRAL;
	static int scaleX = 1024;
	static int scaleY = 1024;
	static int rotation;
	static int blendMode;
	/**
	 * Scratch pixel buffers reused by every drawImage call; slot 8 holds the source cell, slot 0
	 * the tinted copy and slot 1 the scaled output.
	 */
	private static ScreenBuffer buffer = new ScreenBuffer();

	// state of the draw in progress
	private static int drawTint, drawX, drawY, sx, sy, cos, sin, offX, offY, outX, outY;

	/**
	 * Template that owns the durations, tracks, nodes and parts.
	 */
	private UnitTemplate data;
	/**
	 * Built once in the constructor; draw, getFrame and release read it.
	 */
	private EntryTable   table;
	/**
	 * Per-frame bounds cache, filled lazily by getFrame and never cleared.
	 */
	private FrameRect[] bounds;
	/**
	 * Start time of each frame in ms, as a running sum of the durations.
	 */
	private int[]        starts;
	private int          duration;
	private boolean      looping;
	/**
	 * Index of the current frame, kept in step with time by setTime.
	 */
	private int          frame;
	private int          time;

	public Animation(UnitTemplate _data)
	{
		// Takes its looping flag from the template.
		this(_data, _data.looping);
	}

	public Animation(UnitTemplate _data, boolean _loop)
	{
		this.data    = _data;
		this.looping = _loop;
		this.table   = new EntryTable(_data);
		this.bounds  = new FrameRect[_data.durations.length];
		this.starts  = new int[_data.durations.length];
		// Example: durations {100, 50, 200} give starts {0, 100, 150} and duration 350.
		for (int _i = 0; _i < this.starts.length; _i++)
		{
			this.starts[_i] = this.duration;
			this.duration  += _data.durations[_i];
		}
	}

	/**
	 * Only the mode is stored; the second argument is ignored.
	 */
	public static void setBlendMode(int _mode, Object _unused)
	{
		blendMode = _mode;
	}

	public static void setTint(int _argb)
	{
		tint = _argb;
	}

	public static void setScale(int _sx, int _sy)
	{
		scaleX = _sx;
		scaleY = _sy;
	}

	public static void setRotation(int _r)
	{
		rotation = _r;
	}

	public final int getFrameCount()
	{
		return this.starts.length;
	}

	public final void setFrame(int _i)
	{
		if (this.starts.length == 0)
		{
			return;
		}
		// Clamps, so setFrame(9) on five frames selects frame 4 and moves time to its start.
		this.frame = Math.max(0, Math.min(_i, this.starts.length - 1));
		this.time  = this.starts[this.frame];
	}

	public final void setTime(int _ms)
	{
		if (this.looping && this.duration > 0)
		{
			// A looping clock wraps. With duration 350, 420 becomes 70. A negative value stays
			// negative after % and is then clamped to 0.
			_ms %= this.duration;
		}
		this.time  = Math.max(0, Math.min(_ms, this.duration));
		this.frame = 0;
		// With starts {0, 100, 150} and time 120, frame 1 is chosen because 0 + 100 <= 120 but 100
		// + 50 > 120; the loop never passes the last frame, so times at the end stay on it.
		while (this.frame < this.starts.length - 1 && this.starts[this.frame] + this.data.durations[this.frame] <= this.time)
		{
			this.frame++;
		}
	}

	public final void update(int _dt)
	{
		// A non-looping animation clamps at duration, so repeated updates hold it on the last
		// frame.
		this.setTime(this.time + _dt);
	}

	public final void reset()
	{
		this.frame = 0;
		this.time  = 0;
	}

	public final int getDuration()
	{
		return this.duration;
	}

	public final boolean isLooping()
	{
		return this.looping;
	}

	public final boolean isFinished()
	{
		// A non-looping animation counts as finished as soon as its last frame is reached, not
		// when that frame's time runs out.
		return this.starts.length == 0 || (!this.looping && this.frame == this.starts.length - 1);
	}

	/** Bounds of frame _i relative to the anchor (drawn parts only). */
	public final FrameRect getFrame(int _i)
	{
		if (this.starts.length == 0)
		{
			return new FrameRect(0, 0, 0, 0, 0);
		}
		_i = Math.max(0, Math.min(_i, this.starts.length - 1));
		if (this.bounds[_i] == null)
		{
			// Bounds cover every element except kind 5; non-image elements add their points with
			// zero size.
			int[][] _els = this.table.entries[_i].elements;
			int _l = Integer.MAX_VALUE, _t = Integer.MAX_VALUE, _r = Integer.MIN_VALUE, _b = Integer.MIN_VALUE;

			for (int _k = 0; _k < _els.length; _k++)
			{
				int[] _e = _els[_k];
				if (_e[0] == 5)
				{
					continue;
				}
				int _w = 0, _h = 0;
				if (_e[0] == 1)
				{
					Image _img = ImageUtil.image(_e[1]);
					if (_img != null)
					{
						// Bits 12-15 of the word hold columns minus one and bits 16-19 rows minus
						// one: a 64x32 sheet with a column nibble of 3 gives cells 16 px wide.
						_w = _img.getWidth() / (((_e[4] >> 12) & 0xf) + 1);
						_h = _img.getHeight() / (((_e[4] >> 16) & 0xf) + 1);
						// An odd number of quarter turns lays the cell on its side, so width and
						// height swap.
						if ((TO_TURNS[_e[4] & 7] & 1) != 0)
						{
							int _s = _w;
							_w = _h;
							_h = _s;
						}
					}
				}
				_l = Math.min(_l, _e[7]);
				_t = Math.min(_t, _e[8]);
				_r = Math.max(_r, _e[9] + _w);
				_b = Math.max(_b, _e[10] + _h);
			}
			// When no element counted, _l stays MAX_VALUE and _r MIN_VALUE, and an empty rect at
			// the origin is cached.
			this.bounds[_i] = _l > _r ? new FrameRect(0, 0, 0, 0, _i) : new FrameRect(_l, _t, _r - _l, _b - _t, _i);
		}
		return this.bounds[_i];
	}

	public final int getWidth()
	{
		return this.getFrame(this.frame).width;
	}

	public final int getHeight()
	{
		return this.getFrame(this.frame).height;
	}

	public final int getOffsetX()
	{
		// Negated left bound: the distance from the frame's left edge to the anchor.
		return -this.getFrame(this.frame).x;
	}

	public final int getOffsetY()
	{
		return -this.getFrame(this.frame).y;
	}

	/** Nodes (attachment points) of the current frame. */
	public final FrameRect[] getNodes()
	{
		if (this.starts.length == 0)
		{
			return NO_NODES;
		}
		return this.data.nodes[this.frame];
	}

	public final FrameRect get(int _i)
	{
		FrameRect[] _nodes = this.getNodes();
		if (_i >= 0 && _i < _nodes.length)
		{
			return _nodes[_i];
		}
		// Out-of-range indices get a zero-sized rect at the origin instead of null.
		return new FrameRect(0, 0, 0, 0, _i);
	}

	public final int getEntryCount()
	{
		return this.data.parts.length;
	}

	/** A fresh table: its elements may be changed by the caller. */
	public final EntryTable getEntryTable()
	{
		// draw keeps using this.table, so changes made to the returned table do not reach drawing.
		return new EntryTable(this.data);
	}

	/** Frees the images this animation shows. */
	public final void release()
	{
		for (int _i = 0; _i < this.table.entries.length; _i++)
		{
			int[][] _els = this.table.entries[_i].elements;
			for (int _k = 0; _k < _els.length; _k++)
			{
				if (_els[_k][0] == 1)
				{
					ImageUtil.release(_els[_k][1]);
				}
			}
		}
	}

	/** Value of track _v at the current time. */
	private int sample(ValueReader _v)
	{
		// Walks back to the last key whose offset is <= time, stopping at key 0.
		int _k = _v.offsets.length - 1;
		while (_k > 0 && _v.offsets[_k] > this.time)
		{
			_k--;
		}
		// The value is held on the last key, on a key whose flag is 0, and before the first key.
		if (_k == _v.offsets.length - 1 || _v.flags[_k] == 0 || this.time < _v.offsets[_k])
		{
			return _v.values[_k];
		}
		int _span = _v.offsets[_k + 1] - _v.offsets[_k];
		if (_v.type == 0)
		{
			// Colour tracks blend with a 0..255 weight: keys at 100 and 300 with time 150 give 50
			// * 255 / 200 = 63; a zero span jumps to the next key.
			return Geometry.blendColor(_v.values[_k], _v.values[_k + 1], _span == 0 ? 255 : (this.time - _v.offsets[_k]) * 255 / _span);
		}
		return ImageUtil.interpolate(_v.values[_k], _v.values[_k + 1], this.time - _v.offsets[_k], _span);
	}

	/** Draws the current frame with its anchor at (_x, _y). */
	public final void draw(Graphics _g, int _x, int _y)
	{
		if (this.starts.length == 0)
		{
			return;
		}
		// Copies the static state into the draw state, so tracks change only this draw.
		int _rot = rotation;
		drawTint = tint;
		sx       = scaleX;
		sy       = scaleY;
		offX     = 0;
		offY     = 0;
		for (int _i = 0; _i < this.data.tracks.length; _i++)
		{
			ValueReader _v = this.data.tracks[_i];
			if (_v.offsets.length == 0)
			{
				continue;
			}
			int _val = this.sample(_v);
			switch (_v.type)
			{
			case 0:
				// Tints multiply per channel: 0x80 with 0x80 stays 0x80.
				drawTint = mixTint(drawTint, _val);
				break;
			case 1:
				offX = _val;
				break;
			case 2:
				offY = _val;
				break;
			case 3:
				// Track scales multiply in 1024 units: 1024 * 512 >> 10 = 512, half size.
				sx = sx * _val >> 10;
				sy = sy * _val >> 10;
				break;
			case 4:
				_rot += _val;
				break;
			}
		}
		// Low 16 bits of the rotation in radians: 16384 gives pi / 2. cos and sin are rounded to
		// 16.16 fixed point.
		double _a = (_rot & 0xffff) * Math.PI / 32768;
		cos   = (int) Math.floor(Math.cos(_a) * 65536 + 0.5);
		sin   = (int) Math.floor(Math.sin(_a) * 65536 + 0.5);
		drawX = _x;
		drawY = _y;
		// Any rotation sends rectangles down the corner-projection path.
		boolean _turned = (_rot & 0xffff) != 0;
		int[][] _els = this.table.entries[this.frame].elements;

		for (int _i = 0; _i < _els.length; _i++)
		{
			int[] _e = _els[_i];
			int   _kind = _e[0];

			if (_kind == 5)
			{
				continue;
			}
			if (_kind == 1)
			{
				drawImage(_g, _e, _rot);
				continue;
			}
			_g.setColor(color(_e[1]));
			switch (_kind)
			{
			case 2:
			case 7:
				// Unrotated rectangles stay axis aligned. drawRect gets w - 1 so the outline
				// covers w pixels, the same as fillRect.
				if (!_turned)
				{
					project(_e[2], _e[3]);
					int _w = _e[4] * sx >> 10;
					int _h = _e[5] * sy >> 10;
					if (_kind == 2)
					{
						_g.fillRect(outX, outY, _w, _h);
					}
					else
					{
						_g.drawRect(outX, outY, _w - 1, _h - 1);
					}
				}
				else
				{
					// The four corners are projected; after the fourth call outX/outY hold the
					// last corner. The fill uses two triangles sharing the 0-2 diagonal.
					project(_e[2], _e[3]);
					int _x0 = outX, _y0 = outY;
					project(_e[2] + _e[4], _e[3]);
					int _x1 = outX, _y1 = outY;
					project(_e[2] + _e[4], _e[3] + _e[5]);
					int _x2 = outX, _y2 = outY;
					project(_e[2], _e[3] + _e[5]);
					if (_kind == 2)
					{
						_g.fillTriangle(_x0, _y0, _x1, _y1, _x2, _y2);
						_g.fillTriangle(_x0, _y0, _x2, _y2, outX, outY);
					}
					else
					{
						_g.drawLine(_x0, _y0, _x1, _y1);
						_g.drawLine(_x1, _y1, _x2, _y2);
						_g.drawLine(_x2, _y2, outX, outY);
						_g.drawLine(outX, outY, _x0, _y0);
					}
				}
				break;
			case 3:
			case 6:
			{
				project(_e[2], _e[3]);
				// The radius is scaled by sx only, so circles stay round under unequal scales.
				int _r = _e[6] * sx >> 10;
				if (_kind == 3)
				{
					_g.fillArc(outX - _r, outY - _r, _r << 1, _r << 1, 0, 360);
				}
				else
				{
					// The ring is at least 1 px thick, drawn as concentric circles each 1 px
					// smaller, stopping before the radius reaches 0.
					int _th = Math.max(1, _e[5] * sx >> 10);
					for (int _k = 0; _k < _th && _r - _k > 0; _k++)
					{
						_g.drawArc(outX - _r + _k, outY - _r + _k, (_r - _k) << 1, (_r - _k) << 1, 0, 360);
					}
				}
				break;
			}
			case 4:
			{
				project(_e[2], _e[3]);
				int _x0 = outX, _y0 = outY;
				project(_e[4], _e[5]);
				_g.drawLine(_x0, _y0, outX, outY);
				break;
			}
			case 8:
				// e[11] triangles with six coordinates each from index 13; triangle 1 reads
				// e[19..24].
				for (int _k = 0; _k < _e[11]; _k++)
				{
					int _p = 13 + _k * 6;
					project(_e[_p], _e[_p + 1]);
					int _x0 = outX, _y0 = outY;
					project(_e[_p + 2], _e[_p + 3]);
					int _x1 = outX, _y1 = outY;
					project(_e[_p + 4], _e[_p + 5]);
					_g.fillTriangle(_x0, _y0, _x1, _y1, outX, outY);
				}
				break;
			}
		}
	}

	/** Anchor-relative point -> screen (outX, outY): track offset, scale, rotation. */
	private static void project(int _lx, int _ly)
	{
		// Offset, then scale, then rotate; long keeps the 16.16 products from overflowing and
		// +32768 rounds. At 90 degrees (cos 0, sin 65536) the point (10, 0) lands 10 px below the
		// anchor.
		long _x = (long) (_lx + offX) * sx >> 10;
		long _y = (long) (_ly + offY) * sy >> 10;
		outX = drawX + (int) ((_x * cos - _y * sin + 32768) >> 16);
		outY = drawY + (int) ((_x * sin + _y * cos + 32768) >> 16);
	}

	/** Per channel product of two tints (0x80 = 1.0). */
	private static int mixTint(int _a, int _b)
	{
		int _c = 0xff000000;
		for (int _s = 0; _s <= 16; _s += 8)
		{
			// Each channel product is shifted by 7 and clamped: 0xC0 * 0xC0 >> 7 = 288 becomes
			// 255. Alpha is forced opaque.
			_c |= Math.min(255, ((_a >> _s) & 0xff) * ((_b >> _s) & 0xff) >> 7) << _s;
		}
		return _c;
	}

	/** The RGB colour _c under the tint of the draw in progress (the alpha byte of the tint is ignored). */
	private static int color(int _c)
	{
		// A neutral tint returns the colour unchanged and skips the per-channel work.
		if ((drawTint & 0xffffff) == 0x808080)
		{
			return _c & 0xffffff;
		}
		int _out = 0;
		for (int _s = 0; _s <= 16; _s += 8)
		{
			int _v = (_c >> _s) & 0xff;
			int _t = (drawTint >> _s) & 0xff;
			if (blendMode == 3)
			{
				// Additive mode: a channel tint of 0xA0 adds (0x20 << 1) = 64. Multiply mode: 0x40
				// halves the channel.
				_v += (_t - 0x80) << 1;
			}
			else
			{
				_v = _v * _t >> 7;
			}
			_out |= Math.max(0, Math.min(255, _v)) << _s;
		}
		return _out;
	}

	/** Image part: drawRegion at the nearest quarter turn; scaled or tinted through the pixel buffer. */
	private static void drawImage(Graphics _g, int[] _e, int _rot)
	{
		Image _img = ImageUtil.image(_e[1]);
		if (_img == null)
		{
			return;
		}
		// The low 3 bits hold the transform, bits 4-11 the cell index, and the higher nibbles the
		// grid: with 4 columns, cell 6 is column 2, row 1.
		int _word  = _e[4];
		int _cols  = ((_word >> 12) & 0xf) + 1;
		int _cw    = _img.getWidth() / _cols;
		int _ch    = _img.getHeight() / (((_word >> 16) & 0xf) + 1);
		int _sub   = (_word >> 4) & 0xff;
		int _srcX  = (_sub % _cols) * _cw;
		int _srcY  = (_sub / _cols) * _ch;
		int _own   = TO_TURNS[_word & 7];
		// Rounds the rotation to the nearest quarter turn: 10000 + 8192 >> 14 gives 1.
		int _quarter = (((_rot & 0xffff) + 8192) >> 14) & 3;
		// Keeps the element's mirror bit and adds the turn counts mod 4.
		int _turns = (_own & 4) | (((_own & 3) + _quarter) & 3);
		boolean _ownOdd = (_own & 1) != 0;
		int _bw = _ownOdd ? _ch : _cw;
		int _bh = _ownOdd ? _cw : _ch;

		// Projects the centre of the element's own turned box, so both paths draw centred on that
		// point.
		project(_e[2] + (_bw >> 1), _e[3] + (_bh >> 1));
		boolean _odd = (_turns & 1) != 0;
		int _tw = _odd ? _ch : _cw;
		int _th = _odd ? _cw : _ch;
		// The fast path applies only when unscaled and neutral-tinted; both paths snap rotation to
		// quarter turns.
		if (sx == 1024 && sy == 1024 && (drawTint & 0xffffff) == 0x808080)
		{
			_g.drawRegion(_img, _srcX, _srcY, _cw, _ch, FROM_TURNS[_turns], outX, outY, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		// After an odd quarter turn the screen axes swap, so scaleY sizes the drawn width.
		boolean _swap = (_quarter & 1) != 0;
		int _dw = _tw * (_swap ? sy : sx) >> 10;
		int _dh = _th * (_swap ? sx : sy) >> 10;
		if (_dw <= 0 || _dh <= 0)
		{
			return;
		}
		int _n = _cw * _ch;
		buffer.allocateBuffer(8, _n, false);
		_img.getRGB(buffer.buffers[8], 0, _cw, _srcX, _srcY, _cw, _ch);
		buffer.bufferSizes[0] = drawTint | 0xff000000;
		// The per-pixel tint pass keeps each pixel's alpha and runs only when the opaque tint is
		// not neutral.
		if (buffer.bufferSizes[0] != NEUTRAL)
		{
			buffer.allocateBuffer(0, _n, false);
			for (int _i = 0; _i < _n; _i++)
			{
				int _p = buffer.buffers[8][_i];
				buffer.buffers[0][_i] = (_p & 0xff000000) | color(_p);
			}
		}
		int[] _src = buffer.getActiveBuffer();
		buffer.allocateBuffer(1, _dw * _dh, true);
		int[] _dst = buffer.buffers[1];
		for (int _v = 0; _v < _dh; _v++)
		{
			for (int _u = 0; _u < _dw; _u++)
			{
				// Nearest-neighbour sampling: each output pixel maps into the turned cell, and is
				// then rotated back one quarter step at a time into source coordinates; the mirror
				// bit flips the column.
				int _a = _u * _tw / _dw;
				int _b = _v * _th / _dh;
				int _aw = _tw, _bh2 = _th;
				for (int _k = _turns & 3; _k > 0; _k--)
				{
					int _s = _a;
					_a   = _b;
					_b   = _aw - 1 - _s;
					_s   = _aw;
					_aw  = _bh2;
					_bh2 = _s;
				}
				if ((_turns & 4) != 0)
				{
					_a = _cw - 1 - _a;
				}
				_dst[_v * _dw + _u] = _src[_b * _cw + _a];
			}
		}
		// Drawn centred on the projected point, with alpha processing on.
		_g.drawRGB(_dst, 0, _dw, outX - (_dw >> 1), outY - (_dh >> 1), _dw, _dh, true);
	}
}
