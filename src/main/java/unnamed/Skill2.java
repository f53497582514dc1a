package unnamed;

public class Skill2 extends Icon {

	public static int count;

	public int level;

	public int skillLevel;

	public Skill2(int id) {
	}

	public static void initSkills() {
	}

	public int getId() {
		return 0;
	}

	public void setId(int id) {
	}

	public void setLevel(int level) {
	}

	public int getCost() {
		return 0;
	}

	public int getBaseValue() {
		return 0;
	}

	public int getLevelStep() {
		return 0;
	}

	public boolean isActiveSkill() {
		return false;
	}

	public boolean isLearned() {
		return false;
	}

	public boolean canEquip() {
		return false;
	}
}
