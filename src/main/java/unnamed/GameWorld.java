package unnamed;

/** The world under the name BattleScene casts to (actors, blink); all members are in EntityList. */
public class GameWorld extends EntityList {
}
