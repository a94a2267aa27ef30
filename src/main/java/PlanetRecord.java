// Reads a fixed-layout header record; the read position is passed in and returned through _offs[0]
public final class PlanetRecord
{
	int   coords[];
	int   id;
	boolean  enabled;
	boolean  pullsPlayer;
	boolean  pullsEnemies;
	boolean  pullsItems;
	int   gravity;
	int landEvent;
	int   poundEvent;
	int   color;
	int   scalePercent;
	int   animId;

	/**
	 * Parses a 45-byte record from _offs[0] and stores the position after it back in _offs[0], so
	 * callers can read records back to back.
	 */
	public PlanetRecord(byte[] _data, int[] _offs)
	{
		int _p = _offs[0];
		// Each int is big-endian with a sign-carrying first byte; coords takes the first eight
		// bytes as two ints.
		this.coords = new int[] { (_data[_p++] << 24) |
		                          (_data[_p++] & 0xff) << 16 |
		                          (_data[_p++] & 0xff) << 8 |
		                          (_data[_p++] & 0xff), (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff) };
		this.id   = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		// Four one-byte flags, each true when nonzero.
		this.enabled  = _data[_p++] != 0;
		this.pullsPlayer  = _data[_p++] != 0;
		this.pullsEnemies  = _data[_p++] != 0;
		this.pullsItems  = _data[_p++] != 0;
		this.gravity  = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.landEvent  = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.poundEvent = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.color = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		this.scalePercent   = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		// Five bytes are skipped unread; the position must still advance so animId starts at byte
		// 41 of the record.
		_p++;
		_p++;
		_p++;
		_p++;
		_p++;
		this.animId = (_data[_p++] << 24) | (_data[_p++] & 0xff) << 16 | (_data[_p++] & 0xff) << 8 | (_data[_p++] & 0xff);
		// Short data throws ArrayIndexOutOfBoundsException before this line, leaving _offs[0]
		// unchanged.
		_offs[0]   = _p;
	}
}
