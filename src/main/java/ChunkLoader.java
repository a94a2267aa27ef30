// Chunk loader - reads chunk blob and instantiates typed sub-readers
public final class ChunkLoader
{
	int  width;
	int  height;
	int[] palette;
	boolean flightAllowed;
	int  enemyTarget;
	final Layer[] entries;

	/**
	 * Fields are read strictly in sequence from the resource bytes with no tags, so any layout
	 * change must keep this order; a blob shorter than expected throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ChunkLoader(int _chunkId, Context _context, TileMap _map)
	{
		byte[] _data = Platform.loadResource(_chunkId);
		int    _p      = 0;
		// Big-endian 32-bit read: the first byte is shifted unmasked so its sign fills the top
		// bits, and the rest are masked to 0..255.
		this.width = (_data[_p++] << 24) | (_data[_p++] & 255) << 16 | (_data[_p++] & 255) << 8 | _data[_p++] & 255;
		// four bytes after the width are skipped
		_p += 4;
		this.height = (_data[_p++] << 24) | (_data[_p++] & 255) << 16 | (_data[_p++] & 255) << 8 | _data[_p++] & 255;
		this.palette = new int[_data[_p++] & 255];
		int _i;
		// The work is in the update clause, which stores each four-byte value and advances _i.
		for (_i = 0; _i < this.palette.length; this.palette[_i++] = (_data[_p++] << 24) | (_data[_p++] & 255) << 16 | (_data[_p++] & 255) << 8 | _data[_p++] & 255)
		{
		}
		this.flightAllowed  = _data[_p++] != 0;
		this.enemyTarget = (_data[_p++] << 24) | (_data[_p++] & 255) << 16 | (_data[_p++] & 255) << 8 | _data[_p++] & 255;
		this.entries  = new Layer[_data[_p++] & 255];
		_i            = 0;
		for (; _i < this.entries.length; ++_i)
		{
			// Each entry is five bytes: a four-byte resource id, then a type byte that picks the
			// reader.
			int _res = (_data[_p++] << 24) | (_data[_p++] & 255) << 16 | (_data[_p++] & 255) << 8 | _data[_p++] & 255;
			int _inst = _data[_p++] & 255;
			Layer _layer;
			switch (_inst)
			{
				case 0:
					_layer = new Layer(new SectionLoader(_res, _context));
					break;
				case 1:
					_layer = new Layer(new AnimLayer(_res, _context));
					break;
				case 2:
					_layer = new Layer(new LevelLayout(_res, _context));
					break;
				case 3:
					_layer = new Layer(new EventLayer(_res, _context, _map));
					break;
				default:
					// An unknown type leaves a null slot, so code reading entries must allow null.
					_layer = null;
					break;
			}
			this.entries[_i] = _layer;
		}
	}
}
