package unnamed;

public class Input extends Device {

	public static int getScreenWidth() {
		return 0;
	}

	public static int getScreenHeight() {
		return 0;
	}

	public static void shakeScreen(int amount) {
	}

	public static boolean isPressed(int key) {
		return false;
	}

	public static void clear() {
	}

	public static void vibrate(int duration) {
	}
}
