package unnamed;

public class ParticleSystem {

	public int[] slots;

	public static void lock(int id) {
	}

	public static void unlock() {
	}

	public void load(String path) {
	}

	public void setPosition(int x, int y) {
	}

	public void setSize(int w, int h) {
	}

	public void setSpread(int dx, int dy) {
	}

	public void setActive(boolean active) {
	}

	public void update() {
	}

	public void draw(Painter painter) {
	}
}
