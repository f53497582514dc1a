package unnamed;

/** The kind-55 actor an enemy casts as it falls: it plays once where it was cast and hits the hero. */
public class Skill extends Actor {

	public int damage;

	public Skill() {
		team = 1;
	}

	public void aim(Actor source, int dx, int dy) {
		setPosition(source.posX + dx, source.posY + dy);
		level = source.level;
		damage = source.getDamage();
	}

	public int getDamage() {
		return damage;
	}

	public void updateLogic() {
		if (!alive) {
			return;
		}
		if (frameTick == 0 && player != null && !player.isDead() && touches(player, true)) {
			player.onAttached(this);
		}
		if (actionDone) {
			release();
		}
	}
}
