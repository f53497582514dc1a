package unnamed;

public class DialogBuilder {

	public int[] itemCounts;

	public void addItem(int id, int icon, String[] description, String[] success, int a, int b, int c, String alreadyOwned) {
	}

	public boolean writeSlot(int slot) {
		return false;
	}

	public void setup() {
	}
}
