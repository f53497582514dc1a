package unnamed;

public class GameScreen extends GameScene {

	public GameScreen(int sceneId, int startX, int startY) {
	}
}
