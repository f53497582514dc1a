package unnamed;

public class Game extends MainMenuScreen {

	/** Enemies refresh the screen every this many frames. */
	public static int interval = 10;

	public static SpriteLoader bubbleImage;
}
