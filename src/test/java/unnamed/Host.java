package unnamed;

import org.microemu.app.Headless;

/** Test helper: boots MicroEmulator without a window and starts the game's MIDlet in it. */
public class Host {

	private static boolean started;

	public static synchronized void boot() {
		if (started) {
			return;
		}
		started = true;
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system",
				"cn.x6game.p63.XMIDlet", "--propertiesjad", "p63.jad" });
	}
}
