package unnamed;

/** A trap: the hero takes a tenth of its max HP (BattleScene.onAttached) while it stands on one. */
public class Hazard extends Actor {

	public void updateLogic() {
		if (alive && player != null && !player.isDead() && canReach(player, true)) {
			player.onAttached(this);
		}
	}
}
