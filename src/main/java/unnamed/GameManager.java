package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameManager {

	public static int[] stats;

	public static int[] variables;

	public static int mode;

	public static EntityList currentScreen;

	public static EntityList currentScene;

	public static int pendingKind;

	public static int pendingSkin;

	public static int pendingState;

	public SpriteLoader[] frames;

	public int frameIndex;

	public GameManager(int fps) {
	}

	public static GameManager getInstance() {
		return null;
	}

	public Graphics getGraphics() {
		return null;
	}

	public static Canvas getCanvas() {
		return null;
	}

	public static void flush() {
	}

	public static void flushFrame() {
	}

	public static void refresh() {
	}

	public static void setState(int state) {
	}

	public static SpriteLoader loadSprite(String path) {
		return null;
	}

	public static int nextRandom() {
		return 0;
	}

	public static int frameCount() {
		return 0;
	}

	public static int tickCount() {
		return 0;
	}

	public static void switchScene(int sceneId, int x, int y, int flag) {
	}

	public static void exitGame() {
	}

	public static void sleep(long ms) {
	}

	public static void resetAll() {
	}

	public static void restoreState(int mode, int kind, int skin, int state) {
	}

	public void openScene(int sceneId) {
	}
}
