package unnamed;

/** The one world object of the running scene. */
public class GameScreen extends EntityList {

	/** Builds scene sceneId from its level data; negative start coordinates use the level's start. */
	public GameScreen(int sceneId, int startX, int startY) {
		Actor.gameScreen = this;
		build(sceneId, startX, startY);
	}
}
