package unnamed;

public class Screen extends GameManager {

	private Screen() {
		super(0);
	}

	/** path is an image name with a resource index after ".png" ("/beikan.png0"). */
	public static void loadResource(String path) {
		loadSprite(path.substring(0, path.indexOf(".png") + 4));
	}

	public static Painter getPainter() {
		return (Painter) getCanvas();
	}

	/** The level index is the scene id; the level starts again after this frame. */
	public static void restartLevel(int level, int x, int y, int flag) {
		switchScene(level, x, y, flag);
	}
}
