package unnamed;

import javax.microedition.lcdui.Image;

/** An image loaded from the jar (or generated), drawn whole or as cells of a frame grid. */
public class SpriteLoader {

	public Image image;

	public SpriteLoader(Image image) {
		this.image = image;
	}

	/** A missing file is printed and gives null. */
	public static SpriteLoader load(String path) {
		try {
			return new SpriteLoader(Image.createImage(path));
		} catch (Exception e) {
			System.out.println("no image " + path);
			return null;
		}
	}

	/** A w x h image of one colour; alpha 0 (clear) to 255 (opaque). */
	public static SpriteLoader createFilled(int w, int h, int color, int alpha) {
		int[] pixels = new int[w * h];
		int argb = (alpha << 24) | (color & 16777215);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		return new SpriteLoader(Image.createRGBImage(pixels, w, h, true));
	}

	public int width() {
		return image.getWidth();
	}

	public int height() {
		return image.getHeight();
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
