package unnamed;

public class Item2 {

	public int getValue() {
		return 0;
	}

	public void merge(int value) {
	}
}
