package unnamed;

import javax.microedition.lcdui.Graphics;

public class Painter extends Canvas {

	int fadeLevel;

	public Painter(Graphics g) {
		super(g);
	}

	/**
	 * One step of a fade over the whole screen: out goes towards the colour, in away from it.
	 * Returns true at the last step, and the next call starts a new fade.
	 */
	public boolean fadeStep(boolean out, int color) {
		fadeLevel += 32;
		int opacity = TextUtil.clamp(out ? fadeLevel : 255 - fadeLevel, 0, 255);
		int[] origin = setOrigin(0, 0);
		int[] clip = clipRect(0, 0, Device.getWidth(), Device.getHeight());
		fillTranslucent(0, 0, Device.getWidth(), Device.getHeight(), color, opacity);
		setClip(clip);
		restoreOrigin(origin);
		if (fadeLevel >= 256) {
			fadeLevel = 0;
			return true;
		}
		return false;
	}
}
