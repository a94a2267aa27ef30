// A rectangle of an animation frame: a node (attachment point) or the bounds of a frame
public final class FrameRect
{
	/**
	 * ImageUtil.load shifts the x and y of frame nodes by the animation origin.
	 */
	int x;
	int y;
	int width;
	int height;
	int id;

	public FrameRect(int _x, int _y, int _w, int _h, int _id)
	{
		this.x      = _x;
		this.y      = _y;
		this.width  = _w;
		this.height = _h;
		this.id     = _id;
	}
}
