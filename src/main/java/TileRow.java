/**
 * A row of tiles that belongs to a {@link TileMap}.
 */
public final class TileRow {
	/** The row's tiles; an entry is null where no tile is set. */
	final Tile[] tiles;

	/** Creates a row holding the given tiles; the two sizes are not kept. */
	public TileRow(Tile[] tiles, int width, int height) {
		// The array is kept as given, not copied.
		this.tiles = tiles;
	}
}
