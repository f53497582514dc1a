package unnamed;

public class FontCache {

	public static FontCache instance() {
		return null;
	}

	public int charWidth(char c) {
		return 0;
	}

	public int lineHeight() {
		return 0;
	}
}
