/*
 * Forwards vibration requests, with their duration, to Input.vibrate on the display.
 */
package unnamed;

public class GameUtil extends TextUtil {

	public static void vibrate(int duration) {
		Input.vibrate(duration);
	}
}
