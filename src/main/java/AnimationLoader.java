import java.util.Vector;

// Shared cache of loaded animations (id -> Animation). A flag true marks an entry that
// GameController.leaveScreen releases; GameEngine.clearTableEntries pins entries by clearing it.
public final class AnimationLoader
{
	private static AnimationLoader instance;

	IntObjectMap cache = new IntObjectMap();
	/** Ids queued by load(int[]) and not loaded yet */
	Vector       pending;

	/**
	 * Created lazily on first use.
	 */
	public static AnimationLoader getInstance()
	{
		if (instance == null)
		{
			instance = new AnimationLoader();
		}
		return instance;
	}

	/** Queues ids for loadPending; a null list and -1 entries are skipped. */
	public final void load(int[] _ids)
	{
		if (_ids == null)
		{
			return;
		}
		if (this.pending == null)
		{
			this.pending = new Vector();
		}
		for (int _i = 0; _i < _ids.length; _i++)
		{
			if (_ids[_i] != -1)
			{
				// Duplicate ids may be queued; load(int) builds each id only once because it
				// checks the cache.
				this.pending.addElement(new Integer(_ids[_i]));
			}
		}
	}

	/** Loads up to _count queued ids. */
	public final void loadPending(int _count)
	{
		// _count is tested last, so it is not used up when the queue is empty; ids are loaded
		// oldest first.
		while (this.pending != null && !this.pending.isEmpty() && _count-- > 0)
		{
			int _id = ((Integer) this.pending.elementAt(0)).intValue();
			this.pending.removeElementAt(0);
			this.load(_id);
		}
	}

	public final Animation getAnimation(int _id)
	{
		return this.load(_id);
	}

	/** The cached animation of _id, loaded and cached (releasable) when absent. */
	public final Animation load(int _id)
	{
		Animation _a = (Animation) this.cache.get(_id);

		if (_a == null)
		{
			_a = new Animation(ImageUtil.load(_id));
			// true marks the entry as releasable.
			this.cache.put(_id, _a, true);
		}
		return _a;
	}
}
