package unnamed;

import javax.microedition.lcdui.Graphics;

public class Painter extends Canvas {

	int fadeLevel;

	public Painter(Graphics g) {
		super(g);
	}

	/**
	 * One step of a fade over the whole screen: out goes towards the colour, in away from it.
	 * Returns true at the last step. A finished fade stays at full and answers true at once (the
	 * hero's death repaints it every frame until action 78 ends); endFade starts the next one.
	 */
	public boolean fadeStep(boolean out, int color) {
		if (fadeLevel < 256) {
			fadeLevel += 32;
		}
		int opacity = TextUtil.clamp(out ? fadeLevel : 255 - fadeLevel, 0, 255);
		int[] origin = setOrigin(0, 0);
		int[] clip = clipRect(0, 0, Device.getWidth(), Device.getHeight());
		fillTranslucent(0, 0, Device.getWidth(), Device.getHeight(), color, opacity);
		setClip(clip);
		restoreOrigin(origin);
		return fadeLevel >= 256;
	}

	public void endFade() {
		fadeLevel = 0;
	}
}
