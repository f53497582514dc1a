package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The game menu (right soft key in play) and the NPC services, by keys. */
public class MenuTest {

	static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT,
			RIGHT = Canvas.RIGHT;

	static GameScreen w;

	static BattleScene hero;

	/** Each test starts in scene 1 of a new game (the system test goes back to the title) with the hero idle. */
	static boolean booted;

	@Before
	public void inPlay() {
		if (!booted) {
			Host.toTitle();
			booted = true;
		}
		if (!(GameManager.currentScreen instanceof GameScreen) || !GameManager.currentScreen.running) {
			Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
			Host.tap(Host.key(FIRE));
			Host.until(() -> GameManager.currentScreen instanceof GameScreen && GameManager.state == 1, 5000);
			Host.frames(2);
		}
		w = (GameScreen) GameManager.currentScreen;
		hero = (BattleScene) w.player;
		BattleScene.currentHp = BattleScene.maxHp;
		hero.setPosition(80, 80);
		Host.until(() -> hero.actionId < 4, 3000);
		Host.frames(1);
	}

	static void tap(int action) {
		Host.tap(Host.key(action));
	}

	static void openTab(int tab) {
		Host.tap(Host.SOFT_RIGHT);
		for (int i = 0; i < 6 && GameMenus.currentTab != tab; i++) {
			tap(RIGHT);
		}
		assertEquals(tab, GameMenus.currentTab);
	}

	/** Back out of every box and list until the scene steps again. */
	static void closeAll() {
		for (int i = 0; i < 8 && held(); i++) {
			Host.tap(Host.SOFT_RIGHT);
		}
	}

	@After
	public void leave() {
		closeAll();
	}

	static boolean held() {
		int n = w.frameNo;
		Host.frames(3);
		return w.frameNo == n;
	}

	/** Some pixel of the panel area (panel coordinates) has about the colour. */
	static boolean shows(int rgb, int x, int y, int width, int height) {
		for (int j = y; j < y + height; j++) {
			for (int i = x; i < x + width; i++) {
				int p = Host.pixel(GameMenus.panelX + i, GameMenus.panelY + j);
				// text is smoothed: a pixel near the colour in each channel counts
				if (Math.abs((p >> 16) - (rgb >> 16)) < 40 && Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) < 40
						&& Math.abs((p & 255) - (rgb & 255)) < 40) {
					return true;
				}
			}
		}
		return false;
	}

	/** The message box (showInfo/showSuccess, panel y 88-118) shows text of this colour. */
	static boolean says(int rgb) {
		return soon(() -> Host.pixel(GameMenus.panelX + 14, GameMenus.panelY + 92) == 0x493f27
				&& shows(rgb, 14, 92, 148, 22));
	}

	/** Reads may meet a frame being redrawn: the condition is asked again over a few frames. */
	static boolean soon(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 5; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Host.frames(1);
		}
		return false;
	}

	static int at(int x, int y) {
		return Host.pixel(GameMenus.panelX + x, GameMenus.panelY + y);
	}

	/** Talks to the scene-1 NPC at x, y with fire until its service screen shows the colour. */
	static void talkUntil(int x, int y, int rgb, int px, int py, int width, int height) {
		hero.setPosition(x, y);
		Host.frames(2);
		for (int i = 0; i < 10 && !soon(() -> shows(rgb, px, py, width, height)); i++) {
			tap(FIRE);
		}
		assertTrue(soon(() -> shows(rgb, px, py, width, height)));
	}

	@Test
	public void statusShowsTheExpBarAndThePortrait() {
		BattleScene.experience = BattleScene.levelThresholds[0] / 2;
		int body = Host.pixel(hero.posX - w.cameraX, hero.posY - w.cameraY - 8);
		openTab(0);
		Host.frames(2);
		// ui9's grey fills the bar up to half of its 88 px; the portrait is the hero's sprite.
		assertTrue(soon(() -> at(50, 94) == 0xa0a0a0));
		assertNotEquals(0xa0a0a0, at(125, 94));
		assertTrue(soon(() -> shows(body, 25, 60, 16, 26)));
		closeAll();
		BattleScene.experience = 0;
	}

	@Test
	public void itemsEquipAboveTheLevelIsRefusedMedicineIsUsedAndSold() {
		BattleScene.addItemStacked(3, 57, 1, 0);
		openTab(1);
		// the shade over the bag grid stays inside the panel (left of it: the village)
		assertTrue(soon(() -> Host.pixel(10, 40) != 0));
		tap(FIRE);
		tap(DOWN);
		tap(RIGHT);
		tap(FIRE);
		tap(FIRE);
		tap(FIRE);
		assertTrue("等级不够", says(0xff0000));
		tap(FIRE);
		assertEquals(55, BattleScene.itemSlots[3].id);
		int gold = BattleScene.gold;
		tap(FIRE);
		tap(DOWN);
		tap(FIRE);
		tap(FIRE);
		assertTrue("出售成功！", says(0));
		tap(FIRE);
		assertEquals(gold + new Item(57).sellPrice(), BattleScene.gold);
		assertNull(BattleScene.getSlotGrid(3)[0][0]);

		Host.tap(Host.SOFT_RIGHT);
		BattleScene.addItemStacked(4, 48, 1, 0);
		tap(LEFT);
		tap(LEFT);
		tap(FIRE);
		ItemSlot chicken = BattleScene.getSlotGrid(4)[0][0];
		int count = chicken.count;
		tap(FIRE);
		tap(FIRE);
		assertTrue("生命已满", says(0xff0000));
		tap(FIRE);
		BattleScene.currentHp = 1;
		tap(FIRE);
		tap(FIRE);
		assertTrue("物品使用成功！", says(0xffff00));
		assertTrue(BattleScene.currentHp > 1);
		assertEquals(count - 1, chicken.count);
		closeAll();
	}

	@Test
	public void skillsUpgradeForGoldAssignAndPreview() {
		Skill2 skill = BattleScene.skills[0];
		skill.setLevel(1);
		BattleScene.gold = 0;
		openTab(2);
		tap(FIRE);
		tap(FIRE);
		tap(FIRE);
		assertTrue("金钱不足！", says(0));
		tap(FIRE);
		BattleScene.gold = 10000;
		int cost = skill.getUpgradeCost();
		tap(FIRE);
		tap(FIRE);
		assertTrue("技能升级成功！", says(0xffffff));
		tap(FIRE);
		assertEquals(2, skill.skillLevel);
		assertEquals(10000 - cost, BattleScene.gold);
		skill.setLevel(10);
		tap(FIRE);
		tap(FIRE);
		assertTrue("该技能已满级！", says(0xff7200));
		tap(FIRE);

		tap(LEFT);
		tap(FIRE);
		tap(RIGHT);
		tap(FIRE);
		assertTrue("操作成功", says(0xffffff));
		tap(FIRE);
		assertSame(skill, BattleScene.equippedSkills[1]);

		tap(LEFT);
		tap(FIRE);
		Host.frames(3);
		assertTrue("the preview plays the skill", hero.actionId >= 72 && hero.actionId <= 75);
		tap(FIRE);
		for (int i = 0; i < 5; i++) {
			tap(DOWN);
		}
		tap(FIRE);
		assertTrue("被动技能无需设置", says(0xff7200));
		closeAll();
	}

	@Test
	public void tasksShowDescriptionsOnlyWhenUnlocked() {
		GameMenus.itemUnlocked[0] = 0;
		openTab(3);
		tap(FIRE);
		assertNotEquals(0, at(4, 140));
		Host.tap(Host.SOFT_RIGHT);
		GameMenus.itemUnlocked[0] = 1;
		tap(FIRE);
		assertTrue("the description panel, white under its black text", soon(() -> at(4, 140) == 0 && at(166, 165) == 0xffffff));
		closeAll();
	}

	@Test
	public void systemContinuesShowsHelpAndGoesBackToTheTitle() {
		openTab(4);
		tap(FIRE);
		tap(FIRE);
		assertFalse("continue closes the menu", held());
		openTab(4);
		tap(FIRE);
		tap(DOWN);
		tap(DOWN);
		tap(DOWN);
		tap(FIRE);
		assertTrue("help", held());
		Host.tap(Host.SOFT_RIGHT);
		assertFalse(held());
		openTab(4);
		tap(FIRE);
		tap(UP);
		assertTrue("up at the top goes back to the tabs", held());
		tap(FIRE);
		for (int i = 0; i < 5; i++) {
			tap(DOWN);
		}
		tap(FIRE);
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
	}

	@Test
	public void shopSellsOneToNinetyNineForGold() {
		Item first = new Item(0);
		for (int id = 0; id < Item.shopFlags.length; id++) {
			if (Item.shopFlags[id] == 1) {
				first = new Item(id);
			}
		}
		int before = count(first);
		BattleScene.gold = first.buyPrice() * 99 - 1;
		openTab(5);
		tap(FIRE);
		// The count starts at 1 and wraps: left gives 99.
		tap(FIRE);
		tap(LEFT);
		tap(FIRE);
		assertTrue("金钱不足！", says(0));
		tap(FIRE);
		assertEquals(first.buyPrice() * 99 - 1, BattleScene.gold);
		BattleScene.gold += 1;
		tap(FIRE);
		tap(LEFT);
		tap(FIRE);
		assertTrue("购买成功！", says(0xffffff));
		tap(FIRE);
		assertEquals(0, BattleScene.gold);
		assertEquals(before + 99, count(first));
		closeAll();
	}

	static int count(Item item) {
		int n = 0;
		ItemSlot[][] grid = BattleScene.getSlotGrid(item.itemId());
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				n += grid[i][j] != null && grid[i][j].id == item.id ? grid[i][j].count : 0;
			}
		}
		return n;
	}

	@Test
	public void blacksmithUpgradesWithAChanceAndMaxesOutFor20000() {
		ItemSlot sword = BattleScene.itemSlots[3];
		ItemSlot armour = BattleScene.itemSlots[1];
		BattleScene.gold = 30000;
		talkUntil(150, 160, 0xa08f58, 5, 10, 4, 4);
		tap(DOWN);
		tap(FIRE);
		tap(FIRE);
		tap(FIRE);
		assertTrue(sword.isMaxLevel());
		assertEquals(10000, BattleScene.gold);
		tap(FIRE);
		assertTrue("装备已经满级", says(0xff0000));
		closeAll();

		int level = armour.rarity();
		int price = armour.upgradePrice();
		talkUntil(150, 160, 0xa08f58, 5, 10, 4, 4);
		tap(FIRE);
		tap(RIGHT);
		tap(FIRE);
		tap(FIRE);
		assertEquals("gold is spent either way", 10000 - price, BattleScene.gold);
		assertTrue("升级失败", armour.rarity() == level + 1 || says(0xff0000));
		closeAll();
	}

	@Test
	public void rankingBoardPutsTheHeroAtItsRank() {
		BattleScene.savedState = 2;
		// Rows 25 px apart from panel y 33, centred on the screen.
		talkUntil(280, 100, 0x00ffff, 48, 33 + 2 * 25, 80, 20);
		assertFalse(shows(0x00ffff, 48, 33 + 6 * 25, 80, 20));
		closeAll();
	}
}
