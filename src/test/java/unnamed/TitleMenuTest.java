package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title menu, in the order of the step numbers, on one running MIDlet, with keys pressed on the game's canvas. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

	static final int BLACK = 0;

	/** The title's label cell (placeholder strip: cell n is grey 80 + 20 n). */
	static int labelFrame() {
		return ((Host.pixel(120, 290) & 0xff) - 80) / 20;
	}

	static void toEntry(int frame) {
		for (int i = 0; i < 8 && labelFrame() != frame; i++) {
			Host.tap(Host.key(Canvas.RIGHT));
		}
		assertEquals(frame, labelFrame());
	}

	static boolean blackRows(int top, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < 240; x++) {
				if (Host.pixel(x, y) != BLACK) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void step1SplashThenMusicPrompt() {
		Host.boot();
		assertEquals(240, Device.getWidth());
		assertEquals(320, Device.getHeight());
		// The logo (placeholder grey) on black, then the prompt on black without it.
		Host.until(() -> Host.pixel(70, 140) == 0x606060 && Host.pixel(5, 5) == BLACK, 5000);
		Host.until(() -> GameManager.ticks > 0, 5000);
		Host.frames(1);
		assertEquals(BLACK, Host.pixel(70, 140));
		assertFalse(blackRows(150, 170));
		Host.tap(Host.SOFT_LEFT);
		assertTrue(TextUtil.musicOn);
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
	}

	@Test
	public void step2LeftRightWrapOverTheChannelList() {
		Host.toTitle();
		// UC mode (p63.jad) on channel 100: new, continue, help, about, settings, site, exit.
		int[] frames = { 0, 1, 2, 4, 3, 7, 5, 0 };
		toEntry(0);
		for (int i = 1; i < frames.length; i++) {
			Host.tap(Host.key(Canvas.RIGHT));
			assertEquals(frames[i], labelFrame());
		}
		Host.tap(Host.key(Canvas.LEFT));
		assertEquals(5, labelFrame());
		Host.tap(Host.key(Canvas.RIGHT));
	}

	@Test
	public void step3NewGameClearsFlagsAndOpensScene1() {
		Host.toTitle();
		toEntry(0);
		MainMenuScreen.flags[3] = 1;
		Host.tap(Host.key(Canvas.FIRE));
		Host.until(() -> GameManager.state == 1, 5000);
		assertEquals(0, MainMenuScreen.flags[3]);
		assertEquals("a new game starts without gold", 0, BattleScene.gold);
		assertEquals(17, GameManager.mode);
		assertTrue(GameManager.currentScreen instanceof GameScreen);
		assertSame(GameManager.currentScreen, Entity.game);
		// A bonus earned in a game (or a loaded save's) is not carried into the next new hero.
		Actor.player.addStatBonus(0, 50);
		GameMenus.backToMenu();
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
		toEntry(0);
		Host.tap(Host.key(Canvas.FIRE));
		Host.until(() -> GameManager.state == 1, 5000);
		assertEquals(BattleScene.baseAttack[0], BattleScene.maxHp);
		GameMenus.backToMenu();
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
	}

	@Test
	public void step4ContinueWithoutSaveSaysNoSave() throws Exception {
		Host.toTitle();
		try {
			RecordStore.deleteRecordStore("p63_record");
		} catch (Exception e) {
			// no store yet
		}
		toEntry(1);
		Host.tap(Host.key(Canvas.FIRE));
		// The "无存档" box, then the title again; no scene opens.
		Host.until(() -> Host.pixel(30, 150) == 10257226, 5000);
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
		assertEquals(0, GameManager.state);
	}

	@Test
	public void step5HelpScrollsBacksAndKeySequence() {
		Host.toTitle();
		toEntry(2);
		Host.tap(Host.key(Canvas.FIRE));
		Host.until(() -> Host.pixel(5, 5) == BLACK, 5000);
		assertFalse(blackRows(150, 280));
		int[] sequence = { Canvas.UP, Canvas.UP, Canvas.DOWN, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.LEFT,
				Canvas.RIGHT };
		for (int i = 0; i < sequence.length; i++) {
			Host.tap(Host.key(sequence[i]));
		}
		int[] digits = { Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM3 };
		for (int i = 0; i < digits.length; i++) {
			Host.tap(digits[i]);
		}
		Host.frames(1);
		// Only the one line "打包信息" is left.
		assertTrue(blackRows(60, 280));
		Host.tap(Host.SOFT_RIGHT);
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
	}

	@Test
	public void step6AboutShowsTheAboutText() {
		Host.toTitle();
		toEntry(4);
		Host.tap(Host.key(Canvas.FIRE));
		Host.until(() -> Host.pixel(5, 5) == BLACK, 5000);
		Host.frames(1);
		assertFalse(blackRows(30, 60));
		assertTrue(blackRows(150, 280));
		Host.tap(Host.SOFT_RIGHT);
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
	}

	@Test
	public void step7SettingsTurnMusicOffAndOn() {
		Host.toTitle();
		toEntry(3);
		TextUtil.musicOn = true;
		Host.tap(Host.key(Canvas.FIRE));
		// The press that opened the list does not answer it.
		Host.frames(2);
		assertTrue(TextUtil.musicOn);
		Host.tap(Host.key(Canvas.DOWN));
		Host.tap(Host.key(Canvas.FIRE));
		assertFalse(TextUtil.musicOn);
		Host.tap(Host.key(Canvas.FIRE));
		Host.tap(Host.SOFT_LEFT);
		assertTrue(TextUtil.musicOn);
	}
}
