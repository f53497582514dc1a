package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A new game from the title, played by keys on the running MIDlet. */
public class PlayTest {

	static GameScreen w;

	static BattleScene hero;

	@BeforeClass
	public static void newGame() {
		Host.toTitle();
		Host.tap(Host.key(Canvas.FIRE));
		Host.until(() -> GameManager.currentScreen instanceof GameScreen && GameManager.state == 1, 5000);
		Host.frames(2);
	}

	/** Every test starts in scene 1 with the hero idle on open ground. */
	@Before
	public void inSceneOne() {
		w = (GameScreen) GameManager.currentScreen;
		if (w.sceneId != 1) {
			GameManager.switchScene(1, -1, -1, 0);
			Host.until(() -> GameManager.currentScreen.sceneId == 1, 5000);
			w = (GameScreen) GameManager.currentScreen;
		}
		hero = (BattleScene) w.player;
		BattleScene.currentHp = BattleScene.maxHp;
		stand(80, 80);
	}

	static void stand(int x, int y) {
		hero.setPosition(x, y);
		Host.until(() -> hero.actionId < 4, 3000);
		Host.frames(1);
	}

	static void hold(int keyCode, int frames) {
		Host.press(keyCode);
		Host.frames(frames);
		Host.release(keyCode);
		Host.frames(2);
	}

	/** A modal box (notice, talk) holds the scene: frames pass, the world does not step. */
	static boolean sceneHeld() {
		int n = w.frameNo;
		Host.frames(3);
		return w.frameNo == n;
	}

	static boolean damageShown() {
		for (int i = 0; i < w.dmgTime.length; i++) {
			if (w.dmgTime[i] > 0) {
				return true;
			}
		}
		return false;
	}

	static int count(int kind) {
		int n = 0;
		for (int i = 1; i < w.entities.length; i++) {
			if (w.entities[i].type == kind && w.entities[i].alive) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void walksFourWaysStopsAtWallsAndTheCameraFollows() {
		int cx = w.cameraX;
		hold(Host.key(Canvas.RIGHT), 8);
		assertTrue(hero.posX > 80);
		assertTrue(w.cameraX > cx);
		hold(Host.key(Canvas.DOWN), 6);
		assertTrue(hero.posY > 80);
		int x = hero.posX;
		hold(Host.key(Canvas.LEFT), 4);
		assertTrue(hero.posX < x);
		int y = hero.posY;
		hold(Host.key(Canvas.UP), 4);
		assertTrue(hero.posY < y);
		// The block of walls at columns 10-15, rows 4-8: the hero stops flush at x 160.
		stand(140, 100);
		hold(Host.key(Canvas.RIGHT), 12);
		assertTrue(hero.posX < 160 && hero.posX > 140);
	}

	@Test
	public void fireChainsACombosAndHitsShowDamage() {
		stand(340, 400);
		Host.tap(Host.key(Canvas.RIGHT));
		Enemy e = (Enemy) w.spawnActor(1);
		e.setPosition(hero.posX + 18, hero.posY);
		int hp = e.hp;
		Host.tap(Host.key(Canvas.FIRE));
		assertTrue(hero.actionId >= 8 && hero.actionId < 12);
		// The number is put up after the hit is taken off.
		Host.until(() -> damageShown(), 2000);
		assertTrue(e.hp < hp);
		// Away from the enemy: each fire during a swing queues the next one of the chain, 8-11,
		// 12-15, 16-19, 20-23; a critical roll turns the last into the finisher 64-67. (A critical
		// hit readies the ultimate: the first fire from standing may cast it instead of a swing.)
		stand(80, 80);
		for (int i = 0; i < 3 && hero.actionId < 8; i++) {
			Host.tap(Host.key(Canvas.FIRE));
		}
		for (int step = 12; step <= 20; step += 4) {
			final int next = step;
			Host.tap(Host.key(Canvas.FIRE));
			Host.until(() -> hero.actionId >= next && hero.actionId < next + 4 || next == 20 && hero.actionId >= 64 && hero.actionId < 68, 2000);
		}
	}

	@Test
	public void skillSpendsRageAndIsRefusedWhenShort() {
		BattleScene.currentMp = BattleScene.maxMpCap;
		Host.tap(Canvas.KEY_STAR);
		Host.until(() -> hero.actionId >= 72 && hero.actionId <= 75, 2000);
		assertTrue(BattleScene.currentMp < BattleScene.maxMpCap);
		// The third skill (#) circles sparks (kind 20) around the hero; they end and free their slots.
		stand(80, 80);
		Host.tap(Canvas.KEY_POUND);
		Host.until(() -> count(20) > 0, 2000);
		Host.until(() -> count(20) == 0, 10000);
		stand(80, 80);
		BattleScene.currentMp = 0;
		Host.tap(Canvas.KEY_STAR);
		assertTrue("怒气不足 holds the scene", sceneHeld());
		assertEquals(0, BattleScene.currentMp);
		Host.frames(15);
		assertTrue(hero.actionId < 8);
	}

	@Test
	public void nineSwitchesLooksAndLocksControlMeanwhile() {
		int look = BattleScene.currentStage;
		Host.tap(Canvas.KEY_NUM9);
		assertEquals((look + 1) % 3, BattleScene.currentStage);
		assertTrue(hero.actionId >= 79 && hero.actionId <= 81);
		int x = hero.posX;
		hold(Host.key(Canvas.RIGHT), 2);
		assertEquals("no walking during the switch", x, hero.posX);
		assertEquals(BattleScene.currentStage, w.companion.actionId);
		// Three switches bring the first look back.
		for (int i = 0; i < 2; i++) {
			Host.until(() -> hero.actionId < 4, 3000);
			Host.tap(Canvas.KEY_NUM9);
		}
		assertEquals(look, BattleScene.currentStage);
	}

	@Test
	public void guardTilesEnterAndLeaveGuardMode() {
		stand(24 * 16 - 16, 22 * 16 + 8);
		hold(Host.key(Canvas.RIGHT), 6);
		// Guard mode plays its own actions: 52-55 entering, 24-27 moving and standing.
		assertTrue(hero.actionId >= 24 && hero.actionId < 56);
		hero.setPosition(36 * 16 - 12, 22 * 16 + 8);
		hold(Host.key(Canvas.RIGHT), 8);
		Host.until(() -> hero.actionId < 8, 2000);
	}

	@Test
	public void panelsSlideAwayWhileTheHeroIsUnderThem() {
		int top = Host.pixel(5, 5);
		int low = Host.pixel(5, 30);
		stand(30, 30);
		Host.frames(12);
		assertNotEquals(top, Host.pixel(5, 5));
		assertNotEquals("the whole strip slides away, with the skill bar staying", low, Host.pixel(5, 30));
		stand(80, 80);
		Host.frames(12);
		assertEquals(top, Host.pixel(5, 5));
		assertTrue("the look indicator under the portrait stays", w.companion.visible);
	}

	@Test
	public void statusTabEntersTheMindDuelAndItsDoorLeadsBack() {
		Host.tap(Host.SOFT_RIGHT);
		Host.tap(Host.key(Canvas.FIRE));
		Host.tap(Host.key(Canvas.FIRE));
		Host.until(() -> GameManager.currentScreen.sceneId == 132, 5000);
		assertEquals(1, GameManager.variables[26]);
		GameScreen duel = (GameScreen) GameManager.currentScreen;
		duel.player.setPosition(144, 280);
		hold(Host.key(Canvas.DOWN), 6);
		Host.until(() -> GameManager.currentScreen.sceneId == 1, 5000);
	}

	@Test
	public void npcTalksWhenTheHeroPressesFireNearIt() {
		stand(48, 60);
		Host.tap(Host.key(Canvas.FIRE));
		assertTrue(sceneHeld());
		for (int i = 0; i < 10 && sceneHeld(); i++) {
			Host.tap(Host.key(Canvas.FIRE));
		}
		assertEquals("the talk unlocked its task", 1, GameMenus.itemUnlocked[0]);
	}
}
