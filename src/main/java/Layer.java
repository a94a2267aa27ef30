// Tagged layer of a stage chunk: type 0 SectionLoader, 1 AnimLayer, 2 LevelLayout, 3 EventLayer
public final class Layer
{
	/**
	 * type tells which class data holds, so check it before casting data.
	 */
	final int    type;
	final Object data;

	private Layer(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}

	public Layer(SectionLoader section)
	{
		this(0, section);
	}

	public Layer(AnimLayer layer)
	{
		this(1, layer);
	}

	public Layer(LevelLayout layout)
	{
		this(2, layout);
	}

	public Layer(EventLayer events)
	{
		this(3, events);
	}
}
