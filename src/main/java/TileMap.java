/**
 * Tile map loaded from a resource: a list of rows of tiles.
 */
public final class TileMap {
	final TileRow[] layers;

	/**
	 * Byte 0 is the layer count. Each layer has three bytes (tile count, width, height), followed
	 * by that many 4-byte big-endian tile ids.
	 */
	public TileMap(int resSource, Context context) {
		byte[] dataContainer = Platform.loadResource(resSource);
		int index = 0;
		// Reading starts at 1 because byte 0 is read directly below.
		index++;

		int layerCount = dataContainer[0] & 255;
		this.layers = new TileRow[layerCount];

		for (int layerIndex = 0; layerIndex < layerCount; ++layerIndex) {
			int tileCount = dataContainer[index++] & 255;
			int width = dataContainer[index++] & 255;
			int height = dataContainer[index++] & 255;
			Tile[] tiles = new Tile[tileCount];

			for (int tileIndex = 0; tileIndex < tileCount; ++tileIndex) {
				int tileId;
				// Bytes FF FF FF FF give -1, which leaves that slot null.
				if ((tileId = (dataContainer[index++] << 24 | (dataContainer[index++] & 255) << 16 | (dataContainer[index++] & 255) << 8 | dataContainer[index++] & 255)) != -1) {
					tiles[tileIndex] = new Tile(tileId);
				}
			}

			this.layers[layerIndex] = new TileRow(tiles, width, height);
		}
	}
}
