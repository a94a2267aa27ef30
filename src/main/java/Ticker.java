/**
 * Advances its map state and form timer by the same elapsed time on each update.
 */
public final class Ticker
{
	private MapState   state = new MapState(null);
	private Form timer = new Form();

	public Ticker(Animation _h)
	{
	}

	public final void update(int _dt)
	{
		this.state.update(_dt);
		this.timer.tick(_dt);
	}
}
