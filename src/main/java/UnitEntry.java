// One frame's parts as elements relative to the animation's anchor (the origin is subtracted).
// Element: [0] kind, [1] colour (image id for kind 1), [2],[3] first point, [4],[5] size or second point
// (kind 1: the decoded image word), [6] radius (kinds 3, 5, 6), [7..10] bounds left, top, right, bottom,
// [11] triangle count (kind 8), [12] radius again, [13..] the triangles' points (kind 8).
public final class UnitEntry
{
	int[][] elements;

	public UnitEntry(int[][] _part, int _ox, int _oy)
	{
		this.elements = new int[_part.length][];

		for (int _i = 0; _i < _part.length; _i++)
		{
			int[] _p    = _part[_i];
			int   _kind = _p[0];
			int[] _e;

			if (_kind == 8)
			{
				int _n = _p[2];
				// 13 header slots, then n triangles of three points each (6 ints per triangle);
				// the points are read as x,y pairs from _p[3] on.
				_e     = new int[13 + _n * 6];
				_e[11] = _n;
				// Bounds start at the opposite extremes so the first point sets them; right and
				// bottom are exclusive (+1).
				_e[7]  = _e[8] = Integer.MAX_VALUE;
				_e[9]  = _e[10] = Integer.MIN_VALUE;
				for (int _k = 0; _k < _n * 6; _k += 2)
				{
					int _x = _p[3 + _k] - _ox;
					int _y = _p[4 + _k] - _oy;
					_e[13 + _k] = _x;
					_e[14 + _k] = _y;
					_e[7]  = Math.min(_e[7], _x);
					_e[8]  = Math.min(_e[8], _y);
					_e[9]  = Math.max(_e[9], _x + 1);
					_e[10] = Math.max(_e[10], _y + 1);
				}
				if (_n == 0)
				{
					// With no triangles the bounds would stay at MAX/MIN, so they are zeroed
					// instead.
					_e[7] = _e[8] = _e[9] = _e[10] = 0;
				}
				else
				{
					// The first triangle point doubles as the element's reference point.
					_e[2] = _e[13];
					_e[3] = _e[14];
				}
			}
			else if (_kind == 1)
			{
				_e     = new int[13];
				// Kind 1 has its own source layout: the point is at [1],[2], the image id at [3]
				// and the word at [4]. Its bounds collapse to that single point.
				_e[2]  = _p[1] - _ox;
				_e[3]  = _p[2] - _oy;
				_e[1]  = _p[3];
				_e[4]  = _p[4];
				_e[7]  = _e[9] = _e[2];
				_e[8]  = _e[10] = _e[3];
			}
			else
			{
				_e    = new int[13];
				_e[2] = _p[2] - _ox;
				_e[3] = _p[3] - _oy;
				_e[4] = _p[4];
				_e[5] = _p[5];
				if (_kind == 4)
				{
					// Kind 4 is a line, so its second point moves by the origin too; the bounds
					// are exclusive, as for kind 8.
					_e[4] -= _ox;
					_e[5] -= _oy;
					_e[7]  = Math.min(_e[2], _e[4]);
					_e[8]  = Math.min(_e[3], _e[5]);
					_e[9]  = Math.max(_e[2], _e[4]) + 1;
					_e[10] = Math.max(_e[3], _e[5]) + 1;
				}
				else if (_kind == 3 || _kind == 5 || _kind == 6)
				{
					_e[6]  = _p[4];
					_e[12] = _p[4];
					// Circle kinds are bounded by centre ± radius, with no +1. For example, centre
					// (10, 4) and radius 3 give 7, 1, 13, 7.
					_e[7]  = _e[2] - _e[6];
					_e[8]  = _e[3] - _e[6];
					_e[9]  = _e[2] + _e[6];
					_e[10] = _e[3] + _e[6];
				}
				else
				{
					// Other kinds are boxes: left/top plus width/height from [4],[5].
					_e[7]  = _e[2];
					_e[8]  = _e[3];
					_e[9]  = _e[2] + _e[4];
					_e[10] = _e[3] + _e[5];
				}
			}
			_e[0] = _kind;
			// Kind 1 already holds its image id in [1], so it is not overwritten here.
			if (_kind != 1)
			{
				_e[1] = _p[1];
			}
			this.elements[_i] = _e;
		}
	}
}
