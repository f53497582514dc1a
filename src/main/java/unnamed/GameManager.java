package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The main loop: init(), then the title menu (state 0) or the current scene (state 1), one frame
 * every frame period, until exitGame. Scene switches wait for the end of the frame that asked for
 * them.
 */
public class GameManager implements Runnable {

	/**
	 * stats and variables are one array: the save writes stats, so the story variables
	 * (variables[41], the return scene variables[26]) come back with it.
	 */
	public static int[] stats = new int[64];

	public static int[] variables = stats;

	/** The variable that holds the running scene's id, so a save knows where it was made. */
	static final int SCENE = 63;

	public static int mode;

	public static EntityList currentScreen;

	public static int pendingKind = -1;

	public static int pendingSkin = -1;

	public static int pendingState = -1;

	static GameManager instance;

	static boolean running;

	static int state;

	static int period;

	static long frameStart;

	static int ticks;

	static boolean frameOpen;

	static int nextScene = -1;

	static int nextX;

	static int nextY;

	static Random random = new Random();

	static Hashtable sprites = new Hashtable();

	public SpriteLoader[] frames;

	public int frameIndex;

	public GameManager(int fps) {
		// The argument is the frame period in milliseconds (80 gives 12.5 frames a second).
		period = fps;
		instance = this;
		Device.create();
		MainMenuScreen.screen = new Device();
		Game.bubbleImage = SpriteLoader.createFilled(8, 8, 16777215, 200);
	}

	public void run() {
		running = true;
		init();
		while (running) {
			if (state == 0) {
				runMainMenu();
			} else {
				runScene();
			}
		}
	}

	/** Runs frames of the current scene until it stops, the state changes or a switch is asked. */
	void runScene() {
		EntityList scene = currentScreen;
		while (running && state != 0 && scene.running && nextScene < 0) {
			getCanvas();
			scene.step();
			scene.paint(Screen.getPainter());
			flush();
		}
		if (nextScene >= 0) {
			int id = nextScene;
			nextScene = -1;
			startScene(id, nextX, nextY);
		} else if (!scene.running) {
			state = 0;
		}
	}

	protected void init() {
	}

	public void runMainMenu() {
	}

	protected void shutdown() {
	}

	protected EntityList createScene(int sceneId, int startX, int startY) {
		return new GameScreen(sceneId, startX, startY);
	}

	/** Builds the scene and makes it the current one; x and y -1 mean the level's own start. */
	static void startScene(int sceneId, int x, int y) {
		stats[SCENE] = sceneId;
		EntityList scene = instance.createScene(sceneId, x, y);
		scene.running = true;
		currentScreen = scene;
		Entity.game = scene;
		state = 1;
	}

	public static GameManager getInstance() {
		return instance;
	}

	public Graphics getGraphics() {
		return Device.painter.getGraphics();
	}

	/**
	 * Starts a frame. A second start before the frame is flushed means a modal loop has opened
	 * inside the frame: the keys read by the loop that opened it are dropped, so the press that
	 * opened a dialog does not also answer it.
	 */
	public static Canvas getCanvas() {
		if (frameOpen) {
			Device.dropPresses();
		}
		frameOpen = true;
		return Device.painter;
	}

	/**
	 * Ends a frame: shows the back buffer, waits out the rest of the frame period and reads the
	 * keys for the next frame.
	 */
	public static void flush() {
		Device.flush();
		long wait = frameStart + period - System.currentTimeMillis();
		if (wait > 0) {
			sleep(wait);
		}
		frameStart = System.currentTimeMillis();
		ticks++;
		frameOpen = false;
		Device.updateKeys();
	}

	public static void flushFrame() {
		flush();
	}

	public static void refresh() {
		Device.flush();
	}

	public static void setState(int newState) {
		state = newState;
	}

	/** Images are loaded once and then shared. */
	public static SpriteLoader loadSprite(String path) {
		SpriteLoader sprite = (SpriteLoader) sprites.get(path);
		if (sprite == null) {
			sprite = SpriteLoader.load(path);
			if (sprite != null) {
				sprites.put(path, sprite);
			}
		}
		return sprite;
	}

	/** Never negative. */
	public static int nextRandom() {
		return random.nextInt() >>> 1;
	}

	public static int frameCount() {
		return ticks;
	}

	public static int tickCount() {
		return ticks;
	}

	/** The switch happens after the current frame. */
	public static void switchScene(int sceneId, int x, int y, int flag) {
		nextScene = sceneId;
		nextX = x;
		nextY = y;
	}

	public static void exitGame() {
		running = false;
		instance.shutdown();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** A new game: every stat and variable back to 0. */
	public static void resetAll() {
		for (int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}
		for (int i = 0; i < variables.length; i++) {
			variables[i] = 0;
		}
	}

	/**
	 * A save has been read: kind and skin are the hero's saved position and savedState its facing
	 * (see EntityList.follow), applied by createScene to the next hero. The saved scene is built
	 * at the hero's position after this frame (load in play) or by openScene (continue).
	 */
	public static void restoreState(int savedMode, int kind, int skin, int savedState) {
		mode = savedMode;
		pendingKind = kind;
		pendingSkin = skin;
		pendingState = savedState;
		switchScene(stats[SCENE], kind, skin, 0);
	}

	/** A loaded save has already asked for its own scene (restoreState); that one opens instead. */
	public void openScene(int sceneId) {
		if (nextScene >= 0) {
			sceneId = nextScene;
			nextScene = -1;
			startScene(sceneId, nextX, nextY);
		} else {
			startScene(sceneId, -1, -1);
		}
	}
}
