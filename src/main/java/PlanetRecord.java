// Reads a fixed-layout header record; the read position is passed in and returned through _offs[0]
public final class PlanetRecord
{
	int   coords[];
	int   size;
	boolean  flagA;
	boolean  flagB;
	boolean  flagC;
	boolean  flagD;
	int   timeout;
	int count;
	int   offset;
	int   length;
	int   mode;
	int   extra;

	public PlanetRecord(byte[] _data, int[] _offs)
	{
		int _p = _offs[0];
		this.coords = new int[] { (_data[_p++] << 24) |
		                          (_data[_p++] & 0xff) << 16 |
		                          (_data[_p++] & 0xff) << 8 |
		                          (_data[_p++] & 0xff), (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff) };
		this.size   = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.flagA  = _data[_p++] != 0;
		this.flagB  = _data[_p++] != 0;
		this.flagC  = _data[_p++] != 0;
		this.flagD  = _data[_p++] != 0;
		this.timeout  = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.count  = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.offset = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.length = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.mode   = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		_p++;
		_p++;
		_p++;
		_p++;
		_p++;
		this.extra = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		_offs[0]   = _p;
	}
}
