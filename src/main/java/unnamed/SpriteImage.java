package unnamed;

public class SpriteImage extends SpriteLoader {

	public static SpriteImage load(String path) {
		return null;
	}

	public static SpriteImage load(String path, int[] fromColors, int[] toColors) {
		return null;
	}
}
