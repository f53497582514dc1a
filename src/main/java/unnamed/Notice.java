package unnamed;

/**
 * Short notices in play ("怒气不足", "自动补血", ...), and two values the save keeps.
 */
public class Notice {

	public static boolean enabled;

	public static int progress;

	/**
	 * Shows the text in a box over the running scene; it turns by itself after 10 frames, or at
	 * a key.
	 */
	public static void show(String text) {
		GameMenus.showTextPages((GameScreen) Entity.game, text, 0, 10, true);
	}
}
