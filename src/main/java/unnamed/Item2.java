package unnamed;

/** A value held in a sprite's item slots (Actor2.setItem); merging adds to it. */
public class Item2 {

	public int value;

	public int getValue() {
		return value;
	}

	public void merge(int value) {
		this.value += value;
	}
}
