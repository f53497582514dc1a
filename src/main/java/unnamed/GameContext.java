/*
 * An empty subclass of MainMenuScreen that adds no fields or methods.
 */
package unnamed;

public class GameContext extends MainMenuScreen {


}
