package unnamed;

/**
 * The sprite data of one sprite set: actions made of frame records, the box sets the records
 * point at, and the images the frames are cut from. Read from the plain text file
 * /anim/SET.txt, one line each: "cell W H" (the cell size), "image SLOT PATH", "act ID LOOP LOCK"
 * followed by the action's frame records, "box CELL" and "off CELL" followed by groups of five,
 * "edge L|R|T|B" followed by the bounding values; '#' starts a comment line.
 */
public class Animation {

	/** frames[action] = records of six shorts: cell (box set), x, y, ticks, flip, hit param. */
	public short[][] frames;

	/** boxes[cell] = groups of five shorts: x, y, width, height, knockback. */
	public short[][] boxes;

	/** offsets[cell] = groups of five shorts; the first two are an x and y offset. */
	public short[][] offsets;

	public short[] boxLeft;

	public short[] boxRight;

	public short[] boxTop;

	public short[] boxBottom;

	/** Per action: 1 when the action wraps around, 0 when it stops on its last frame. */
	public byte[] loops;

	/** Per action: 1 when the action cannot be cut short by movement (attacks, hurts...). */
	public byte[] locks;

	/** Image slots; each image is a grid of cellWidth x cellHeight cells, numbered row by row. */
	public SpriteImage[] images = new SpriteImage[5];

	public int cellWidth = 1;

	public int cellHeight = 1;

	public int set;

	public int palette;

	private Item2[] items = new Item2[4];

	public Animation(int set, int palette) {
		this.set = set;
		this.palette = palette;
	}

	public Item2[] getItems() {
		return items;
	}

	/** The path of this set's data file. */
	public static String pathOf(int set) {
		return "/anim/" + set + ".txt";
	}

	public void load() {
		String text = DataLoader.readText(pathOf(set));
		if (text == null) {
			// A set without data gets one still frame with no boxes.
			text = "cell 16 16\nact 0 1 0 0 0 0 1 0 0\nbox 0\noff 0 0 0 0 0 0";
		}
		parse(text);
	}

	/**
	 * Lines: "cell W H", "image SLOT PATH", "act ID LOOP LOCK r0..r5 [r0..r5 ...]",
	 * "box CELL [x y w h data ...]", "off CELL [x y a b c ...]", "edge L|R|T|B v0 v1 ...".
	 * Lines starting with # are comments.
	 */
	public void parse(String text) {
		java.util.Vector acts = new java.util.Vector();
		java.util.Vector boxList = new java.util.Vector();
		java.util.Vector offList = new java.util.Vector();
		boxLeft = new short[8];
		boxRight = new short[8];
		boxTop = new short[8];
		boxBottom = new short[8];
		String[] lines = DataLoader.split(text, '\n');
		for (int l = 0; l < lines.length; l++) {
			String[] t = words(lines[l]);
			if (t.length == 0 || t[0].startsWith("#")) {
				continue;
			}
			if (t[0].equals("cell")) {
				cellWidth = Integer.parseInt(t[1]);
				cellHeight = Integer.parseInt(t[2]);
			} else if (t[0].equals("image")) {
				images[Integer.parseInt(t[1])] = SpriteImage.load(t[2]);
			} else if (t[0].equals("act")) {
				put(acts, Integer.parseInt(t[1]), t);
			} else if (t[0].equals("box")) {
				put(boxList, Integer.parseInt(t[1]), t);
			} else if (t[0].equals("off")) {
				put(offList, Integer.parseInt(t[1]), t);
			} else if (t[0].equals("edge")) {
				short[] e = t[1].equals("L") ? boxLeft : t[1].equals("R") ? boxRight : t[1].equals("T") ? boxTop : boxBottom;
				for (int i = 2; i < t.length && i - 2 < e.length; i++) {
					e[i - 2] = Short.parseShort(t[i]);
				}
			}
		}
		frames = new short[acts.size()][];
		loops = new byte[acts.size()];
		locks = new byte[acts.size()];
		for (int a = 0; a < frames.length; a++) {
			String[] t = (String[]) acts.elementAt(a);
			if (t == null) {
				frames[a] = new short[] {0, 0, 0, 1, 0, 0};
				loops[a] = 1;
				continue;
			}
			loops[a] = Byte.parseByte(t[2]);
			locks[a] = Byte.parseByte(t[3]);
			frames[a] = shorts(t, 4);
		}
		boxes = new short[boxList.size()][];
		for (int i = 0; i < boxes.length; i++) {
			boxes[i] = shorts((String[]) boxList.elementAt(i), 2);
		}
		offsets = new short[offList.size()][];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = shorts((String[]) offList.elementAt(i), 2);
		}
	}

	/** Draws the cell of the record at frame of the action, every image slot in order. */
	public void drawFrame(Canvas canvas, int action, int frame, int x, int y) {
		short[] rec = frames[action];
		boolean flip = rec[frame + 4] == 1;
		int cell = rec[frame];
		for (int s = 0; s < images.length; s++) {
			SpriteImage img = images[s];
			if (img == null || img.getWidth() < cellWidth) {
				continue;
			}
			int cols = img.getWidth() / cellWidth;
			int rows = img.getHeight() / cellHeight;
			// Cells are anchored at the bottom centre (the actor's feet).
			canvas.drawSpriteFrame(img, cols, rows, cell % cols, cell / cols, flip, false, x, y, 33);
		}
	}

	private static void put(java.util.Vector v, int index, String[] t) {
		while (v.size() <= index) {
			v.addElement(null);
		}
		v.setElementAt(t, index);
	}

	private static short[] shorts(String[] t, int from) {
		if (t == null) {
			return new short[0];
		}
		short[] s = new short[t.length - from];
		for (int i = 0; i < s.length; i++) {
			s[i] = Short.parseShort(t[i + from]);
		}
		return s;
	}

	static String[] words(String line) {
		java.util.Vector v = new java.util.Vector();
		int i = 0;
		int n = line.length();
		while (i < n) {
			while (i < n && line.charAt(i) <= ' ') {
				i++;
			}
			int b = i;
			while (i < n && line.charAt(i) > ' ') {
				i++;
			}
			if (i > b) {
				v.addElement(line.substring(b, i));
			}
		}
		String[] s = new String[v.size()];
		v.copyInto(s);
		return s;
	}
}
