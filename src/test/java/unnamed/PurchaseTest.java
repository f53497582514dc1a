/*
 * Drives the purchase offers on the running MIDlet by key sequences and checks gold, level,
 * doubleExpMode, continueFlag and unlocks afterwards. Before each test the record store and item
 * counts are wiped and a new game is started from the title; after each test the paid answer is
 * cleared and the screen is stopped until the title shows again. Device.isPaused tells whether an
 * offer is up, and the unchanging frameNo tells whether a menu or message holds the scene.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Purchases in play, by keys on the running MIDlet; the grants with the billing stand-in
 * set to paid from here. Each test starts a new game with nothing bought.
 */
public class PurchaseTest {

	static final int OK = Host.SOFT_LEFT, BACK = Host.SOFT_RIGHT;

	GameScreen w;

	@BeforeClass
	public static void boot() {
		Host.toTitle();
	}

	@Before
	public void newGame() {
		try {
			// No store yet is fine, so the failure is ignored.
			RecordStore.deleteRecordStore(GameConfig.getRecordStoreName());
		} catch (Exception none) {
		}
		MainMenuScreen.gameEngine.itemCounts = new int[DialogBuilderImpl.SLOTS];
		DialogBuilderImpl.apply();
		Host.tap(Host.key(Canvas.FIRE));
		Host.until(() -> GameManager.state == 1 && GameManager.currentScreen.sceneId == 1, 5000);
		w = (GameScreen) GameManager.currentScreen;
		Host.frames(2);
	}

	@After
	public void endGame() {
		SmsBilling.testAnswerPaid = false;
		// Stopping the screen returns the game to the title, which the cover pixel confirms.
		GameManager.currentScreen.running = false;
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
	}

	/**
	 * 0 stands for DOWN, 1 for FIRE, and any other value is tapped as a raw key code; the soft
	 * keys, -6 and -7, cannot clash with 0 or 1.
	 */
	static void keys(int... codes) {
		for (int i = 0; i < codes.length; i++) {
			Host.tap(codes[i] == 0 ? Host.key(Canvas.DOWN) : codes[i] == 1 ? Host.key(Canvas.FIRE) : codes[i]);
		}
	}

	/** An offer (or its success text) holds the game. */
	static boolean offered() {
		Host.frames(2);
		// Two frames give the offer time to pause the device.
		return Device.isPaused();
	}

	/** A menu or message holds the scene: frames pass, the world does not step. */
	boolean held() {
		int n = w.frameNo;
		Host.frames(3);
		return w.frameNo == n;
	}

	/** The program's game-over path (Hud.canRevive, as the hero's death calls it), on the game's thread. */
	void gameOver() {
		// An invisible actor far off-screen in a free entity slot marks itself dead on its first
		// update and calls Hud.canRevive, so game over runs on the game thread.
		Actor a = new Actor() {
			public void updateLogic() {
				alive = false;
				Hud.canRevive();
			}
		};
		a.type = 0;
		a.alive = true;
		a.posX = -10000;
		w.entities[w.freeSlot()] = a;
	}

	@Test
	public void valueAddedMenuOffersGrantNothingUnpaid() {
		int gold = BattleScene.gold, level = BattleScene.level;
		// OK opens the menu and fire picks its first offer; the next OK, unpaid, closes both the
		// offer and the menu.
		keys(OK, 1);
		assertTrue("the key that opened the offer does not answer it", offered());
		keys(OK);
		assertFalse(offered());
		assertFalse("the menu closed", held());
		keys(OK, 0, 1);
		assertTrue(offered());
		keys(BACK, OK, 0, 0, 1);
		assertTrue(offered());
		keys(OK);
		assertEquals(gold, BattleScene.gold);
		assertEquals(1, MathUtil.doubleExpMode);
		assertEquals(level, BattleScene.level);
		keys(OK, 0, 0, 0, 1);
		assertFalse("continue", held());
		keys(OK, Host.key(Canvas.UP), 1);
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
	}

	@Test
	public void storyDoorAsksAndUnpaidKeepsTheStoryClosed() {
		// Walking left from here reaches the story door, which pauses the game with an offer.
		w.player.setPosition(40, 376);
		Host.press(Host.key(Canvas.LEFT));
		Host.until(() -> Device.isPaused(), 3000);
		Host.release(Host.key(Canvas.LEFT));
		keys(OK);
		Host.frames(5);
		assertSame(w, GameManager.currentScreen);
		assertEquals(0, MathUtil.continueFlag);
		assertFalse(GameConfig.isUnlocked(18));
	}

	@Test
	public void gameOverUnpaidEndsTheGame() {
		gameOver();
		Host.until(() -> GameManager.state == 0 && !w.running, 3000);
		assertTrue("游戏失败 notice waits for a key", held());
		keys(OK);
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
	}

	@Test
	public void paidDoubleExpIsOneTimeAndComesBackFromTheRecords() {
		SmsBilling.testAnswerPaid = true;
		// Menu, second entry, fire, then OK accepts the paid offer.
		keys(OK, 0, 1, OK);
		assertTrue("success text", offered());
		keys(OK);
		assertEquals(2, MathUtil.doubleExpMode);
		keys(OK, 0, 1);
		assertFalse("双倍经验已开启, no offer", offered());
		keys(OK);
		assertTrue("the menu stays", held());
		keys(BACK);
		MathUtil.doubleExpMode = 1;
		DialogBuilder e = MainMenuScreen.gameEngine;
		// A fresh engine set up from the records reports the item bought once and brings back
		// double experience after it was reset by hand.
		MainMenuScreen.gameEngine = new DialogBuilderImpl();
		MainMenuScreen.gameEngine.setup();
		assertEquals(1, MainMenuScreen.gameEngine.itemCounts[1]);
		assertEquals(2, MathUtil.doubleExpMode);
		MainMenuScreen.gameEngine = e;
	}

	@Test
	public void paidGoldAndEightLevels() {
		SmsBilling.testAnswerPaid = true;
		int gold = BattleScene.gold, level = BattleScene.level;
		// The first entry grants 20000 gold; the third grants 8 levels and another 5000.
		keys(OK, 1, OK, OK);
		assertEquals(gold + 20000, BattleScene.gold);
		keys(OK, 0, 0, 1, OK, OK);
		assertEquals(level + 8, BattleScene.level);
		assertEquals(gold + 25000, BattleScene.gold);
		BattleScene.level = 99;
		keys(OK, 0, 0, 1);
		assertFalse("已到最大等级, nothing charged", offered());
		assertEquals(1, MainMenuScreen.gameEngine.itemCounts[4]);
		Host.frames(15);
		keys(BACK);
		BattleScene.level = level;
	}

	@Test
	public void paidStoryOpensTheNextLevelWhereDeathOffersTheRevivalStone() {
		SmsBilling.testAnswerPaid = true;
		w.player.setPosition(40, 376);
		Host.press(Host.key(Canvas.LEFT));
		Host.until(() -> Device.isPaused(), 3000);
		Host.release(Host.key(Canvas.LEFT));
		keys(OK, OK);
		Host.until(() -> GameManager.currentScreen.sceneId == 18, 5000);
		assertEquals(1, MathUtil.continueFlag);
		w = (GameScreen) GameManager.currentScreen;
		Host.frames(2);
		// With 1 HP left, death offers the revival stone; paid, it restores full HP and adds 1000
		// gold, and unpaid the game returns to the title.
		BattleScene.currentHp = 1;
		int gold = BattleScene.gold;
		gameOver();
		assertTrue(offered());
		keys(OK, OK);
		assertEquals(BattleScene.maxHp, BattleScene.currentHp);
		assertEquals(gold + 1000, BattleScene.gold);
		assertTrue(w.running);
		SmsBilling.testAnswerPaid = false;
		gameOver();
		assertTrue(offered());
		keys(OK);
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
	}
}
