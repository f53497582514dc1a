/*
 * Static wrappers over Device's screen size and key calls, plus a shake of the running scene and
 * display vibration.
 */
package unnamed;

import cn.x6game.p63.XMIDlet;

public class Input extends Device {

	public static int getScreenWidth() {
		return getWidth();
	}

	public static int getScreenHeight() {
		return getHeight();
	}

	public static void shakeScreen(int amount) {
		// Shakes whichever scene startScene last stored in Entity.game.
		Entity.game.shake(amount);
	}

	public static boolean isPressed(int key) {
		return wasPressed(key);
	}

	public static void clear() {
		releaseKeys();
	}

	public static void vibrate(int duration) {
		XMIDlet.getDisplay().vibrate(duration);
	}
}
