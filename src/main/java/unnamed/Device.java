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
		return false;
	}

	public static boolean hasPendingAction() {
		return false;
	}

	public static boolean isUnlocked(int level) {
		return false;
	}

	public static boolean isConnected() {
		return false;
	}

	public static void setStatusVisible(boolean visible) {
	}

	public static boolean isTrialExpired() {
		return false;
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
