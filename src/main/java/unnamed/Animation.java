package unnamed;

public class Animation {

	public short[][] frames;

	public short[][] boxes;

	public short[][] offsets;

	public short[] boxLeft;

	public short[] boxRight;

	public short[] boxTop;

	public short[] boxBottom;

	public Item2[] getItems() {
		return null;
	}

	public void load() {
	}
}
