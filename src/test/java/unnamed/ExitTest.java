package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Exit asks first; in UC mode the channel's link offer comes next; then the MIDlet ends. */
public class ExitTest {

	@Test
	public void exitConfirmedThenLinkDeclinedEndsTheMidlet() {
		Host.toTitle();
		// toTitle answered the music prompt with cancel.
		assertFalse(TextUtil.musicOn);
		Host.tap(Host.key(Canvas.LEFT));
		Host.tap(Host.key(Canvas.FIRE));
		// "是否确定退出游戏？" box on the panel; cancel keeps the game.
		Host.until(() -> Host.pixel(40, 60) == 10257226, 5000);
		Host.tap(Host.SOFT_RIGHT);
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 5000);
		assertTrue(GameManager.running);
		Host.tap(Host.key(Canvas.FIRE));
		Host.until(() -> Host.pixel(40, 60) == 10257226, 5000);
		Host.tap(Host.SOFT_LEFT);
		// Then "是否跳转至星海官网？" (channel 100); declining still exits.
		Host.frames(2);
		assertTrue(GameManager.running);
		// A press shorter than a frame still counts; no frames follow the exit.
		Host.press(Host.SOFT_RIGHT);
		Host.release(Host.SOFT_RIGHT);
		Host.until(() -> !GameManager.running, 5000);
	}
}
