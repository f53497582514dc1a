package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Text splitting, rectangles, index wrap/clamp and the music. */
public class TextUtil extends MathUtil {

	public static boolean musicOn;

	static Player player;

	/** cos of any angle in degrees, scaled by 4096. */
	public static int cosFixed(int angle) {
		return sinFixed(angle + 90);
	}

	/** sin of any angle in degrees, scaled by 4096. */
	public static int sinFixed(int angle) {
		angle %= 360;
		if (angle < 0) {
			angle += 360;
		}
		if (angle < 90) {
			return sinTable[angle] << 2;
		} else if (angle < 180) {
			return cosTable[angle - 90] << 2;
		} else if (angle < 270) {
			return -sinTable[angle - 180] << 2;
		}
		return -cosTable[angle - 270] << 2;
	}

	/** Rectangles given as left, top, right, bottom. */
	public static boolean overlapsRect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		return intersects(x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static boolean intersects(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
		return l1 < r2 && l2 < r1 && t1 < b2 && t2 < b1;
	}

	public static String[] split(String text, char separator, int maxWidth) {
		return splitLines(text, separator, maxWidth, true);
	}

	public static String[] splitLines(String text, char separator, int maxWidth) {
		return splitLines(text, separator, maxWidth, true);
	}

	/**
	 * Splits at each separator; with wrap, a piece wider than maxWidth pixels (in the game font)
	 * is broken before the character that would overflow. Empty pieces stay as empty lines.
	 */
	public static String[] splitLines(String text, char separator, int maxWidth, boolean wrap) {
		Vector lines = new Vector();
		FontCache font = FontCache.instance();
		int start = 0;
		while (true) {
			int end = text.indexOf(separator, start);
			if (end < 0) {
				end = text.length();
			}
			int lineStart = start;
			int width = 0;
			for (int i = start; i < end; i++) {
				int w = font.charWidth(text.charAt(i));
				if (wrap && maxWidth > 0 && width + w > maxWidth && i > lineStart) {
					lines.addElement(text.substring(lineStart, i));
					lineStart = i;
					width = 0;
				}
				width += w;
			}
			lines.addElement(text.substring(lineStart, end));
			if (end >= text.length()) {
				break;
			}
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static String[] wrapText(String text, char separator, int maxWidth) {
		return splitLines(text, separator, maxWidth, true);
	}

	public static void stopMusic() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.close();
			player = null;
		}
	}

	/** Plays /music{id}.mid when music is on; a host without MIDI only prints the failure. */
	public static void playMusic(int id, boolean loop) {
		stopMusic();
		if (!musicOn) {
			return;
		}
		try {
			InputStream in = TextUtil.class.getResourceAsStream("/music" + id + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			if (loop) {
				player.setLoopCount(-1);
			}
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean hasText(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Past one end continues at the other. */
	public static int wrap(int value, int min, int max) {
		if (value < min) {
			return max;
		}
		if (value > max) {
			return min;
		}
		return value;
	}

	public static int clamp(int value, int min, int max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}
}
