/*
 * Position and type of a world object, plus the running scene that EntityList.build stores in
 * game.
 */
package unnamed;

public class Entity {

	public static EntityList game;

	public int posX;

	public int posY;

	public int type;
}
