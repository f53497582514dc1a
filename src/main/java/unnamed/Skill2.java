package unnamed;

/**
 * The skill record as BattleScene names it. The storage and the table are Icon's.
 */
public class Skill2 extends Icon {

	/** The number of skills (the length of BattleScene.skills); the same as Icon.defaultFrame. */
	public static int count;

	/** The skill id at the table's starting level. */
	public Skill2(int id) {
		this.id = id;
		setLevel(table[id][LEVEL]);
	}

	public static void initSkills() {
		loadTable();
		count = defaultFrame;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
		skillLevel = level;
	}

	/** Rage (MP) spent by an active skill. */
	public int getCost() {
		return value(COST);
	}

	public int getBaseValue() {
		return value(BASE);
	}

	public int getLevelStep() {
		return value(STEP);
	}

	public boolean isActiveSkill() {
		return value(ACTIVE) == 1;
	}

	public boolean isLearned() {
		return level > 0;
	}

	/** Only active skills go on the skill keys. */
	public boolean canEquip() {
		return isActiveSkill();
	}
}
