package unnamed;

/** The red border shown for a few frames when the hero is hurt. */
public class ScreenFlash {

	int frames;

	public void trigger() {
		frames = 4;
	}

	public void draw(Canvas canvas, int w, int h) {
		if (frames > 0) {
			frames--;
			canvas.drawFrame(4, 0, 0, w, h, 0xd01010);
		}
	}
}
