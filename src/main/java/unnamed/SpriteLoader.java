package unnamed;

public class SpriteLoader {

	public static SpriteLoader load(String path) {
		return null;
	}

	public static SpriteLoader createFilled(int w, int h, int color, int alpha) {
		return null;
	}

	public int width() {
		return 0;
	}

	public int height() {
		return 0;
	}

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}
}
