// Gravity処理
public final class GravityField
{
	int planetX, planetY, radius, gravity, sizeScale, color;
	int[][] entities;
	Animation orbitSprite;
	int id;
	boolean enabled;
	boolean pullsPlayer;
	boolean isVisible;
	boolean pullsItems;
	int landEvent;
	int poundEvent;
	boolean pullsEnemies;
	int unitCount;
	int unitIndex;
	int tag;
	int posX, posY, scale;

	// 惑星の位置決め
	public final void setPosition(int x, int y)
	{
		// Stores the centre that applyGravity measures every actor distance from.
		planetX = x;
		planetY = y;
	}

	/**
	 * Checks only entity rows whose first slot is 5, and measures each one from the field's own
	 * centre. delta is the overlap of the actor radius plus entry[6]<<6 against the distance. For
	 * example, radius 640 plus 1280 at distance 1800 gives delta 120, which pushes the actor 120
	 * units away from the centre. Returns whether any entry overlapped.
	 */
	public final boolean applyGravity(Actor actor)
	{
		int maxCode = 0;
		int targetX = 0;
		int targetY = 0;
		int minDist = Integer.MAX_VALUE;
		boolean hasPuller = false;
		int maxValue = 0;

		for (int i = 0; i < entities.length; ++i)
		{
			int[] entry = entities[i];
			int toX = actor.posX;
			int toY = actor.posY;

			if (entry[0] != 5)
			{
				continue;
			}

			int dx = planetX - actor.posX;
			int dy = planetY - actor.posY;

			maxCode = Geometry.length(dx, dy);
			int delta = (actor.radius + (entry[6] << 6) - maxCode);

			// A zero distance would divide by zero below, so the actor is nudged by (1,1) and the
			// entry is skipped.
			if (maxCode == 0)
			{
				System.out.println("[WRN] Arithmatic Exception at Planet.applySpaceAndCalculateNormal()");
				actor.setPosition(toX + 1, toY + 1);
				continue;
			}

			if (maxCode < minDist)
			{
				minDist = maxCode;
				targetX = dx;
				targetY = dy;
				// altitude becomes the clamped gap to the surface of the nearest entry, and is 0
				// when overlapping.
				maxValue = -delta;
				if (maxValue < 0)
				{
					maxValue = 0;
				}
			}

			if (delta >= 0)
			{
				hasPuller = true;
				int adjustX = (delta * dx) / maxCode;
				int adjustY = (delta * dy) / maxCode;

				if (actor.collidesWithPlanets)
				{
					actor.setPosition((toX - adjustX), (toY - adjustY));
				}
			}
		}
		if (minDist != Integer.MAX_VALUE)
		{
			// The heading points toward the nearest centre, scaled to a length of about 64.
			actor.setHeadingVector((targetX << 6) / minDist, (targetY << 6) / minDist);
		}
		actor.altitude = maxValue;
		actor.boost = minDist;
		return hasPuller;
	}
}
