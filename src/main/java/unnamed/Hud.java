package unnamed;

public class Hud {

	public static byte[] flags;

	public static boolean canRevive() {
		return false;
	}

	public static void revive() {
	}

	public static void showTip(String text, int color) {
	}

	public static void showWarning(String text, int color) {
	}

	public static void refresh() {
	}

	public static void showDialog(EntityList screen, String text, int a, int b, boolean flag) {
	}
}
