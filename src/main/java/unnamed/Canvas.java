package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Canvas {

	public int[] setOrigin(int x, int y) {
		return null;
	}

	public void restoreOrigin(int[] origin) {
	}

	public int[] clipRect(int x, int y, int w, int h) {
		return null;
	}

	public void setClip(int[] clip) {
	}

	public int[] pushClip(int x, int y, int w, int h) {
		return null;
	}

	public void popClip(int[] clip) {
	}

	public Font getFont() {
		return null;
	}

	public void setColor(int rgb) {
	}

	public void setRgb(int r, int g, int b) {
	}

	public void setAlpha(int alpha) {
	}

	public void setLanguage(String lang) {
	}

	public void clear(int color) {
	}

	public void fillRect(int x, int y, int w, int h) {
	}

	public void fillRect(int x, int y, int w, int h, int color) {
	}

	public void fillArea(int x, int y, int w, int h) {
	}

	public void fillInsetRect(int x, int y, int w, int h, int inset, int color) {
	}

	public void drawRect(int x, int y, int w, int h) {
	}

	public void drawRectOutline(int x, int y, int w, int h, int color) {
	}

	public void drawInsetRect(int x, int y, int w, int h, int inset, int color) {
	}

	public void drawFrame(int thickness, int x, int y, int w, int h, int color) {
	}

	public void drawFrame(SpriteLoader sprite, int frames, int frame, boolean flipX, boolean flipY, int x, int y, int anchor) {
	}

	public void drawShade(int level, int x, int y, int w, int h) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
	}

	public void drawColorLine(int x1, int y1, int x2, int y2, int color) {
	}

	public void drawImage(SpriteLoader image, int x, int y, int anchor) {
	}

	public void drawRegion(SpriteLoader image, int x, int y, int w, int h, int anchor) {
	}

	public void drawFlipped(SpriteLoader image, boolean flipX, boolean flipY, int x, int y, int anchor) {
	}

	public void drawSprite(SpriteLoader sprite, int x, int y, int anchor) {
	}

	public void drawSprite(SpriteLoader sprite, int cols, int rows, int col, int row, boolean flipX, boolean flipY, int x, int y, int anchor) {
	}

	public void drawSpriteFrame(SpriteLoader sprite, int x, int y, int w, int h) {
	}

	public void drawSpriteFrame(SpriteLoader sprite, int cols, int rows, int col, int row, boolean flipX, boolean flipY, int x, int y, int anchor) {
	}

	public void drawSpriteBox(SpriteLoader sprite, int x, int y, int w, int h) {
	}

	public void drawTiled(SpriteLoader sprite, int x, int y, int w, int h) {
	}

	public void drawIconFrame(SpriteLoader sprite, int frames, int frame, boolean flipX, boolean flipY, int x, int y, int anchor) {
	}

	public void drawNumberText(SpriteLoader digits, String text, int[] widths, int x, int y, int anchor) {
	}

	public void drawText(String text, int x, int y, int anchor) {
	}

	public void drawText(String text, int x, int y, int anchor, int color) {
	}

	public void drawTextAt(String text, int x, int y, int anchor) {
	}

	public void drawStringAt(String text, int x, int y, int anchor, int color) {
	}

	public void drawTextOrigin(String text, int x, int y, int anchor) {
	}

	public void drawTextColored(String text, int x, int y, int anchor, int color) {
	}

	public void drawTextLeft(String text, int x, int y, int w, int h, int color) {
	}

	public void drawTextBox(String text, int x, int y, int w, int h, int color) {
	}

	public void drawTextBoxAligned(String text, int x, int y, int w, int h, int color, int padding) {
	}

	public void drawTextBoxGradient(String text, int x, int y, int w, int h, int[] colors) {
	}

	public void drawTextGradient(String text, int x, int y, int anchor, int[] colors) {
	}

	public void drawTextFit(String text, int x, int y, int w, int h) {
	}

	public void drawTitle(String text, int color) {
	}

	public void drawChoices(String left, String right) {
	}

	public void drawChoiceBar(String left, String right, int x, int y, int w, int h) {
	}

	public void drawSoftKeys(String left, String right) {
	}

	public void showMessage(String title, String content) {
	}

	public Graphics getGraphics() {
		return null;
	}
}
