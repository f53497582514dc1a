package unnamed;

import javax.microedition.lcdui.Displayable;

public class Device {

	public static boolean consumed;

	public static int getWidth() {
		return 0;
	}

	public static int getHeight() {
		return 0;
	}

	public static Canvas getInstance() {
		return null;
	}

	public static Canvas getGraphics() {
		return null;
	}

	public static Canvas createCanvas() {
		return null;
	}

	public static Displayable getScreen() {
		return null;
	}

	public static SpriteLoader getBackgroundImage() {
		return null;
	}

	public static void flush() {
	}

	public static void clearScreen() {
	}

	public static boolean isPaused() {
		// True while a purchase dialog holds the game.
		return DialogBuilderImpl.open;
	}

	public static boolean hasPendingAction() {
		// True while a purchase waits for the billing service's answer.
		return DialogBuilderImpl.charging;
	}

	public static boolean isUnlocked(int level) {
		// Level indexes up to 17 are the trial; later ones only once the story (offer 6) is bought,
		// as the bought counts record it.
		return level <= 17 || MainMenuScreen.gameEngine.itemCounts[6] > 0;
	}

	public static boolean isConnected() {
		// Whether the billing service can be reached.
		return SmsBilling.isConnected();
	}

	public static void setStatusVisible(boolean visible) {
		// The billing service stand-in has no status display to show or hide.
	}

	public static boolean isTrialExpired() {
		// True when the running level lies past the trial and the story is not bought.
		return GameManager.currentScreen != null && !isUnlocked(GameManager.currentScreen.levelIndex);
	}

	public static boolean supportsPattern() {
		return false;
	}

	public static boolean isSelectPressed() {
		return false;
	}

	public static boolean isOkPressed() {
		return false;
	}

	public static boolean isCancelPressed() {
		return false;
	}

	public static boolean isAnyKeyPressed() {
		return false;
	}

	public static boolean isDismissed() {
		return false;
	}

	public static boolean isFastScroll() {
		return false;
	}

	public static boolean wasPressed(int key) {
		return false;
	}

	public static boolean isHeld(int key) {
		return false;
	}

	public static boolean isKeyHeld(int key) {
		return false;
	}

	public static boolean isRepeat(int key) {
		return false;
	}

	public static void releaseKeys() {
	}

	public void refresh(boolean full) {
	}
}
