package unnamed;

public class GameScene extends GameWorld {


}
