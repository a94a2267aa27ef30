// Shared animation resources
public final class ResourceRegistry {
    // tables
    static Animation tableA;
    static Animation tableB;
    static FrameRect registry;
}
