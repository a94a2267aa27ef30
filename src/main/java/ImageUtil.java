import javax.microedition.lcdui.Image;

// Loads animation data (format A, /r/<id>.bin) and the images its parts show (/r/<id>.png)
//   u8 flags (bit0 loop, bit1 compact, bit2 packed cells), s16 originX, s16 originY,
//   u8 frames x { u16 (compact) | u32 duration ms, then the frame table read by TileTableReader },
//   u8 tracks x { u8 kind, keyframes read by ValueReader }
public final class ImageUtil
{
	/**
	 * Templates are kept only when load is called with _keep.
	 */
	private static IntObjectMap templates = new IntObjectMap();
	private static IntObjectMap images    = new IntObjectMap();

	public static UnitTemplate load(int _id)
	{
		return load(_id, false);
	}

	/** Reads the animation data of _id; with _keep the parsed data is kept and shared by later loads. */
	public static UnitTemplate load(int _id, boolean _keep)
	{
		// A kept template is shared even when this call passes _keep false.
		UnitTemplate _t = (UnitTemplate) templates.get(_id);

		if (_t != null)
		{
			return _t;
		}
		byte[] _b = Platform.loadResource(_id);

		if (_b == null)
		{
			// A missing resource gives an empty template that is not kept, so the next load tries
			// again.
			return new UnitTemplate(0);
		}
		boolean _compact = (_b[0] & 2) != 0;
		boolean _packed  = (_b[0] & 4) != 0;
		// The header is 6 bytes: flags, originX, originY, then the frame count.
		int     _n       = _b[5] & 0xff;
		int     _p       = 6;

		_t         = new UnitTemplate(_n);
		_t.looping = (_b[0] & 1) != 0;
		// The cast sign-extends the 16-bit value, so origins can be negative.
		_t.originX = (short) ((_b[1] << 8) | (_b[2] & 0xff));
		_t.originY = (short) ((_b[3] << 8) | (_b[4] & 0xff));
		TileTableReader _reader = new TileTableReader(true);

		for (int _i = 0; _i < _n; _i++)
		{
			if (_compact)
			{
				// Compact durations are unsigned 16-bit, up to 65535 ms.
				_t.durations[_i] = ((_b[_p] & 0xff) << 8) | (_b[_p + 1] & 0xff);
			}
			else
			{
				_t.durations[_i] = (_b[_p] << 24) | ((_b[_p + 1] & 0xff) << 16) | ((_b[_p + 2] & 0xff) << 8) | (_b[_p + 3] & 0xff);
			}
			// readTable returns the position after the frame table. parts and nodes take the
			// arrays it has just filled.
			_p              = _reader.readTable(_b, _p, _compact, _packed);
			_t.parts[_i]    = _reader.palettes;
			_t.nodes[_i]    = _reader.regions;
			for (int _k = 0; _k < _t.nodes[_i].length; _k++)
			{
				// Nodes become relative to the animation origin.
				_t.nodes[_i][_k].x -= _t.originX;
				_t.nodes[_i][_k].y -= _t.originY;
			}
		}
		// Tracks follow the last frame, one count byte, then a kind byte per track.
		_t.tracks = new ValueReader[_b[_p++] & 0xff];
		for (int _i = 0; _i < _t.tracks.length; _i++)
		{
			_t.tracks[_i] = new ValueReader(_b[_p++] & 0xff, _n);
			_p            = _t.tracks[_i].readEntries(_b, _p, _compact);
		}
		if (_keep)
		{
			templates.put(_id, _t, false);
		}
		return _t;
	}

	/** One frame showing image _id centred on the anchor; no frames when the image is missing. */
	public static UnitTemplate create(int _id)
	{
		Image _img = image(_id);

		if (_img == null)
		{
			return new UnitTemplate(0);
		}
		UnitTemplate _t = new UnitTemplate(1);
		int[] _out = new int[2];

		decodeTile(_id, 0, 0, 1, false, _out);
		// The image is centred by offsetting half its size. For example, a 32x16 image gets -16,
		// -8.
		_t.parts[0] = new int[][] { { 1, -(_img.getWidth() >> 1), -(_img.getHeight() >> 1), _out[0], _out[1] } };
		_t.nodes[0] = new FrameRect[0];
		return _t;
	}

	public static int interpolate(int _a, int _b, int _t, int _total)
	{
		// A zero or negative total gives the end value. For example, interpolate(0, 100, 1, 4) is
		// 25.
		if (_total <= 0)
		{
			return _b;
		}
		return _a + (_b - _a) * _t / _total;
	}

	/**
	 * Decodes an image part: _out[0] = image id, _out[1] = transform (bits 0-3), cell index (bits 4-11),
	 * columns - 1 (bits 12-15) and rows - 1 (bits 16-19). Packed: the cell byte holds rows - 1 in its
	 * high nibble and the cell index in its low nibble; otherwise the image is one row of _count cells.
	 */
	public static void decodeTile(int _ref, int _sub, int _trans, int _count, boolean _packed, int[] _out)
	{
		int _rows = 0;

		if (_packed)
		{
			// For example, packed _sub 0x23 gives rows - 1 = 2 and cell index 3.
			_rows = _sub >> 4;
			_sub &= 0xf;
		}
		_out[0] = _ref;
		_out[1] = (_trans & 7) | (_sub << 4) | ((_count - 1) << 12) | (_rows << 16);
	}

	/** The image /r/<_id>.png, loaded once and kept until released. */
	static Image image(int _id)
	{
		Image _img = (Image) images.get(_id);

		if (_img == null)
		{
			_img = Platform.getImage(_id);
			if (_img != null)
			{
				// Images stay cached until release.
				images.put(_id, _img, true);
			}
		}
		return _img;
	}

	/** Drops the kept image _id; it is loaded again when next drawn. */
	static void release(int _id)
	{
		if (images.get(_id) != null)
		{
			// The entry is set to null so that image() loads it again.
			images.put(_id, null, true);
		}
	}
}
