// Event layer of a two-layer panel (chunk entry type 3); nothing of it is read by the game
public final class EventLayer
{
	/**
	 * Reads nothing, so the resource is not opened.
	 */
	public EventLayer(int _res, Context _context, TileMap _map)
	{
	}
}
