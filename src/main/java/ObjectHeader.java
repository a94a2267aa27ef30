// Object data header - flags + 6 parameters + trailing byte
public final class ObjectHeader
{
	int   bounds[];
	int   x;
	int   y;
	boolean  enabled;
	boolean  visible;
	int   width;
	int   height;
	int   speed;
	int   delay;
	int   life;
	int   maxHealth;
	boolean  loop;

	/**
	 * Parses a 43-byte record from _o[0] and writes the next position back into _o[0], so one
	 * array can walk a list of records; starting at 10 leaves 53.
	 */
	public ObjectHeader(byte[] _data, int[] _o)
	{
		int _p = _o[0];
		// Two big-endian 32-bit values whose unmasked first byte carries the sign, so bytes FF FF
		// FF FE read as -2.
		this.bounds = new int[] { (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff), (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff) };

		this.x    = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.y    = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);

		// Any nonzero byte reads as true.
		this.enabled  = _data[_p++] != 0;
		this.visible  = _data[_p++] != 0;

		this.width  = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.height  = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.speed  = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.delay  = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.life = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.maxHealth   = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.loop = _data[_p++] != 0;
		// The position is written back only after every field is read, so short data throws and
		// leaves _o[0] unchanged.
		_o[0]   = _p;
	}
}
