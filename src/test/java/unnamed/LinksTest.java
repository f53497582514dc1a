/*
 * Boots to the title, moves the selection left twice and fires, then waits for MicroEmulator's
 * message listener to report the site URL and for the game loop to stop.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The official-site entry (UC mode, channel 100) opens its URL through the platform. */
public class LinksTest {

	@Test
	public void siteEntryOpensLocalUrlThroughPlatformRequest() {
		Vector<String> messages = new Vector<>();
		Message.addListener((level, title, text, throwable) -> messages.add(title + " " + text));
		Host.toTitle();
		Host.tap(Host.key(Canvas.LEFT));
		Host.tap(Host.key(Canvas.LEFT));
		// Press and release skip tap's frame waits, since the loop is expected to stop and waiting
		// on ticks would time out.
		Host.press(Host.key(Canvas.FIRE));
		Host.release(Host.key(Canvas.FIRE));
		Host.until(() -> messages.toString().contains("http://localhost/site"), 5000);
		Host.until(() -> !GameManager.running, 5000);
	}
}
