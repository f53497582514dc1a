package unnamed;

/**
 * The purchase offers of the game: each offer is registered by id, and itemCounts[id] holds how
 * many times it has been bought.
 */
public abstract class DialogBuilder {

	public int[] itemCounts;

	public abstract void addItem(int id, int icon, String[] description, String[] success, int a, int b, int c, String alreadyOwned);

	/** Runs the purchase of offer slot; true only when it was paid. */
	public abstract boolean writeSlot(int slot);

	public abstract void setup();
}
