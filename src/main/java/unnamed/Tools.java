package unnamed;

public class Tools extends MathUtil {

	public static void log(Object o) {
	}

	public static int random(int min, int max) {
		return 0;
	}

	public static void setBox(int[] box, int left, int top, int right, int bottom) {
	}
}
