package unnamed;

/**
 * BattleScene's messages and the game-over path, shown through GameMenus' dialogs.
 */
public class Hud {

	/** Saved flag bytes (cleared on a new game, written and read by BattleScene's save). */
	public static byte[] flags = new byte[32];

	/**
	 * Past the free-revival levels: runs GameMenus' game-over path, which offers the revival
	 * purchase (slot 7) and, only when it is paid, revives the hero. Unpaid (or without the story
	 * purchase) it stops the screen and returns to the title. True when the hero lives on.
	 */
	public static boolean canRevive() {
		GameMenus.handleGameOver();
		// The key that answered the notice or the offer is used up: the scene's frame goes on
		// after this, and the left soft key would open the value-added menu.
		Device.releaseKeys();
		return GameManager.currentScreen.running;
	}

	/**
	 * The revival itself was granted by the purchase path (GameMenus.handleGameOver calls
	 * playerData.revive()); here the screen is repainted after the purchase dialog.
	 */
	public static void revive() {
		refresh();
	}

	public static void showTip(String text, int color) {
		GameMenus.showInfo(text, color);
	}

	public static void showWarning(String text, int color) {
		GameMenus.showSuccess(text, color);
	}

	public static void refresh() {
		GameManager.refresh();
	}

	/** Paged text: count grow-in frames, delay frames per page (0 waits for a key). */
	public static void showDialog(EntityList screen, String text, int count, int delay, boolean refresh) {
		GameMenus.showTextPages((GameScreen) screen, text, count, delay, refresh);
	}
}
