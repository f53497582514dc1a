package unnamed;

public class Game extends MainMenuScreen {

	public static int interval;

	public static SpriteLoader bubbleImage;
}
