/*
 * Measures character widths and line height with the medium, plain system font; instance() returns
 * what TextMetrics.get() gives.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** Measures text in the game's font. */
public class FontCache {

	static TextMetrics metrics;

	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static FontCache instance() {
		return TextMetrics.get();
	}

	public int charWidth(char c) {
		return font.charWidth(c);
	}

	public int lineHeight() {
		return font.getHeight();
	}
}
