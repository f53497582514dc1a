/*
 * Static helpers: console logging, a random range drawn through MathUtil, and filling a box array.
 */
package unnamed;

public class Tools extends MathUtil {

	public static void log(Object o) {
		System.out.println(o);
	}

	public static int random(int min, int max) {
		return randomRange(min, max);
	}

	/**
	 * box needs at least four entries, ordered left, top, right, bottom.
	 */
	public static void setBox(int[] box, int left, int top, int right, int bottom) {
		box[0] = left;
		box[1] = top;
		box[2] = right;
		box[3] = bottom;
	}
}
