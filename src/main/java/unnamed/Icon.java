package unnamed;

/**
 * A skill record: its id and level. Everything else comes from the skill table (/skills.txt) by
 * id, loaded once by Skill2.initSkills().
 */
public class Icon {

	// column indexes of the skill table
	static final int TITLE = 1;
	static final int DESCRIPTION = 2;
	static final int ACTIVE = 3;
	static final int COST = 4;
	static final int BASE = 5;
	static final int STEP = 6;
	static final int LEVEL = 7;
	static final int MAX_LEVEL = 8;
	static final int UPGRADE = 9;
	static final int KIND = 10;

	/** The number of skills, which is also the number of frames in the skill icon strip. */
	public static int defaultFrame;

	static String[] titles;

	static String[] descriptions;

	/** Every number column of the table, by id; the text columns stay 0. */
	static int[][] table;

	int id;

	/** The level; 0 would mean not learned. skillLevel is the same value under GameMenus' name. */
	public int level;

	public int skillLevel;

	static void loadTable() {
		String[][] rows = Item.readTable("/skills.txt");
		titles = new String[rows.length];
		descriptions = new String[rows.length];
		table = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			String[] row = rows[i];
			titles[i] = row[TITLE];
			descriptions[i] = row[DESCRIPTION];
			int[] values = new int[row.length];
			for (int c = ACTIVE; c < row.length; c++) {
				values[c] = Integer.parseInt(row[c]);
			}
			table[i] = values;
		}
		defaultFrame = rows.length;
	}

	int value(int column) {
		return table[id][column];
	}

	/** What the skill screen's preview shows: 0 and 4 place the hero, 2 poses, 3 bursts. */
	public int getKind() {
		return value(KIND);
	}

	/** Only a learned skill can be put on a skill key. */
	public boolean canAssign() {
		return level > 0;
	}

	public String getTitle() {
		return titles[id];
	}

	public String getDescription() {
		return descriptions[id];
	}

	public boolean isMaxLevel() {
		return level >= value(MAX_LEVEL);
	}

	/** The next level costs the table price times the current level. */
	public int getUpgradeCost() {
		return value(UPGRADE) * level;
	}

	public void levelUp() {
		if (level < value(MAX_LEVEL)) {
			level++;
			skillLevel = level;
		}
	}

	/** Draws the skill's frame of the icon strip, one frame per skill in id order. */
	public void draw(Canvas canvas, int x, int y, SpriteLoader icons) {
		canvas.drawIconFrame(icons, defaultFrame, id, false, false, x, y, 0);
	}
}
