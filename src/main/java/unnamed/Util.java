package unnamed;

public class Util extends MathUtil {

	public static int clamp(int value, int max) {
		return 0;
	}

	public static int roll(int min, int max) {
		return 0;
	}
}
