package unnamed;

import java.util.Vector;

/**
 * One item: its id, how many there are, its category and its upgrade level (extra). Everything
 * else comes from the item table (/items.txt) by id, loaded once by ItemSlot.initSlots().
 */
public class Item {

	// column indexes of the item table
	static final int NAME = 1;
	static final int CATEGORY = 2;
	static final int REQUIRED_LEVEL = 3;
	static final int BUY = 4;
	static final int SELL = 5;
	static final int UPGRADE = 6;
	static final int CHANCE = 7;
	static final int LEVEL = 8;
	static final int MAX_LEVEL = 9;
	static final int ATTACK = 10;
	static final int DEFENSE = 11;
	static final int DODGE = 12;
	static final int CRIT = 13;
	static final int STUN = 14;
	static final int REGEN = 15;
	static final int ROOT = 16;
	static final int STEAL = 17;
	static final int HP = 18;
	static final int MP = 19;
	static final int ICON = 20;
	static final int COLOR = 21;
	static final int SHOP = 22;

	/** Item names, by id. */
	static String[] names;

	/** Every number column of the table, by id; the name column stays 0. */
	static int[][] table;

	/** 1 where the shop sells the item, by id. */
	public static byte[] shopFlags;

	public int id;

	public int count;

	int category;

	/** The upgrade level, which is all an item keeps of its own besides its count. */
	int extra;

	public Item(int id) {
		this(id, table[id][LEVEL], 1);
	}

	Item(int id, int extra, int count) {
		this.id = id;
		this.extra = extra;
		this.count = count;
		category = table[id][CATEGORY];
	}

	/**
	 * Reads the item table. Its line order is the id order, so the table grows with the file.
	 */
	static void loadTable() {
		String[][] rows = readTable("/items.txt");
		names = new String[rows.length];
		table = new int[rows.length][];
		shopFlags = new byte[rows.length];
		for (int i = 0; i < rows.length; i++) {
			String[] row = rows[i];
			names[i] = row[NAME];
			int[] values = new int[row.length];
			for (int c = 0; c < row.length; c++) {
				if (c == COLOR) {
					values[c] = Integer.parseInt(row[c], 16);
				} else if (c != NAME) {
					values[c] = Integer.parseInt(row[c]);
				}
			}
			table[i] = values;
			shopFlags[i] = (byte) values[SHOP];
		}
	}

	/** Reads a table of comma-separated lines; lines starting with '/' are comments. */
	static String[][] readTable(String path) {
		try {
			Vector lines = DataLoader.readLines(path);
			String[][] rows = new String[lines.size()][];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = DataLoader.split((String) lines.elementAt(i), ',');
			}
			return rows;
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0][];
		}
	}

	int value(int column) {
		return table[id][column];
	}

	/**
	 * A stat bonus at the current upgrade level: each level adds a fifth of the table value. For
	 * example, attack 10 at level 3 gives 16.
	 */
	int bonus(int column) {
		int base = table[id][column];
		return base + base * extra / 5;
	}

	/** The category: 0 accessory, 1 armour, 2 boots, 3 weapon, 4 medicine. */
	public int itemId() {
		return category;
	}

	/** The upgrade level, which the shop and the bag pass on when they add items. */
	public int rarity() {
		return extra;
	}

	/** The table name, with "+level" once the item has been upgraded. */
	public String getName() {
		if (extra > 0) {
			return new StringBuffer(names[id]).append('+').append(extra).toString();
		}
		return names[id];
	}

	public int getColor() {
		return value(COLOR);
	}

	public int buyPrice() {
		return value(BUY);
	}

	public int sellPrice() {
		return value(SELL);
	}

	/**
	 * One upgrade costs the table price times (level + 1). For example, 400 at level 2 costs 1200.
	 */
	public int upgradePrice() {
		return value(UPGRADE) * (extra + 1);
	}

	public int getUpgradeChance() {
		return value(CHANCE);
	}

	public boolean isMaxLevel() {
		return extra >= value(MAX_LEVEL);
	}

	/** One level up, or straight to the maximum. */
	public void upgrade(boolean toMax) {
		if (toMax) {
			extra = value(MAX_LEVEL);
		} else if (extra < value(MAX_LEVEL)) {
			extra++;
		}
	}

	/**
	 * Draws the item in a 17 px cell at x, y: its first character in its colour, and the count
	 * for a stack.
	 */
	public void drawAt(Canvas canvas, int x, int y) {
		canvas.fillRect(x, y, 17, 17, 0x302010);
		canvas.drawTextColored(names[id].substring(0, 1), x + 9, y + 2, 17, getColor());
		if (count > 1) {
			canvas.drawTextColored(String.valueOf(count), x + 18, y + 18, 40, 0xFFFFFF);
		}
	}

	/** Describes the item in the info panel below the grid (8, 126, 158 x 60). */
	public void drawIcon(Canvas canvas) {
		drawInfo(canvas, null);
	}

	/**
	 * Describes other (the bag item) in the info panel, each bonus followed by its difference to
	 * this (the equipped item).
	 */
	public void drawWithCompare(Canvas canvas, Item other) {
		other.drawInfo(canvas, this);
	}

	private void drawInfo(Canvas canvas, Item equipped) {
		int x = 12;
		int y = 129;
		canvas.drawTextColored(getName(), x, y, 20, getColor());
		StringBuffer line = new StringBuffer();
		if (category == 4) {
			if (value(HP) != 0) {
				line.append("生命+").append(value(HP)).append("% ");
			}
			if (value(MP) != 0) {
				line.append("斗气+").append(value(MP)).append('%');
			}
			canvas.drawTextColored(line.toString(), x, y + 14, 20, 0xFFFFFF);
			canvas.drawTextColored("售价 " + sellPrice(), x, y + 28, 20, 0xFFFF00);
			return;
		}
		canvas.drawTextColored("需要等级 " + value(REQUIRED_LEVEL), x + 84, y, 20, 0xFFFF00);
		String[] labels = {"攻", "防", "闪", "暴", "晕", "回", "根", "吸"};
		int shown = 0;
		for (int c = ATTACK; c <= STEAL; c++) {
			int v = bonus(c);
			int diff = equipped == null ? 0 : v - equipped.bonus(c);
			if (v == 0 && diff == 0) {
				continue;
			}
			line.append(labels[c - ATTACK]).append('+').append(v);
			if (diff > 0) {
				line.append("(+").append(diff).append(')');
			} else if (diff < 0) {
				line.append('(').append(diff).append(')');
			}
			line.append(' ');
			// three bonuses to a line, so eight fit under the name in the 60 px panel
			if (++shown % 3 == 0) {
				canvas.drawTextColored(line.toString(), x, y + 14 * (shown / 3), 20, 0xFFFFFF);
				line.setLength(0);
			}
		}
		if (line.length() > 0) {
			canvas.drawTextColored(line.toString(), x, y + 14 * (shown / 3 + 1), 20, 0xFFFFFF);
		}
	}
}
