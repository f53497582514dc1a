package unnamed;

public class Notice {

	public static boolean enabled;

	public static int progress;

	public static void show(String text) {
	}
}
