package unnamed;

public class GameWorld extends EntityList {


}
