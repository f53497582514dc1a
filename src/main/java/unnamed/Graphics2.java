package unnamed;

public class Graphics2 extends Painter {

	public void fillRect(SpriteLoader image, int x, int y, int w, int h) {
	}

	public void drawString(String text, int x, int y, int w, int h, int color) {
	}
}
