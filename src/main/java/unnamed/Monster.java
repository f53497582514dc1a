package unnamed;

public class Monster {

	public static void init() {
	}
}
