package cn.x6game.p63;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Device;
import unnamed.MainMenuScreen;
import unnamed.TextUtil;

public class XMIDlet extends MIDlet {

	private static XMIDlet instance;

	private MainMenuScreen game;

	protected void startApp() {
		// The instance must exist before MainMenuScreen is built: its fields read the descriptor.
		instance = this;
		if (game == null) {
			game = new MainMenuScreen();
			new Thread(game).start();
		}
		prepareDisplay();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		TextUtil.stopMusic();
	}

	public static XMIDlet getInstance() {
		return instance;
	}

	/** Puts the game canvas on the display. */
	public static void prepareDisplay() {
		getDisplay().setCurrent(Device.getScreen());
	}

	public static Display getDisplay() {
		return Display.getDisplay(instance);
	}

	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/**
	 * Asks the platform to open the URL. Returns true when the platform needs the MIDlet to exit
	 * first; with exit set the MIDlet exits then.
	 */
	public static boolean openUrl(String url, boolean exit) {
		boolean mustExit = false;
		try {
			mustExit = instance.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (exit && mustExit) {
			exitApp();
		}
		return mustExit;
	}

	public static String getProperty(String key) {
		return instance.getAppProperty(key);
	}
}
