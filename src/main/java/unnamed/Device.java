package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The phone: the lcdui canvas with its back buffer, and the keys as the game's bit codes (1 up, 16
 * down, 64 left, 4 right, 256 fire, 2048/1024/512 for * 0 #, 8 the 9 key, 128/2/32 keys 1/3/7,
 * 4096 left soft key, 8192 right soft key). Key states change only in updateKeys, once a frame.
 */
public class Device {

	public static final int KEY_SOFT_LEFT = 4096;

	public static final int KEY_SOFT_RIGHT = 8192;

	public static boolean consumed;

	static Surface surface;

	static Image buffer;

	static Graphics2 painter;

	static SpriteLoader background;

	// Written by the event thread; read once a frame by updateKeys.
	static int rawDown;

	static int rawPressed;

	static int pressed;

	static int held;

	static int heldFrames;

	/** The lcdui canvas that shows the back buffer and receives the keys. */
	public static class Surface extends javax.microedition.lcdui.Canvas {

		public Surface() {
			setFullScreenMode(true);
		}

		protected void paint(Graphics g) {
			if (buffer != null) {
				g.drawImage(buffer, 0, 0, 20);
			}
		}

		protected void keyPressed(int keyCode) {
			int code = toGameKey(keyCode);
			synchronized (Device.class) {
				rawDown |= code;
				rawPressed |= code;
			}
		}

		protected void keyReleased(int keyCode) {
			int code = toGameKey(keyCode);
			synchronized (Device.class) {
				rawDown &= ~code;
			}
		}

		int toGameKey(int keyCode) {
			switch (keyCode) {
			case KEY_NUM1:
				return 128;
			case KEY_NUM2:
				return 1;
			case KEY_NUM3:
				return 2;
			case KEY_NUM4:
				return 64;
			case KEY_NUM5:
				return 256;
			case KEY_NUM6:
				return 4;
			case KEY_NUM7:
				return 32;
			case KEY_NUM8:
				return 16;
			case KEY_NUM9:
				return 8;
			case KEY_STAR:
				return 2048;
			case KEY_NUM0:
				return 1024;
			case KEY_POUND:
				return 512;
			case -6:
				return KEY_SOFT_LEFT;
			case -7:
				return KEY_SOFT_RIGHT;
			}
			switch (getGameAction(keyCode)) {
			case UP:
				return 1;
			case DOWN:
				return 16;
			case LEFT:
				return 64;
			case RIGHT:
				return 4;
			case FIRE:
				return 256;
			}
			return 0;
		}
	}

	/** Creates the canvas and its back buffer; GameManager's constructor calls it once. */
	static void create() {
		surface = new Surface();
		buffer = Image.createImage(surface.getWidth(), surface.getHeight());
		painter = new Graphics2(buffer.getGraphics());
	}

	/**
	 * Turns the key events since the last frame into this frame's states. A key pressed and
	 * released within one frame still counts as pressed and held for that frame.
	 */
	static void updateKeys() {
		synchronized (Device.class) {
			pressed = rawPressed;
			rawPressed = 0;
			int now = rawDown | pressed;
			if (now != 0 && now == held) {
				heldFrames++;
			} else {
				heldFrames = 0;
			}
			held = now;
		}
	}

	public static int getWidth() {
		return buffer.getWidth();
	}

	public static int getHeight() {
		return buffer.getHeight();
	}

	public static Canvas getInstance() {
		return painter;
	}

	public static Canvas getGraphics() {
		return painter;
	}

	public static Canvas createCanvas() {
		return painter;
	}

	public static Displayable getScreen() {
		return surface;
	}

	public static SpriteLoader getBackgroundImage() {
		if (background == null) {
			background = SpriteLoader.createFilled(getWidth(), getHeight(), 2105376, 255);
		}
		return background;
	}

	/** Shows the back buffer now. */
	public static void flush() {
		surface.repaint();
		surface.serviceRepaints();
	}

	public static void clearScreen() {
		painter.clear(0);
	}

	public static boolean isPaused() {
		// True while a purchase dialog holds the game.
		return DialogBuilderImpl.open;
	}

	public static boolean hasPendingAction() {
		// True while a purchase waits for the billing service's answer.
		return DialogBuilderImpl.charging;
	}

	public static boolean isUnlocked(int level) {
		// Level indexes up to 17 are the trial; later ones only once the story (offer 6) is bought,
		// as the bought counts record it.
		return level <= 17 || MainMenuScreen.gameEngine.itemCounts[6] > 0;
	}

	public static boolean isConnected() {
		// Whether the billing service can be reached.
		return SmsBilling.isConnected();
	}

	public static void setStatusVisible(boolean visible) {
		// The billing service stand-in has no status display to show or hide.
	}

	public static boolean isTrialExpired() {
		// True when the running level lies past the trial and the story is not bought.
		return GameManager.currentScreen != null && !isUnlocked(GameManager.currentScreen.levelIndex);
	}

	public static boolean supportsPattern() {
		return true;
	}

	/** Fire (centre, 5) or the left soft key. */
	public static boolean isSelectPressed() {
		return (pressed & (256 | KEY_SOFT_LEFT)) != 0;
	}

	public static boolean isOkPressed() {
		return isSelectPressed();
	}

	/** The right soft key. */
	public static boolean isCancelPressed() {
		return (pressed & KEY_SOFT_RIGHT) != 0;
	}

	/** Any key but the right soft key, which cancels. */
	public static boolean isAnyKeyPressed() {
		return (pressed & ~KEY_SOFT_RIGHT) != 0;
	}

	public static boolean isDismissed() {
		return pressed != 0;
	}

	public static boolean isFastScroll() {
		return held != 0;
	}

	public static boolean wasPressed(int key) {
		return (pressed & key) != 0;
	}

	public static boolean isHeld(int key) {
		return (held & key) != 0;
	}

	public static boolean isKeyHeld(int key) {
		return isHeld(key);
	}

	/** Pressed this frame, or held for more than four frames. */
	public static boolean isRepeat(int key) {
		return wasPressed(key) || (isHeld(key) && heldFrames > 4);
	}

	/** This frame's presses are used up; keys still down stay held. */
	static void dropPresses() {
		pressed = 0;
	}

	/** Forgets every key, so a press already read is not read again. */
	public static void releaseKeys() {
		synchronized (Device.class) {
			rawDown = 0;
			rawPressed = 0;
			pressed = 0;
			held = 0;
			heldFrames = 0;
		}
	}

	public void refresh(boolean full) {
		flush();
	}
}
