// Tagged value: tag 0 holds a PlanetRecord, tag 1 a ByteRecord
public final class TaggedValue {
    /**
     * The tag is fixed by which constructor ran, so value can be cast by its tag.
     */
    final int tag;     // 0=PlanetRecord, 1=ByteRecord
    final Object value;

    private TaggedValue(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    public TaggedValue(PlanetRecord reader) {
        this(0, reader);
    }

    public TaggedValue(ByteRecord record) {
        this(1, record);
    }
}
