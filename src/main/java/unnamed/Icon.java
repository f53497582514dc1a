package unnamed;

public class Icon {

	public static int defaultFrame;

	public int getKind() {
		return 0;
	}

	public boolean canAssign() {
		return false;
	}

	public String getTitle() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public boolean isMaxLevel() {
		return false;
	}

	public int getUpgradeCost() {
		return 0;
	}

	public void levelUp() {
	}

	public void draw(Canvas canvas, int x, int y, SpriteLoader icons) {
	}
}
