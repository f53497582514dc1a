package unnamed;

public class Screen extends GameManager {

	private Screen() {
		super(0);
	}

	public static void loadResource(String path) {
	}

	public static Painter getPainter() {
		return null;
	}

	public static void restartLevel(int level, int a, int b, int c) {
	}
}
