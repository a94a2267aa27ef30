/**
 * Tagged union wrapping one of several data classes with a type discriminator.
 */
public final class TaggedUnion {
    /**
     * Discriminator identifying the concrete type of the wrapped value (0=ImageHeader, etc.).
     */
    final int type;

    /**
     * The wrapped data object.
     */
    final Object value;

    /**
     * Private constructor with type tag and value.
     */
    private TaggedUnion(int type, Object value) {
        // The tag tells which class value holds: 0 for ImageHeader through 8 for EffectBlock, one
        // tag per public constructor.
        this.type = type;
        this.value = value;
    }

    /**
     * A null argument still records its tag, so value can be null whatever type says.
     */
    public TaggedUnion(ImageHeader image) {
        this(0, image);
    }

    public TaggedUnion(ObjectHeader obj) {
        this(1, obj);
    }

    public TaggedUnion(ImageItem item) {
        this(2, item);
    }

    public TaggedUnion(SpriteDefinition sprite) {
        this(3, sprite);
    }

    public TaggedUnion(EnemySpriteData data) {
        this(4, data);
    }

    public TaggedUnion(FrameHeader frame) {
        this(5, frame);
    }

    public TaggedUnion(Button button) {
        this(6, button);
    }

    public TaggedUnion(Cursor cursor) {
        this(7, cursor);
    }

    public TaggedUnion(EffectBlock effect) {
        this(8, effect);
    }
}
