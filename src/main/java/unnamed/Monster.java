package unnamed;

public class Monster {

	/** The enemy tables and speeches load in Enemy.init. */
	public static void init() {
		Enemy.init();
	}
}
