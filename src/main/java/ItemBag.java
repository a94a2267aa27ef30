/**
 * Thirty GravityField slots with a count that starts at zero.
 */
public final class ItemBag {
	GravityField[] entries;
	int count;

	public ItemBag() {
		this.entries = new GravityField[30];
		this.count = 0;
	}
}
