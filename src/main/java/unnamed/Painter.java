package unnamed;

public class Painter extends Canvas {

	public boolean fadeStep(boolean out, int color) {
		return false;
	}
}
