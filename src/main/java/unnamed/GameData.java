package unnamed;

/** What the bought counts grant, as GameConfig.loadPlayerStats sets it. */
public class GameData {

	public static String appName;

	// Starts at the value loadPlayerStats gives it, because registerShopItems writes it into the
	// gold offer's success text before loadPlayerStats runs.
	public static int goldReward = 20000;

	public static int expMultiplier = 1;

	public static int baseCount;

	public static int storyUnlocked;

	public static int chuanyunSwordOwned;

	public static int ningshuangSwordOwned;

	public static int liangyiSwordOwned;

	public static int tiangangSwordOwned;

	public static int haoyueSwordOwned;
}
