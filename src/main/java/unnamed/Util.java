package unnamed;

public class Util extends MathUtil {

	/** At most max, never below 0. */
	public static int clamp(int value, int max) {
		return TextUtil.clamp(value, 0, max);
	}

	public static int roll(int min, int max) {
		return randomRange(min, max);
	}
}
