/*
 * Adds one public integer field, id, to everything Entity provides.
 */
package unnamed;

public class Player extends Entity {

	public int id;
}
