package unnamed;

import java.util.Random;

/**
 * Plain particles that rise from an area and fade out. The look is read from a .par file:
 * lines "count N", "life TICKS", "rise PIXELS", "size PIXELS", "colors 0xRRGGBB ...",
 * "slots X ...".
 */
public class ParticleSystem {

	/** Set between lock and unlock while the hero positions and updates its particles. */
	public static int lockedId = -1;

	private static final Random random = new Random();

	public int[] slots = new int[4];

	public int x;

	public int y;

	public int width = 16;

	public int height = 16;

	public int spreadX = 8;

	public int spreadY = 8;

	public boolean active = true;

	public int count = 12;

	public int maxLife = 10;

	public int rise = 2;

	public int size = 2;

	public int[] colors = {0xffffff};

	int[] px = new int[0];

	int[] py = new int[0];

	int[] life = new int[0];

	public static void lock(int id) {
		lockedId = id;
	}

	public static void unlock() {
		lockedId = -1;
	}

	public void load(String path) {
		String text = DataLoader.readText(path);
		if (text == null) {
			return;
		}
		String[] lines = DataLoader.split(text, '\n');
		for (int l = 0; l < lines.length; l++) {
			String[] t = Animation.words(lines[l]);
			if (t.length < 2 || t[0].startsWith("#")) {
				continue;
			}
			if (t[0].equals("count")) {
				count = Integer.parseInt(t[1]);
			} else if (t[0].equals("life")) {
				maxLife = Integer.parseInt(t[1]);
			} else if (t[0].equals("rise")) {
				rise = Integer.parseInt(t[1]);
			} else if (t[0].equals("size")) {
				size = Integer.parseInt(t[1]);
			} else if (t[0].equals("colors")) {
				colors = numbers(t);
			} else if (t[0].equals("slots")) {
				slots = numbers(t);
			}
		}
		px = new int[count];
		py = new int[count];
		life = new int[count];
		for (int i = 0; i < count; i++) {
			// Staggered start, so the particles do not all rise together.
			life[i] = i * maxLife / Math.max(count, 1);
		}
	}

	private static int[] numbers(String[] t) {
		int[] v = new int[t.length - 1];
		for (int i = 1; i < t.length; i++) {
			String s = t[i];
			v[i - 1] = s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
		}
		return v;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void setSpread(int dx, int dy) {
		spreadX = dx;
		spreadY = dy;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private static int around(int spread) {
		return spread <= 0 ? 0 : random.nextInt(2 * spread + 1) - spread;
	}

	/** Each particle rises and ages; a spent one starts again inside the area around the position. */
	public void update() {
		for (int i = 0; i < life.length; i++) {
			if (--life[i] <= 0) {
				if (!active) {
					life[i] = 0;
					continue;
				}
				life[i] = maxLife;
				px[i] = x + around(width / 2) + around(spreadX / 2);
				py[i] = y - around(height / 2) + around(spreadY / 2);
			} else {
				py[i] -= rise;
			}
		}
	}

	public void draw(Painter painter) {
		for (int i = 0; i < life.length; i++) {
			if (life[i] > 0) {
				painter.fillRect(px[i], py[i], size, size, colors[i % colors.length]);
			}
		}
	}
}
