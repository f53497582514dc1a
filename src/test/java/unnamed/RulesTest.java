package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules the title menu rests on: text splitting, index wrap and clamp, key states. */
public class RulesTest {

	@Test
	public void textSplitsAtBarsAndWrapsToThePixelWidth() {
		Host.boot();
		assertArrayEquals(new String[] { "ab", "", "c" }, TextUtil.splitLines("ab||c", '|', 1000));
		int w = FontCache.instance().charWidth('我');
		// Three glyphs fit in 3w + 1 pixels, the fourth starts a line; a bar ends one early.
		assertArrayEquals(new String[] { "我我我", "我我", "我" },
				TextUtil.splitLines("我我我我我|我", '|', 3 * w + 1));
		// Without wrapping only the bars split.
		assertArrayEquals(new String[] { "我我我我我", "我" }, TextUtil.splitLines("我我我我我|我", '|', w, false));
	}

	@Test
	public void indexWrapsPastEitherEndAndClampsAtIt() {
		assertEquals(5, TextUtil.wrap(-1, 0, 5));
		assertEquals(0, TextUtil.wrap(6, 0, 5));
		assertEquals(3, TextUtil.wrap(3, 0, 5));
		assertEquals(0, TextUtil.clamp(-1, 0, 5));
		assertEquals(5, TextUtil.clamp(6, 0, 5));
	}

	@Test
	public void keyStatesChangeOncePerFrame() {
		Host.toTitle();
		int fire = Host.key(Canvas.FIRE);
		int down = Host.key(Canvas.DOWN);
		// Holding the lock keeps the game loop from reading keys in between: it waits in flush.
		synchronized (Device.class) {
			Host.until(() -> Thread.getAllStackTraces().entrySet().stream()
					.anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
							&& Arrays.toString(e.getValue()).contains("updateKeys")), 2000);
			Device.releaseKeys();
			Host.press(Canvas.KEY_NUM5);
			Host.release(Canvas.KEY_NUM5);
			assertFalse(Device.isSelectPressed());
			Device.updateKeys();
			// A tap within one frame is pressed and held for that frame only.
			assertTrue(Device.isSelectPressed() && Device.isHeld(256) && Device.wasPressed(256));
			Device.updateKeys();
			assertFalse(Device.isSelectPressed() || Device.isHeld(256));
			Host.press(down);
			Device.updateKeys();
			assertTrue(Device.wasPressed(17) && Device.isRepeat(16));
			for (int i = 0; i < 4; i++) {
				Device.updateKeys();
				assertTrue(Device.isHeld(16) && !Device.wasPressed(16) && !Device.isRepeat(16));
			}
			Device.updateKeys();
			assertTrue(Device.isRepeat(16));
			Host.release(down);
			Host.press(Host.SOFT_LEFT);
			Device.updateKeys();
			assertTrue(Device.isOkPressed() && !Device.isCancelPressed());
			Host.release(Host.SOFT_LEFT);
			Host.press(Host.SOFT_RIGHT);
			Device.updateKeys();
			// Back cancels; it is not "any key" (which turns a page) but it dismisses.
			assertTrue(Device.isCancelPressed() && !Device.isAnyKeyPressed() && Device.isDismissed());
			Host.release(Host.SOFT_RIGHT);
			Host.press(fire);
			Device.updateKeys();
			// A dialog opened within the frame does not see the press that opened it.
			GameManager.frameOpen = true;
			GameManager.getCanvas();
			assertFalse(Device.isSelectPressed());
			assertTrue(Device.isHeld(256));
			Host.release(fire);
			Device.releaseKeys();
		}
	}
}
