package unnamed;

public class Item {

	public int id;

	public int count;

	public static byte[] shopFlags;

	public Item(int id) {
	}

	public int itemId() {
		return 0;
	}

	public int rarity() {
		return 0;
	}

	public String getName() {
		return null;
	}

	public int getColor() {
		return 0;
	}

	public int buyPrice() {
		return 0;
	}

	public int sellPrice() {
		return 0;
	}

	public int upgradePrice() {
		return 0;
	}

	public int getUpgradeChance() {
		return 0;
	}

	public boolean isMaxLevel() {
		return false;
	}

	public void upgrade(boolean toMax) {
	}

	public void drawAt(Canvas canvas, int x, int y) {
	}

	public void drawIcon(Canvas canvas) {
	}

	public void drawWithCompare(Canvas canvas, Item other) {
	}
}
