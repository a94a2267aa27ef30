// Tile table reader - regions followed by typed entries
public final class TileTableReader
{
	FrameRect[]  regions;
	int[] palettes[];

	/**
	 * true starts with empty arrays; false leaves both null until readTable fills them.
	 */
	public TileTableReader(boolean _is)
	{
		if (_is)
		{
			this.regions  = new FrameRect[0];
			this.palettes = new int[0][];
		}
	}

	/**
	 * Parses from _pos and returns the position after the table; _big_endian_x picks one-byte
	 * signed positions and a 2-byte skipped header over big-endian shorts and a 4-byte header.
	 */
	public final int readTable(byte[] _data, int _pos, boolean _big_endian_x, boolean _packed_size)
	{
		int _p = _pos;

		if (_big_endian_x)
		{
			_p++;
			_p++;
		}
		else
		{
			_p++;
			_p++;
			_p++;
			_p++;
		}
		// Regions take 5 bytes each in the compact layout and 9 in the wide one, after a one-byte
		// count of up to 255.
		int _nr = _data[_p++] & 0xff;
		this.regions = new FrameRect[_nr];

		for (int _i = 0; _i < _nr; _i++)
		{
			int _region_id = _data[_p++] & 0xff;
			short    _x;
			short    _y;
			int  _w;
			int  _h;

			if (_big_endian_x)
			{
				// A byte widened to short keeps its sign, so 0xF6 becomes -10; widths and heights
				// stay unsigned 0..255 here.
				_x = _data[_p++];
				_y = _data[_p++];
				_w = _data[_p++] & 0xff;
				_h = _data[_p++] & 0xff;
			}
			else
			{
				_x = (short) ((_data[_p++] << 8) | (_data[_p++] & 0xff));
				_y = (short) ((_data[_p++] << 8) | (_data[_p++] & 0xff));
				_w = (short) ((_data[_p++] << 8) | (_data[_p++] & 0xff));
				_h = (short) ((_data[_p++] << 8) | (_data[_p++] & 0xff));
			}
			this.regions[_i] = new FrameRect(_x, _y, _w, _h, _region_id);
		}
		int _np = _data[_p++] & 0xff;
		this.palettes = new int[_np][];
		int[] _parsed_pal = new int[2];

		for (int _j = 0; _j < _np; _j++)
		{
			byte    _pid = _data[_p++];
			int[] _pe = null;

			if (_pid == 1)
			{
				_pe = new int[5];
				if (_big_endian_x)
				{
					_pe[1] = _data[_p++];
					_pe[2] = _data[_p++];
				}
				else
				{
					_pe[1] = (short) ((_data[_p++] << 8) | (_data[_p++] & 0xff));
					_pe[2] = (short) ((_data[_p++] << 8) | (_data[_p++] & 0xff));
				}
				int _wh = _data[_p++] & 0xff;
				// The packed byte holds a count minus one in its high nibble and flip bits in its
				// low one: 0x23 gives 3 and 3.
				int _ww = (_wh >> 4) + 1;
				int _flipbits = _wh & 0xf;

				ImageUtil.decodeTile((_data[_p++] << 24) |
				                     (_data[_p++] & 0xff) << 16 |
				                     (_data[_p++] & 0xff) << 8 |
				                     (_data[_p++] & 0xff), _data[_p++] & 0xff, _flipbits, _ww, _packed_size, _parsed_pal);
				// decodeTile writes into the shared _parsed_pal, so both results are copied out
				// before the next entry reuses it.
				_pe[3] = _parsed_pal[0];
				_pe[4] = _parsed_pal[1];
			}
			else
			{
				// Three colour bytes with alpha forced to 0xFF: 12 34 56 gives 0xFF123456.
				int _col = 0xff000000 | ((_data[_p++] & 0xff) << 16) | ((_data[_p++] & 0xff) << 8) | _data[_p++] & 0xff;
				int _nlines;

				if (_pid != 8)
				{
					_pe = new int[6];
				}
				if (_big_endian_x)
				{
					if (_pid == 8)
					{
						_nlines     = _data[_p++] & 0xff;
						// Type 8 holds a line count n then 6n values, giving a 3 + 6n array with n
						// at index 2 and values from index 3.
						_pe         = new int[3 + _nlines * 6];
						_pe[2]      = _nlines;
						int _total = _nlines * 6;

						for (int _k = 0; _k < _total; _k++)
						{
							_pe[_k + 3] = _data[_p++];
						}
					}
					else
					{
						_pe[2] = _data[_p++];
						_pe[3] = _data[_p++];
						// Type 4 reads its last two values signed; other types read them unsigned.
						if (_pid == 4)
						{
							_pe[4] = _data[_p++];
							_pe[5] = _data[_p++];
						}
						else
						{
							_pe[4] = _data[_p++] & 0xff;
							_pe[5] = _data[_p++] & 0xff;
						}
					}
				}
				else
				{
					int _start = 2;
					int _count = 4;

					if (_pid == 8)
					{
						_nlines = _data[_p++] & 0xff;
						_pe     = new int[3 + _nlines * 6];
						_pe[2]  = _nlines;
						_start  = 3;
						_count  = _nlines * 6;
					}
					for (int _k = 0; _k < _count; _k++)
					{
						_pe[_start + _k] = (short) ((_data[_p++] << 8) | (_data[_p++] & 0xff));
					}
				}
				_pe[1] = _col;
			}
			_pe[0]             = _pid;
			this.palettes[_j] = _pe;
		}
		return _p;
	}
}
