// Load context passed to the stage readers and to Tile.load while a stage is built
public final class Context
{
}
