package unnamed;

public class MathUtil {

	public static int[] cosTable;

	public static int[] sinTable;

	public static int doubleExpMode;

	public static int extraGold;

	public static int continueFlag;

	public static int levelBonus;

	public static int menuMode;

	public static boolean chance(int percent) {
		return false;
	}

	public static int randomRange(int min, int max) {
		return 0;
	}

	public static int randomInt(int min, int max) {
		return 0;
	}

	public static int[] spread(int steps, int from, int to, boolean flag) {
		return null;
	}

	public static int min(int a, int b) {
		return 0;
	}

	public static String getString(byte id) {
		return null;
	}

	public static boolean isUcMode() {
		return false;
	}

	public static int angleBetween(int x1, int y1, int x2, int y2) {
		return 0;
	}

	public static int[] spreadAngles(int x, int y, int step, int count) {
		return null;
	}

	public static void setRect(short[] rect, int left, int top, int right, int bottom) {
	}

	public static boolean inRange(int value, int min, int max) {
		return false;
	}

	public static void print(String text) {
	}

	public static void log(Object o) {
	}
}
