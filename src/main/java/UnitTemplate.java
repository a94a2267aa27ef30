// Parsed animation data: per frame its parts (TileTableReader), nodes and duration, plus keyframe tracks
public final class UnitTemplate
{
	int[][][]     parts;
	int           originX;
	int           originY;
	int[]         durations;
	FrameRect[][] nodes;
	ValueReader[] tracks;
	boolean       looping;

	public UnitTemplate(int _frames)
	{
		this.parts     = new int[_frames][][];
		this.durations = new int[_frames];
		this.nodes     = new FrameRect[_frames][];
		// An empty array rather than null, so templates without keyframe tracks can be looped
		// over; parts and nodes stay null per frame until filled.
		this.tracks    = new ValueReader[0];
	}
}
