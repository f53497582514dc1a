package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's drawing calls on the lcdui Graphics of the back buffer. Anchors are lcdui anchors
 * (0 means top left). A fill or outline colour below 0 draws nothing; a text colour below 0 is
 * white. Frame strips (drawFrame, drawIconFrame) hold their frames side by side.
 */
public class Canvas {

	Graphics g;

	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	int alpha;

	String language;

	public Canvas(Graphics g) {
		this.g = g;
		g.setFont(font);
	}

	/** Moves the origin to (x, y) on the screen; returns the old origin. */
	public int[] setOrigin(int x, int y) {
		int[] old = { g.getTranslateX(), g.getTranslateY() };
		g.translate(x - old[0], y - old[1]);
		return old;
	}

	public void restoreOrigin(int[] origin) {
		setOrigin(origin[0], origin[1]);
	}

	/** Sets the clip (in origin coordinates); returns the old clip in screen coordinates. */
	public int[] clipRect(int x, int y, int w, int h) {
		int[] old = { g.getClipX() + g.getTranslateX(), g.getClipY() + g.getTranslateY(), g.getClipWidth(),
				g.getClipHeight() };
		g.setClip(x, y, w, h);
		return old;
	}

	public void setClip(int[] clip) {
		g.setClip(clip[0] - g.getTranslateX(), clip[1] - g.getTranslateY(), clip[2], clip[3]);
	}

	public int[] pushClip(int x, int y, int w, int h) {
		return clipRect(x, y, w, h);
	}

	public void popClip(int[] clip) {
		setClip(clip);
	}

	public Font getFont() {
		return font;
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void setRgb(int r, int g2, int b) {
		g.setColor(r, g2, b);
	}

	/** 0 is opaque; above 0 the fills of fillArea let that much (of 255) show through. */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/** "ZK" is the font library of the Chinese text; the system font serves it here. */
	public void setLanguage(String lang) {
		language = lang;
	}

	/** Fills the whole screen, whatever the origin and clip. */
	public void clear(int color) {
		int[] origin = setOrigin(0, 0);
		int[] clip = clipRect(0, 0, Device.getWidth(), Device.getHeight());
		g.setColor(color);
		g.fillRect(0, 0, Device.getWidth(), Device.getHeight());
		setClip(clip);
		restoreOrigin(origin);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	/** As in lcdui the colour's top byte is ignored: -1 (GameMenus.drawPanel, under the black task text) is white. */
	public void fillRect(int x, int y, int w, int h, int color) {
		g.setColor(color & 16777215);
		g.fillRect(x, y, w, h);
	}

	public void fillArea(int x, int y, int w, int h) {
		if (alpha > 0) {
			fillTranslucent(x, y, w, h, g.getColor(), 255 - alpha);
		} else {
			g.fillRect(x, y, w, h);
		}
	}

	void fillTranslucent(int x, int y, int w, int h, int color, int opacity) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] pixels = new int[w * h];
		int argb = (opacity << 24) | (color & 16777215);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		// MicroEmulator's drawRGB copies raw pixels (no translation, clip or blending); an image does not.
		g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void fillInsetRect(int x, int y, int w, int h, int inset, int color) {
		fillRect(x + inset, y + inset, w - 2 * inset, h - 2 * inset, color);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	/** The outline covers exactly w x h pixels. */
	public void drawRectOutline(int x, int y, int w, int h, int color) {
		if (color >= 0) {
			g.setColor(color);
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	public void drawInsetRect(int x, int y, int w, int h, int inset, int color) {
		drawRectOutline(x + inset, y + inset, w - 2 * inset, h - 2 * inset, color);
	}

	public void drawFrame(int thickness, int x, int y, int w, int h, int color) {
		for (int i = 0; i < thickness; i++) {
			drawInsetRect(x, y, w, h, i, color);
		}
	}

	public void drawFrame(SpriteLoader sprite, int frames, int frame, boolean flipX, boolean flipY, int x, int y, int anchor) {
		drawSprite(sprite, frames, 1, frame, 0, flipX, flipY, x, y, anchor);
	}

	/** Darkens the box; each level adds a quarter of black. */
	public void drawShade(int level, int x, int y, int w, int h) {
		fillTranslucent(x, y, w, h, 0, TextUtil.clamp(level * 64, 0, 255));
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawColorLine(int x1, int y1, int x2, int y2, int color) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawImage(SpriteLoader image, int x, int y, int anchor) {
		g.drawImage(image.image, x, y, anchor(anchor));
	}

	/** The top-left w x h of the image (at most all of it) at (x, y). */
	public void drawRegion(SpriteLoader image, int x, int y, int w, int h, int anchor) {
		w = Math.min(w, image.getWidth());
		h = Math.min(h, image.getHeight());
		g.drawRegion(image.image, 0, 0, w, h, Sprite.TRANS_NONE, x, y, anchor < 0 ? 20 : anchor(anchor));
	}

	public void drawFlipped(SpriteLoader image, boolean flipX, boolean flipY, int x, int y, int anchor) {
		drawSprite(image, 1, 1, 0, 0, flipX, flipY, x, y, anchor);
	}

	public void drawSprite(SpriteLoader sprite, int x, int y, int anchor) {
		drawImage(sprite, x, y, anchor);
	}

	/** Cell (col, row) of the sprite cut into cols x rows equal cells. */
	public void drawSprite(SpriteLoader sprite, int cols, int rows, int col, int row, boolean flipX, boolean flipY, int x, int y, int anchor) {
		int w = sprite.getWidth() / cols;
		int h = sprite.getHeight() / rows;
		int transform = Sprite.TRANS_NONE;
		if (flipX && flipY) {
			transform = Sprite.TRANS_ROT180;
		} else if (flipX) {
			transform = Sprite.TRANS_MIRROR;
		} else if (flipY) {
			transform = Sprite.TRANS_MIRROR_ROT180;
		}
		g.drawRegion(sprite.image, col * w, row * h, w, h, transform, x, y, anchor(anchor));
	}

	/**
	 * The sprite is a 3 x 3 grid: its corners go to the box's corners and its edge cells are
	 * repeated along the box's edges.
	 */
	public void drawSpriteFrame(SpriteLoader sprite, int x, int y, int w, int h) {
		int cw = sprite.getWidth() / 3;
		int ch = sprite.getHeight() / 3;
		int[] clip = clipRect(x, y, w, h);
		for (int i = x + cw; i < x + w - cw; i += cw) {
			drawSprite(sprite, 3, 3, 1, 0, false, false, i, y, 20);
			drawSprite(sprite, 3, 3, 1, 2, false, false, i, y + h - ch, 20);
		}
		for (int j = y + ch; j < y + h - ch; j += ch) {
			drawSprite(sprite, 3, 3, 0, 1, false, false, x, j, 20);
			drawSprite(sprite, 3, 3, 2, 1, false, false, x + w - cw, j, 20);
		}
		drawSprite(sprite, 3, 3, 0, 0, false, false, x, y, 20);
		drawSprite(sprite, 3, 3, 2, 0, false, false, x + w - cw, y, 20);
		drawSprite(sprite, 3, 3, 0, 2, false, false, x, y + h - ch, 20);
		drawSprite(sprite, 3, 3, 2, 2, false, false, x + w - cw, y + h - ch, 20);
		setClip(clip);
	}

	public void drawSpriteFrame(SpriteLoader sprite, int cols, int rows, int col, int row, boolean flipX, boolean flipY, int x, int y, int anchor) {
		drawSprite(sprite, cols, rows, col, row, flipX, flipY, x, y, anchor);
	}

	/** The sprite repeated over the box. */
	public void drawSpriteBox(SpriteLoader sprite, int x, int y, int w, int h) {
		drawTiled(sprite, x, y, w, h);
	}

	public void drawTiled(SpriteLoader sprite, int x, int y, int w, int h) {
		int[] clip = clipRect(x, y, w, h);
		for (int j = y; j < y + h; j += sprite.getHeight()) {
			for (int i = x; i < x + w; i += sprite.getWidth()) {
				g.drawImage(sprite.image, i, j, 20);
			}
		}
		setClip(clip);
	}

	public void drawIconFrame(SpriteLoader sprite, int frames, int frame, boolean flipX, boolean flipY, int x, int y, int anchor) {
		drawFrame(sprite, frames, frame, flipX, flipY, x, y, anchor);
	}

	/**
	 * Digits (and '/') from a strip "0123456789/": widths holds the glyph width, the advance and
	 * the glyph height. Other characters are skipped.
	 */
	public void drawNumberText(SpriteLoader digits, String text, int[] widths, int x, int y, int anchor) {
		int total = widths[1] * text.length();
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= total / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= total;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= widths[2] / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= widths[2];
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int cell = c == '/' ? 10 : c - '0';
			if (cell >= 0 && cell <= 10) {
				g.drawRegion(digits.image, cell * widths[0], 0, widths[0], widths[2], Sprite.TRANS_NONE, x + i * widths[1],
						y, 20);
			}
		}
	}

	public void drawText(String text, int x, int y, int anchor) {
		int a = anchor(anchor);
		// lcdui text has no VCENTER anchor: centre on the font height instead.
		if ((a & Graphics.VCENTER) != 0) {
			y -= font.getHeight() / 2;
			a = (a & ~Graphics.VCENTER) | Graphics.TOP;
		}
		g.drawString(text, x, y, a);
	}

	public void drawText(String text, int x, int y, int anchor, int color) {
		g.setColor(color < 0 ? 16777215 : color);
		drawText(text, x, y, anchor);
	}

	public void drawTextAt(String text, int x, int y, int anchor) {
		drawText(text, x, y, anchor);
	}

	public void drawStringAt(String text, int x, int y, int anchor, int color) {
		drawText(text, x, y, anchor, color);
	}

	public void drawTextOrigin(String text, int x, int y, int anchor) {
		drawText(text, x, y, anchor);
	}

	public void drawTextColored(String text, int x, int y, int anchor, int color) {
		drawText(text, x, y, anchor, color);
	}

	/** Left-aligned, centred in the box's height. */
	public void drawTextLeft(String text, int x, int y, int w, int h, int color) {
		drawText(text, x, y + h / 2, Graphics.LEFT | Graphics.VCENTER, color);
	}

	/** Centred in the box; '|' and the box width break lines. */
	public void drawTextBox(String text, int x, int y, int w, int h, int color) {
		g.setColor(color < 0 ? 16777215 : color);
		drawTextFit(text, x, y, w, h);
	}

	public void drawTextBoxAligned(String text, int x, int y, int w, int h, int color, int padding) {
		drawTextBox(text, x + padding, y + padding, w - 2 * padding, h - 2 * padding, color);
	}

	/** colors[1] is a shadow one pixel down and right of the colors[0] text. */
	public void drawTextBoxGradient(String text, int x, int y, int w, int h, int[] colors) {
		drawTextBox(text, x + 1, y + 1, w, h, colors[1]);
		drawTextBox(text, x, y, w, h, colors[0]);
	}

	public void drawTextGradient(String text, int x, int y, int anchor, int[] colors) {
		drawText(text, x + 1, y + 1, anchor, colors[1]);
		drawText(text, x, y, anchor, colors[0]);
	}

	/** In the current colour, centred in the box; '|' and the box width break lines. */
	public void drawTextFit(String text, int x, int y, int w, int h) {
		String[] lines = TextUtil.splitLines(text, '|', w - 4);
		int lineH = font.getHeight();
		int top = y + (h - lines.length * lineH) / 2;
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x + w / 2, top + i * lineH, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/** A question screen: black, with the text in the middle. */
	public void drawTitle(String text, int color) {
		clear(0);
		g.setColor(color);
		drawTextFit(text, 0, 0, Device.getWidth(), Device.getHeight());
	}

	/** Labels of the left (confirm) and right (back) soft keys. */
	public void drawChoices(String left, String right) {
		g.setColor(16777215);
		drawSoftKeys(left, right);
	}

	public void drawChoiceBar(String left, String right, int x, int y, int w, int h) {
		drawText(left, x + 4, y + h - 2, Graphics.LEFT | Graphics.BOTTOM);
		drawText(right, x + w - 4, y + h - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/** In the current colour; a null label is left out. */
	public void drawSoftKeys(String left, String right) {
		int y = Device.getHeight() - 2;
		if (left != null) {
			g.drawString(left, 2, y, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (right != null) {
			g.drawString(right, Device.getWidth() - 2, y, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/** A full-screen message with its title, shown until a key is pressed. */
	public void showMessage(String title, String content) {
		Device.releaseKeys();
		while (!Device.isDismissed()) {
			clear(0);
			g.setColor(16776960);
			drawTextFit(title, 0, 0, Device.getWidth(), 40);
			g.setColor(16777215);
			drawTextFit(content, 10, 40, Device.getWidth() - 20, Device.getHeight() - 80);
			GameManager.flush();
		}
	}

	public Graphics getGraphics() {
		return g;
	}

	static int anchor(int anchor) {
		return anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor;
	}
}
