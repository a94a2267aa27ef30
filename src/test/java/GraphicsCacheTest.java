/*
 * Fills the AnimationLoader singleton's cache and pins one entry by clearing its flag. It then
 * runs the release loop by hand and checks that the pinned animation is still the same object. The
 * unpinned one is gone and reloads on demand. IntObjectMap keeps parallel keys, values and flags
 * arrays of buckets, addressed by hashSlot and then findSlot.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The shared animation cache: entries pinned as GameEngine.clearTableEntries does stay, the others are
// released as GameController.leaveScreen releases them
public class GraphicsCacheTest
{
	@Test
	public void pinnedEntriesSurviveTheRelease()
	{
		AnimationLoader loader = AnimationLoader.getInstance();
		loader.load(new int[] { 851968, -1, 1966080 });
		loader.load((int[]) null);
		loader.loadPending(100);
		assertNotNull(loader.cache.get(851968));
		Animation ring = loader.getAnimation(851968);
		assertSame(ring, loader.load(851968));

		IntObjectMap cache = loader.cache;
		int slot = cache.hashSlot(851968);
		// A false flag keeps an entry. The loop below frees only flagged entries and resets each
		// freed slot to key 0 with its flag true.
		cache.flags[slot][cache.findSlot(slot, 851968)] = false;

		for (int i = 0; i < cache.keys.length; i++)
		{
			if (cache.values[i] != null)
			{
				for (int j = 0; j < cache.values[i].length; j++)
				{
					if (cache.flags[i][j])
					{
						if (cache.values[i][j] != null)
						{
							((Animation) cache.values[i][j]).release();
						}
						cache.values[i][j] = null;
						cache.keys[i][j] = 0;
						cache.flags[i][j] = true;
					}
				}
			}
		}
		loader.pending = null;

		assertSame(ring, loader.cache.get(851968));
		assertNull(loader.cache.get(1966080));
		Animation walker = loader.getAnimation(1966080);
		assertEquals(2, walker.getFrameCount());
		assertSame(walker, loader.cache.get(1966080));
	}

	@Test
	public void emptyMapAnswersNull()
	{
		IntObjectMap map = new IntObjectMap();
		// With keys null, get must answer null, and put must still store the value.
		map.keys = null;
		assertNull(map.get(5));
		map.put(5, "five", true);
		assertEquals("five", map.get(5));
	}
}
