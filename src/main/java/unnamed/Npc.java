package unnamed;

/** The effect object the world hands out for every spawned effect kind. */
public class Npc extends Effect {

	/** The mode under the name the menus read (3: a launched shot). */
	public int state;

	public void setSubtype(int subtype) {
		subKind = subtype;
	}

	/** Children of a spread: the radius grows by step each tick and the angle turns by turn. */
	public void setParams(int radius, int step, int turn) {
		setMotion(radius, radius, step, turn);
	}

	public void setLife(int life) {
		super.setLife(life);
	}

	public void setDelay(int delay) {
		super.setDelay(delay);
	}

	public void setDamage(int damage) {
		super.setDamage(damage);
	}

	public void scaleDamage(int damage) {
		setDamage(damage);
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	public void setLifetime(int lifetime) {
		setState(lifetime);
	}

	public void setState(int state) {
		super.setState(state);
		this.state = state;
	}

	public boolean isInState(int state) {
		return this.state == state;
	}

	public int getWidth() {
		return sprite != null ? sprite.cellWidth : hitBox[2] - hitBox[0];
	}
}
