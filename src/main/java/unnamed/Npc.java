package unnamed;

public class Npc extends Effect {

	public int state;

	public void setSubtype(int subtype) {
	}

	public void setParams(int step, int radius, int offsetAngle) {
	}

	public void setLife(int life) {
	}

	public void setDelay(int delay) {
	}

	public void setDamage(int damage) {
	}

	public void scaleDamage(int damage) {
	}

	public void setTimer(int timer) {
	}

	public void setLifetime(int lifetime) {
	}

	public boolean isInState(int state) {
		return false;
	}

	public int getWidth() {
		return 0;
	}
}
