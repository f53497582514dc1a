package unnamed;

import java.util.Hashtable;
import java.util.Random;

import cn.x6game.p63.XMIDlet;

/** Random numbers, trig tables, rectangles and the program's settings strings. */
public class MathUtil {

	/** cos and sin of 0..89 degrees, scaled by 1024. */
	public static int[] cosTable = new int[90];

	public static int[] sinTable = new int[90];

	public static int doubleExpMode;

	public static int extraGold;

	public static int continueFlag;

	public static int levelBonus;

	public static int menuMode;

	static Random random = new Random();

	static Hashtable strings;

	static {
		for (int a = 0; a < 90; a++) {
			double r = Math.toRadians(a);
			cosTable[a] = (int) (Math.cos(r) * 1024 + 0.5);
			sinTable[a] = (int) (Math.sin(r) * 1024 + 0.5);
		}
	}

	public static boolean chance(int percent) {
		return randomRange(0, 99) < percent;
	}

	/** min to max inclusive, in either order. */
	public static int randomRange(int min, int max) {
		if (min > max) {
			int t = min;
			min = max;
			max = t;
		}
		return min + (random.nextInt() >>> 1) % (max - min + 1);
	}

	public static int randomInt(int min, int max) {
		return randomRange(min, max);
	}

	/** steps evenly spaced values from "from" to "to", both included (one step gives "to"). */
	public static int[] spread(int steps, int from, int to, boolean flag) {
		int[] values = new int[steps];
		for (int i = 0; i < steps; i++) {
			values[i] = steps == 1 ? to : from + (to - from) * i / (steps - 1);
		}
		return values;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	/**
	 * The program's settings: 5 is the descriptor's Channel-ID; the others (1 the about text, 21
	 * 25 26 27 29 30 the link URLs) are lines "n=text" of /strings.txt.
	 */
	public static String getString(byte id) {
		if (id == 5) {
			return XMIDlet.getProperty("Channel-ID");
		}
		if (strings == null) {
			strings = readSettings("/strings.txt");
		}
		return (String) strings.get(String.valueOf(id));
	}

	static Hashtable readSettings(String path) {
		Hashtable table = new Hashtable();
		try {
			String text = DataLoader.readText(path);
			String[] lines = DataLoader.split(text, '\n');
			for (int l = 0; l < lines.length; l++) {
				String line = lines[l];
				int eq = line.indexOf('=');
				if (eq > 0) {
					table.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}

	/** The channel menus and link offers are on when the descriptor says UC-Mode: 1. */
	public static boolean isUcMode() {
		return "1".equals(XMIDlet.getProperty("UC-Mode"));
	}

	/** Degrees 0..359 from (x1, y1) towards (x2, y2); 90 is up the screen. */
	public static int angleBetween(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y1 - y2;
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		// The first-quadrant angle whose tangent is closest to ay / ax.
		int a = 0;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < 90; i++) {
			int d = Math.abs(ay * cosTable[i] - ax * sinTable[i]);
			if (d < best) {
				best = d;
				a = i;
			}
		}
		if (ax == 0 && ay != 0) {
			a = 90;
		}
		if (dx < 0) {
			a = 180 - a;
		}
		if (dy < 0) {
			a = 360 - a;
		}
		return a % 360;
	}

	/**
	 * count triples (x, y, angle): points spread evenly on the circle of the radius around (x, y),
	 * placed as Actor2.move places an orbit.
	 */
	public static int[] spreadAngles(int x, int y, int radius, int count) {
		int[] values = new int[count * 3];
		for (int i = 0; i < count; i++) {
			int a = i * 360 / count;
			values[i * 3] = x + ((radius * TextUtil.cosFixed(a)) >> 12);
			values[i * 3 + 1] = y + ((radius * TextUtil.sinFixed(a)) >> 12);
			values[i * 3 + 2] = a;
		}
		return values;
	}

	public static void setRect(short[] rect, int left, int top, int right, int bottom) {
		rect[0] = (short) left;
		rect[1] = (short) top;
		rect[2] = (short) right;
		rect[3] = (short) bottom;
	}

	public static boolean inRange(int value, int min, int max) {
		return value >= min && value <= max;
	}

	public static void print(String text) {
		System.out.println(text);
	}

	public static void log(Object o) {
		System.out.println(o);
	}
}
