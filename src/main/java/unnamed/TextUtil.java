package unnamed;

public class TextUtil extends MathUtil {

	public static boolean musicOn;

	public static int cosFixed(int angle) {
		return 0;
	}

	public static int sinFixed(int angle) {
		return 0;
	}

	public static boolean overlapsRect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		return false;
	}

	public static boolean intersects(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
		return false;
	}

	public static String[] split(String text, char separator, int maxWidth) {
		return null;
	}

	public static String[] splitLines(String text, char separator, int maxWidth) {
		return null;
	}

	public static String[] splitLines(String text, char separator, int maxWidth, boolean flag) {
		return null;
	}

	public static String[] wrapText(String text, char separator, int maxWidth) {
		return null;
	}

	public static void stopMusic() {
	}

	public static void playMusic(int id, boolean loop) {
	}

	public static boolean hasText(String s) {
		return false;
	}

	public static boolean isEmpty(String s) {
		return false;
	}

	public static int wrap(int value, int min, int max) {
		return 0;
	}

	public static int clamp(int value, int min, int max) {
		return 0;
	}
}
