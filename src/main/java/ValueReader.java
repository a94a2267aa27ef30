// Value table reader - values + offsets + flags
public final class ValueReader
{
	int   type;
	int[] values;
	int[] offsets;
	byte[]  flags;
	int  stride;

	public ValueReader(int _kind, int _stride)
	{
		this.type   = _kind;
		this.stride = _stride;
	}

	/**
	 * Reads a one-byte count, then per entry a four-byte offset, a flag byte and a typed value,
	 * returning the position after the last entry. Types 0, 3 and 4 take four bytes; 1 and 2 take
	 * one signed byte with _small_offsets, else a short; 5 takes a short shifted left 8, so 3
	 * becomes 768; any other type reads no value and stores -1.
	 */
	public final int readEntries(byte[] _data, int _pos, boolean _small_offsets)
	{
		int _p = _pos;
		int _n = _data[_p++] & 0xff;

		this.values  = new int[_n];
		this.offsets = new int[_n];
		this.flags   = new byte[_n];

		for (int _k = 0; _k < _n; _k++)
		{
			int _off = ((_data[_p++] & 0xff) << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | _data[_p++] & 0xff;

			this.offsets[_k] = _off;
			this.flags[_k]   = _data[_p++];
			int _val = -1;
			if (this.type != 0 && this.type != 3 && this.type != 4)
			{
				if (this.type != 1 && this.type != 2)
				{
					if (this.type == 5)
					{
						_val = (short) ((_data[_p++] << 8) | (_data[_p++] & 0xff)) << 8;
					}
				}
				else
				{
					if (_small_offsets)
					{
						_val = _data[_p++];
					}
					else
					{
						_val = (short) ((_data[_p++] << 8) | (_data[_p++] & 0xff));
					}
				}
			}
			else
			{
				_val = (_data[_p++] & 0xff) << 24 | ((_data[_p++] & 0xff) << 16) | ((_data[_p++] & 0xff) << 8) | _data[_p++] & 0xff;
			}
			this.values[_k] = _val;
		}
		return _p;
	}
}
