package unnamed;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: boots MicroEmulator without a window and starts the game's MIDlet in it; presses
 * keys on the game's canvas (Device.Surface) by MIDP key code and waits for frames.
 */
public class Host {

	/** MicroEmulator's soft keys: left confirms, right is back. */
	public static final int SOFT_LEFT = -6;

	public static final int SOFT_RIGHT = -7;

	private static boolean started;

	public static synchronized void boot() {
		if (started) {
			return;
		}
		started = true;
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system",
				"cn.x6game.p63.XMIDlet", "--propertiesjad", "p63.jad" });
		until(() -> Device.surface != null, 10000);
	}

	/** The MIDP key code of a game action (javax.microedition.lcdui.Canvas.UP, LEFT, FIRE...). */
	public static int key(int gameAction) {
		return Device.surface.getKeyCode(gameAction);
	}

	public static void press(int keyCode) {
		Device.surface.keyPressed(keyCode);
	}

	public static void release(int keyCode) {
		Device.surface.keyReleased(keyCode);
	}

	/** Presses and releases the key, then waits two frames so the game has read it. */
	public static void tap(int keyCode) {
		press(keyCode);
		frames(1);
		release(keyCode);
		frames(2);
	}

	/** Waits until the main loop has flushed n more frames. */
	public static void frames(int n) {
		int end = GameManager.ticks + n;
		until(() -> GameManager.ticks >= end, 5000 + n * 200L);
	}

	public static void until(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The RGB of a pixel of the game's back buffer, read only while the game thread waits out a
	 * frame it has finished drawing (no tick passed during the read).
	 */
	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		until(() -> {
			int tick = GameManager.ticks;
			if (!resting()) {
				return false;
			}
			Device.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
			return resting() && GameManager.ticks == tick;
		}, 5000);
		return rgb[0] & 0xffffff;
	}

	private static Thread game;

	/** The game thread only waits in its frame end's flush and sleep, and in the splash's sleep. */
	static boolean resting() {
		if (game == null) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().equals("unnamed.GameManager") && e.getMethodName().equals("run")) {
						game = t;
					}
				}
			}
			if (game == null) {
				return false;
			}
		}
		Thread.State state = game.getState();
		return state == Thread.State.TIMED_WAITING || state == Thread.State.WAITING;
	}

	private static boolean titled;

	/**
	 * Boots and answers the music prompt with cancel, so the title menu runs. Once only: a failed
	 * test that Surefire runs again finds the game where the class left it.
	 */
	public static void toTitle() {
		if (titled) {
			return;
		}
		titled = true;
		boot();
		until(() -> GameManager.ticks > 0, 10000);
		if (pixel(5, 5) != COVER) {
			tap(SOFT_RIGHT);
		}
		until(() -> pixel(5, 5) == COVER, 5000);
	}

	/** The colour of the placeholder title background. */
	public static final int COVER = 0x282840;
}
