package unnamed;

/**
 * Two values the save keeps (BattleScene.saveState/loadState).
 */
public class Settings {

	public static short value;

	public static boolean enabled;
}
