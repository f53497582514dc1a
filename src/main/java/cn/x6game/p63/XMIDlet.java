package cn.x6game.p63;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class XMIDlet extends MIDlet {

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static XMIDlet getInstance() {
		return null;
	}

	public static void prepareDisplay() {
	}

	public static Display getDisplay() {
		return null;
	}

	public static void exitApp() {
	}

	public static boolean openUrl(String url, boolean exit) {
		return false;
	}

	public static String getProperty(String key) {
		return null;
	}
}
