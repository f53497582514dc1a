package unnamed;

import javax.microedition.lcdui.Graphics;

/** The drawing surface in use (Device.getInstance()). */
public class Graphics2 extends Painter {

	public Graphics2(Graphics g) {
		super(g);
	}

	/** The image repeated over the box. */
	public void fillRect(SpriteLoader image, int x, int y, int w, int h) {
		drawTiled(image, x, y, w, h);
	}

	public void drawString(String text, int x, int y, int w, int h, int color) {
		drawTextBox(text, x, y, w, h, color);
	}
}
