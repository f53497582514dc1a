package unnamed;

public class GameData {

	public static String appName;

	public static int goldReward;

	public static int expMultiplier;

	public static int baseCount;

	public static int storyUnlocked;

	public static int chuanyunSwordOwned;

	public static int ningshuangSwordOwned;

	public static int liangyiSwordOwned;

	public static int tiangangSwordOwned;

	public static int haoyueSwordOwned;
}
