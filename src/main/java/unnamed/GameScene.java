package unnamed;

/** The world under the name Actor2 casts to; all members are in EntityList. */
public class GameScene extends GameWorld {
}
