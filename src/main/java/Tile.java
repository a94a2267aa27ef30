/**
 * An entry of the global preload list ({@link TileMap}): an animation loaded before the stage starts.
 */
public final class Tile {
	private final int id;

	public Tile(int id) {
		this.id = id;
	}

	/** Loads the animation into the shared cache. */
	public final void load(Context context) {
		// The context is not used; the id alone picks what the shared loader loads.
		AnimationLoader.getInstance().load(this.id);
	}
}
