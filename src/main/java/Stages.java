/**
 * Holds ten stage rows and ids, five stages to a level via levelOf, with stages 4 and 9 as bosses.
 * starsFor grades a score against row _level's third value: with 140, scores 140, 70, 69 and 0
 * give 2, 1, 0 and -1.
 */
public final class Stages
{
	public static final int[][] stageInfo = new int[][] 													{ {95, 10, 140}, {96, 12, 180}, {97, 20, 350}, {98, 25, 370}, {99, 80, 840}, {100, 90, 650}, {101,90, 900}, {102,70,280}, {103,170,450}, {104,90,1640} };
	private static           int[]      ids         = new int[] 											{ 6553601, 6553605, 6553609, 6553613, 6619137, 6619141, 6619145, 6684674, 6684678, 6750209 };
	
	public static boolean isBoss(int stage)
	{
		if (stage % 5 == 4)
		{
			return true;
		}
		return false;
	}

	public static final int levelOf(int stage)
	{
		return stage / 5;
	}

	public static int starsFor(int _level, int _score)
	{
		if (_score >= stageInfo[_level][2])
		{
			return 2;
		}
		if (_score >= stageInfo[_level][2] >> 1)
		{
			return 1;
		}
		if (_score > 0)
		{
			return 0;
		}
		return -1;
	}

	static final int idAt(int _idx)
	{
		return ids[_idx];
	}

	public static final int count()
	{
		return stageInfo.length;
	}
}
