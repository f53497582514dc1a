package unnamed;

public class Hazard extends Actor {


}
