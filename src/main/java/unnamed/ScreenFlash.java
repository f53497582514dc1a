package unnamed;

public class ScreenFlash {

	public void trigger() {
	}
}
