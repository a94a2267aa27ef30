/*
 * Loads shipped animation data through ImageUtil and AnimationLoader and checks sizes, frame
 * offsets, nodes, track values, timing and clamping. It also checks the empty animation returned
 * for an id that has no data.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Format A read through the shipped resources: frames, nodes, collision circles and keyframe tracks
public class GraphicsLoaderTest
{
	@Test
	public void planetHasItsCircleInAFreshTable()
	{
		Animation planet = new Animation(ImageUtil.load(2162693));
		assertEquals(64, planet.getWidth());
		assertEquals(-32, planet.getFrame(0).x);

		// The loop keeps the last shape in the final entry whose first value is 5.
		int[][] shapes = planet.getEntryTable().entries[planet.getEntryCount() - 1].elements;
		int[] circle = null;
		for (int i = 0; i < shapes.length; i++)
		{
			if (shapes[i][0] == 5)
			{
				circle = shapes[i];
			}
		}
		assertTrue(circle.length >= 13);
		assertEquals(32, circle[6]);
		circle[6] = 64;	// GameWorld scales its copy in place
		// Changing circle[6] must not show in a later getEntryTable call, which still reads 32.
		int[][] again = planet.getEntryTable().entries[0].elements;
		assertEquals(32, again[again.length - 1][6]);
	}

	@Test
	public void framesNodesAndClamping()
	{
		Animation badge = AnimationLoader.getInstance().load(1638421);
		assertEquals(2, badge.getNodes().length);
		assertEquals(6, badge.get(1).x);
		// Index 7 is past both nodes and yields a node with x 0 instead of throwing.
		assertEquals(0, badge.get(7).x);

		Animation glyphs = new Animation(ImageUtil.load(1638425, false), false);
		assertEquals(11, glyphs.getFrameCount());
		// A frame past the last one marks the animation finished, and its width then matches frame
		// 10, the last frame.
		glyphs.setFrame(99);
		assertTrue(glyphs.isFinished());
		assertEquals(glyphs.getFrame(10).width, glyphs.getWidth());

		Animation compass = new Animation(ImageUtil.load(1638424));
		assertEquals(18, compass.get(0).x);
		assertEquals(-18, compass.get(0).y);
	}

	@Test
	public void introPlaysItsFramesAndTracksThenFinishes()
	{
		UnitTemplate data = ImageUtil.load(196613);
		assertEquals(3, data.tracks[0].type);
		assertEquals(256, data.tracks[0].values[0]);
		assertEquals(700, data.tracks[0].offsets[1]);
		assertEquals(0xFF000000, data.tracks[1].values[0]);

		Animation intro = new Animation(data, false);
		assertTrue(intro.getDuration() >= 2000);
		intro.update(1000);
		assertFalse(intro.isFinished());
		// After 1000 ms, updating by the whole duration passes the end, so the animation is
		// finished.
		intro.update(intro.getDuration());
		assertTrue(intro.isFinished());

		Animation burst = AnimationLoader.getInstance().load(851971);
		burst.update(100);
		assertEquals(18, burst.getWidth());
		assertFalse(burst.isFinished());
		// After 1100 ms in total, the burst has grown from 18 to 30 px wide and is finished.
		burst.update(1000);
		assertEquals(30, burst.getWidth());
		assertTrue(burst.isFinished());

		Animation star = new Animation(ImageUtil.load(196621, true), true);
		// Built with true as its second argument, this animation is not finished even 310 ms past
		// its duration.
		star.setTime(star.getDuration() + 310);
		assertEquals(1, star.getWidth());
		assertFalse(star.isFinished());
	}

	@Test
	public void missingDataIsEmptyAndFinished()
	{
		Animation none = AnimationLoader.getInstance().getAnimation(4242);
		assertNotNull(none);
		assertTrue(none.isFinished());
		assertEquals(0, none.getDuration());
		assertEquals(0, none.getNodes().length);
		assertNotNull(none.get(0));
		assertNotNull(none.getFrame(0));
		// Neither update nor setFrame may throw on the empty animation.
		none.update(50);
		none.setFrame(3);
	}
}
