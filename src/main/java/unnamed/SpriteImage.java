/*
 * Wraps a jar image, through the base loader, as a SpriteImage, with an optional palette swap. The
 * swapping load reads every pixel into an array and compares each one's RGB against the fromColors
 * entries. It writes the paired toColors RGB into a matching pixel and keeps that pixel's alpha
 * byte. It then builds a new image with alpha from the array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class SpriteImage extends SpriteLoader {

	public SpriteImage(Image image) {
		super(image);
	}

	public static SpriteImage load(String path) {
		SpriteLoader sprite = SpriteLoader.load(path);
		if (sprite == null) {
			return null;
		}
		return new SpriteImage(sprite.image);
	}

	/** Palette swap: each pixel of colour fromColors[i] (RGB) becomes toColors[i]. */
	public static SpriteImage load(String path, int[] fromColors, int[] toColors) {
		SpriteImage sprite = load(path);
		if (sprite == null) {
			return null;
		}
		int w = sprite.image.getWidth();
		int h = sprite.image.getHeight();
		int[] pixels = new int[w * h];
		sprite.image.getRGB(pixels, 0, w, 0, 0, w, h);
		for (int p = 0; p < pixels.length; p++) {
			int rgb = pixels[p] & 16777215;
			for (int i = 0; i < fromColors.length; i++) {
				if ((fromColors[i] & 16777215) == rgb) {
					// Only the first match in fromColors applies; a pixel whose colour is not
					// listed keeps its colour.
					pixels[p] = (pixels[p] & -16777216) | (toColors[i] & 16777215);
					break;
				}
			}
		}
		return new SpriteImage(Image.createRGBImage(pixels, w, h, true));
	}
}
