package unnamed;

public class Settings {

	public static short value;

	public static boolean enabled;
}
