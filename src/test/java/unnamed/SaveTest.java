package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

/** The game saved from the system tab comes back by Continue and Load. */
public class SaveTest {

	static BattleScene hero() {
		return (BattleScene) GameManager.currentScreen.player;
	}

	static int records() {
		try {
			RecordStore store = RecordStore.openRecordStore("p63_record", true);
			int n = store.getNumRecords();
			store.closeRecordStore();
			return n;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Deletes the store; the game leaves it open after a new game (clearSaveData). */
	static void clear() throws Exception {
		RecordStore store = RecordStore.openRecordStore("p63_record", true);
		try {
			while (true) {
				store.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
			RecordStore.deleteRecordStore("p63_record");
		}
	}

	static void walk(int action) {
		Host.press(Host.key(action));
		Host.frames(4);
		Host.release(Host.key(action));
		Host.frames(2);
	}

	static void fire() {
		Host.tap(Host.key(Canvas.FIRE));
	}

	/** Opens the game menu on the system tab's list and picks entry n. */
	static void systemEntry(int tabsRight, int n) {
		Host.tap(Host.SOFT_RIGHT);
		for (int i = 0; i < tabsRight; i++) {
			Host.tap(Host.key(Canvas.RIGHT));
		}
		fire();
		for (int i = 0; i < n; i++) {
			Host.tap(Host.key(Canvas.DOWN));
		}
		fire();
	}

	@Test
	public void savedInPlayComesBackByContinueAndByLoad() throws Exception {
		Host.toTitle();
		clear();
		fire();
		Host.until(() -> GameManager.state == 1, 5000);
		// East gate: scene 3; the hero walks left from its gate.
		GameManager.switchScene(3, 200, 300, 0);
		Host.until(() -> GameManager.currentScreen.sceneId == 3, 5000);
		walk(Canvas.LEFT);
		BattleScene.gold = 4321;
		hero().setLevel(7);
		BattleScene.currentHp = 55;
		BattleScene.currentMp = 66;
		BattleScene.addItemStacked(4, 48, 5, 0);
		int potions = BattleScene.getSlotGrid(4)[0][0].count;
		BattleScene.itemSlots[3] = new ItemSlot(57, 2);
		BattleScene.skills[2].setLevel(3);
		BattleScene.equippedSkills[0] = BattleScene.skills[2];
		GameMenus.itemUnlocked[2] = 1;
		MainMenuScreen.flags[7] = 9;
		GameManager.variables[41] = 3;

		// The menu opens on the status tab (its portrait poses the hero); "记录游戏", yes, "记录成功".
		systemEntry(4, 1);
		Host.tap(Host.SOFT_LEFT);
		Host.tap(Host.SOFT_LEFT);
		Host.until(() -> records() == 1, 5000);
		int x = hero().posX;
		int y = hero().posY;

		// "回主菜单", then everything changed before Continue.
		for (int i = 0; i < 4; i++) {
			Host.tap(Host.key(Canvas.DOWN));
		}
		fire();
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
		BattleScene.gold = 0;
		BattleScene.level = 1;
		BattleScene.currentHp = 1;
		BattleScene.currentMp = 1;
		BattleScene.getSlotGrid(4)[0][0].count = 1;
		BattleScene.itemSlots[3] = new ItemSlot(55);
		BattleScene.skills[2].setLevel(1);
		BattleScene.equippedSkills[0] = BattleScene.skills[0];
		GameMenus.itemUnlocked[2] = 0;
		MainMenuScreen.flags[7] = 0;
		GameManager.variables[41] = 0;
		Host.tap(Host.key(Canvas.RIGHT));
		fire();
		Host.until(() -> GameManager.state == 1, 5000);
		Host.frames(2);

		assertEquals(3, GameManager.currentScreen.sceneId);
		assertEquals(x, hero().posX);
		assertEquals(y, hero().posY);
		assertEquals("facing left", 2, hero().variant);
		assertEquals(4321, BattleScene.gold);
		assertEquals(7, BattleScene.level);
		assertEquals(55, BattleScene.currentHp);
		assertEquals(66, BattleScene.currentMp);
		assertEquals(potions, BattleScene.getSlotGrid(4)[0][0].count);
		assertEquals(57, BattleScene.itemSlots[3].id);
		assertEquals(3, BattleScene.skills[2].level);
		assertSame(BattleScene.skills[2], BattleScene.equippedSkills[0]);
		assertEquals("the task log", 1, GameMenus.itemUnlocked[2]);
		assertEquals(9, MainMenuScreen.flags[7]);
		assertEquals(3, GameManager.variables[41]);

		// "读取记录" in play: the saved scene is built again with the hero where it was.
		walk(Canvas.DOWN);
		BattleScene.gold = 0;
		EntityList continued = GameManager.currentScreen;
		systemEntry(0, 4);
		Host.tap(Host.SOFT_LEFT);
		Host.tap(Host.SOFT_LEFT);
		Host.until(() -> GameManager.currentScreen != continued, 5000);
		Host.frames(1);
		assertEquals(y, hero().posY);
		assertEquals(2, hero().variant);
		assertEquals(4321, BattleScene.gold);
	}

	/** Extra data saved first puts a one-byte placeholder at id 1; continuing from one is a new game. */
	@Test
	public void aOneByteRecordOneIsOnlyAPlaceholder() throws Exception {
		Host.boot();
		clear();
		MainMenuScreen.saveRecord(2);
		assertEquals(2, records());
		assertEquals(1, RecordStore.openRecordStore("p63_record", true).getRecordSize(1));
		clear();
		RecordStore.openRecordStore("p63_record", true).addRecord(new byte[1], 0, 1);
		MainMenuScreen.flags[3] = 1;
		BattleScene.stageLoaded = false;
		assertTrue(MainMenuScreen.continueGame());
		assertEquals(0, MainMenuScreen.flags[3]);
		assertTrue(BattleScene.stageLoaded);
		assertEquals("no saved scene is asked for", -1, GameManager.nextScene);
		clear();
	}
}
