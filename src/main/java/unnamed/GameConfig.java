/*
 * Holds the game's fixed settings and thin static wrappers that forward screen, input and state
 * queries to Device, GameManager, TextUtil and GameContext. initGameData first resets the two
 * public multipliers and then registers a fixed set of shop entries with GameContext.gameEngine
 * through addItem. loadPlayerStats later reads gameEngine.itemCounts at several of the same ids
 * passed as addItem's first argument (1, 6 and 8 to 12) and copies the results into GameData
 * fields. The remaining methods return constants or forward straight to another class, so their
 * values are read fresh on every call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameConfig {
    /**
     * Public and mutable; resetDefaults puts them back to 2 and 1, so a change made elsewhere
     * lasts only until the next initGameData.
     */
    public static int baseMultiplier = 2;
    public static int bonusMultiplier = 1;
    static String[] getDialogButtons() {
        return new String[]{"\u786e\u8ba4", "\u53d6\u6d88"};
    }

    static int getBuildNumber() {
        return 63;
    }

    static String getRecordStoreName() {
        return "p63_record_SMS_RS";
    }

    static String getAppName() {
        // Read on each call rather than cached, so a later change to GameData.appName shows up
        // here.
        return GameData.appName;
    }

    static String getCurrencyPrefix() {
        return "X875 ";
    }

    static String getBlankText() {
        return "";
    }

    static String getEmptyText() {
        return "";
    }

    static int getMaxBarValue() {
        return 100;
    }

    static int getLineHeight() {
        return 17;
    }
    
    /**
     * Eleven entries, the same length as tierLevels, so one index can read both arrays; neither
     * array is read anywhere in this class.
     */
    static int[] tierCosts = {2, 2, 1, 3, 3, 3, 3, 3, 3, 4, 2};
    
    static int[] tierLevels = {0, 13, 6, 2, 4, 4, 4, 4, 4, 1, 15};
    
    /**
     * Defaults are reset before the shop entries are registered, so the registrations run with the
     * multipliers at 2 and 1.
     */
    static void initGameData() {
        resetDefaults();
        registerShopItems();
    }
    
    private static void resetDefaults() {
        bonusMultiplier = 1;
        baseMultiplier = 2;
    }
    
    /**
     * The first argument of each addItem call is an id. Ids 1, 6 and 8 to 12 are the itemCounts
     * indexes that loadPlayerStats reads; ids 2, 4 and 7 are registered here but not read there.
     */
    private static void registerShopItems() {
        DialogBuilder shop = GameContext.gameEngine;
        shop.addItem(1, 13, new String[]{"\u5f00\u542f\u53cc\u500d\u7ecf\u9a8c\u3002\u5f53\u524d\u4e3a\u4e00\u500d\u7ecf\u9a8c\u3002"}, new String[]{"\u83b7\u53d6\u53cc\u500d\u7ecf\u9a8c\u6210\u529f|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863"}, 1, 2, 2, "\u5f53\u524d\u7ecf\u9a8c\u4e3a\u53cc\u500d|\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650|\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70");
        // The reward amount is joined into the message once, at registration, so the text keeps
        // whatever GameData.goldReward held then. loadPlayerStats sets it to 20000, so calling it
        // before initGameData makes the message show 20000.
        shop.addItem(2, 6, new String[]{"\u5347\u7ea7\u6b66\u5668\u3001\u6280\u80fd\u5fc5\u5907\u4e4b\u7269\u3002\u7acb\u523b\u83b7\u5f9720000\u91d1\u5e01\u3002"}, 
        new String[]{"\u60a8\u83b7\u5f97\u4e86" + GameData.goldReward + "\u91d1|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863"}, 0, 2, 2, "");
        shop.addItem(7, 2, new String[]{"\u8d2d\u4e70\u590d\u6d3b\u77f3\uff0c\u590d\u6d3b\u4e3b\u89d2\uff0c\u751f\u547d\u3001\u6012\u6c14\u5168\u6ee1\uff0c\u5e76\u989d\u5916\u83b71000\u91d1\u5e01\u548c\u70e7\u9e21\u4e00\u53ea\u3002"}, 
        new String[]{"\u60a8\u5df2\u590d\u6d3b|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863"}, 0, 2, 2, "");
        shop.addItem(8, 8, new String[]{"\u8d2d\u4e70\u7a7f\u4e91\u5251\uff0c\u88c5\u5907\u53ef\u4ee5\u5728\u610f\u5ff5\u6597\u4e2d\u5f3a\u531615\u5c42\uff0c\u653b\u51fb\u529b\u5927\u5e45\u63d0\u5347\u3002"}, 
        new String[]{"\u83b7\u5f97\u795e\u5668|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863"}, 0, 2, 2, "\u5df2\u83b7\u5f97\u795e\u5668|\u65e0\u9700\u91cd\u590d\u8d2d\u4e70");
        shop.addItem(9, 9, new String[]{"\u8d2d\u4e70\u51dd\u971c\u5251\uff0c\u88c5\u5907\u53ef\u4ee5\u5728\u610f\u5ff5\u6597\u4e2d\u5f3a\u531615\u5c42\uff0c\u653b\u51fb\u529b\u5927\u5e45\u63d0\u5347\u3002"}, 
        new String[]{"\u83b7\u5f97\u795e\u5668|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863"}, 0, 2, 2, "\u5df2\u83b7\u5f97\u795e\u5668|\u65e0\u9700\u91cd\u590d\u8d2d\u4e70");
        shop.addItem(10, 10, new String[]{"\u8d2d\u4e70\u4e24\u4eea\u5251\uff0c\u88c5\u5907\u53ef\u4ee5\u5728\u610f\u5ff5\u6597\u4e2d\u5f3a\u531615\u5c42\uff0c\u653b\u51fb\u529b\u5927\u5e45\u63d0\u5347\u3002"}, 
        new String[]{"\u83b7\u5f97\u795e\u5668|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863"}, 0, 2, 2, "\u5df2\u83b7\u5f97\u795e\u5668|\u65e0\u9700\u91cd\u590d\u8d2d\u4e70");
        shop.addItem(11, 11, new String[]{"\u8d2d\u4e70\u5929\u7f61\u5251\uff0c\u88c5\u5907\u53ef\u4ee5\u5728\u610f\u5ff5\u6597\u4e2d\u5f3a\u531615\u5c42\uff0c\u653b\u51fb\u529b\u5927\u5e45\u63d0\u5347\u3002"}, 
        new String[]{"\u83b7\u5f97\u795e\u5668|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863"}, 0, 2, 2, "\u5df2\u83b7\u5f97\u795e\u5668|\u65e0\u9700\u91cd\u590d\u8d2d\u4e70");
        shop.addItem(12, 12, new String[]{"\u8d2d\u4e70\u7693\u6708\u5251\uff0c\u88c5\u5907\u53ef\u4ee5\u5728\u610f\u5ff5\u6597\u4e2d\u5f3a\u531615\u5c42\uff0c\u653b\u51fb\u529b\u5927\u5e45\u63d0\u5347\u3002"}, 
        new String[]{"\u83b7\u5f97\u795e\u5668|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863"}, 0, 2, 2, "\u5df2\u83b7\u5f97\u795e\u5668|\u65e0\u9700\u91cd\u590d\u8d2d\u4e70");
        shop.addItem(6, 1, new String[]{"\u6c5f\u6e56\u4e4b\u8def\u8270\u96be\u9669\u963b\uff0c\u7a76\u7adf\u662f\u4ec0\u4e48\u8ba9\u6c34\u6708\u4ed9\u5931\u58f0\u547c\u6551\uff0c\u6797\u4e91\u5fd7\u80fd\u5426\u5c06\u5979\u987a\u5229\u9001\u5230\u676d\u5dde\uff1f\u4e24\u4eba\u53c8\u4f1a\u9762\u5bf9\u600e\u6837\u7684\u547d\u8fd0\u548c\u672a\u6765\uff1f\u5f00\u901a\u5267\u60c5\uff0c\u82f1\u96c4\u6551\u7f8e\u3002"}, 
        new String[]{"\u5267\u60c5\u5df2\u5f00\u542f"}, 1, 4, 2, "");
        shop.addItem(4, 15, new String[]{"\u6253\u901a\u7ecf\u8109\uff0c\u63d0\u5347\u5185\u529b\u3002\u89d2\u8272\u7acb\u523b\u63d0\u5347\u7b49\u7ea78\u7ea7\uff01\u9644\u8d605000\u91d1\u5e01\u3002"}, 
        new String[]{"\u5df2\u5347\u7ea7|\u8bf7\u5230\u72b6\u6001\u83dc\u5355\u4e2d\u67e5\u770b|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863"}, 0, 2, 2, "");
    }
    
    /**
     * maxWidth is passed through unchanged; all splitting rules live in TextUtil.split.
     */
    static String[] splitText(String text, char separator, int maxWidth) {
        return TextUtil.split(text, separator, maxWidth);
    }

    static int getScreenHeight() {
        return Device.getHeight();
    }

    static int getScreenWidth() {
        return Device.getWidth();
    }

    /**
     * Takes the Graphics from the Device instance, whereas getCanvasGraphics takes it from the
     * GameManager instance; the two need not be the same object.
     */
    static Graphics getGraphics() {
        return Device.getInstance().getGraphics();
    }

    static Graphics getCanvasGraphics() {
        return GameManager.getInstance().getGraphics();
    }

    static void refreshScreen() {
        GameManager.refresh();
    }

    static int getFontHeight() {
        return Device.getInstance().getFont().getHeight();
    }

    static boolean isPaused() {
        return Device.isPaused();
    }

    static boolean hasPendingAction() {
        return Device.hasPendingAction();
    }

    static boolean isUnlocked(int level) {
        return Device.isUnlocked(level);
    }

    static boolean isConnected() {
        return Device.isConnected();
    }

    static void setStatusVisible(boolean visible) {
        Device.setStatusVisible(visible);
    }

    static int getMinLevel() {
        return 1;
    }

    static int getMaxTextLength() {
        return 16;
    }

    static int getDefaultIndex() {
        return 0;
    }

    /**
     * Each call re-derives these GameData fields from the engine's current itemCounts, so they
     * match whatever counts were restored or bought before the call.
     */
    static void loadPlayerStats() {
        // Any positive count selects 2. For example, itemCounts[1] = 3 gives 2, while 0 or a
        // negative count gives 1.
        GameData.expMultiplier = GameContext.gameEngine.itemCounts[1] > 0 ? 2 : 1;
        GameData.goldReward = 20000;
        GameData.baseCount = 5;
        // The raw counts are copied as they are, not reduced to 0 or 1, so a count of 2 stays 2.
        GameData.storyUnlocked = GameContext.gameEngine.itemCounts[6];
        GameData.chuanyunSwordOwned = GameContext.gameEngine.itemCounts[8];
        GameData.ningshuangSwordOwned = GameContext.gameEngine.itemCounts[9];
        GameData.liangyiSwordOwned = GameContext.gameEngine.itemCounts[10];
        GameData.tiangangSwordOwned = GameContext.gameEngine.itemCounts[11];
        GameData.haoyueSwordOwned = GameContext.gameEngine.itemCounts[12];
    }

	static int getStartX() {
		return 0;
	}

	static int getStartY() {
		return 0;
	}

	static int getStartCount() {
		return 0;
	}

	static boolean isTrialExpired() {
		return Device.isTrialExpired();
	}

	public static int getOffsetX() {
		return 0;
	}

	public static int getOffsetY() {
		return 0;
	}

	public static String[] splitTextDefault(String text, char separator) {
		return TextUtil.splitLines(text, separator, 0, false);
	}

	/**
	 * Returns null rather than an empty array, so a caller must check for null before reading a
	 * length.
	 */
	public static String[] getEmptyLines() {
		return null;
	}

	public static int getMarginTop() {
		return 10;
	}

	public static int getBottomY() {
		// Measured up from the bottom edge; on a 320-pixel-high screen this gives 280.
		return Device.getHeight() - 40;
	}

	public static int getMarginLeft() {
		return 30;
	}

	public static int getRightX() {
		// Mirrors the 30-pixel left margin from the right edge; a 240-pixel-wide screen gives 210.
		return Device.getWidth() - 30;
	}

	public static int getMarginRight() {
		return 10;
	}

	/**
	 * Only title and content reach GameContext.graphics.showMessage; width and height are taken
	 * but not passed on.
	 */
	public static void showMessage(String title, String content, int width, int height) {
		GameContext.graphics.showMessage(title, content);
	}

	public static boolean isDebugMode() {
		return false;
	}
}
