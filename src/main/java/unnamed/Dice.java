package unnamed;

public class Dice {

	public int roll(int n) {
		return 0;
	}

	public int get(int index) {
		return 0;
	}
}
