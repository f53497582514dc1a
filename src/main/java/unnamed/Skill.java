package unnamed;

public class Skill extends Actor {

	public void aim(Actor source, int a, int b) {
	}
}
