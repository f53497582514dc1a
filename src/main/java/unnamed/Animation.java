package unnamed;

public class Animation {

	/** STUB so the world compiles; the actor part owns Animation. */
	public Animation(int set, int palette) {
	}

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
