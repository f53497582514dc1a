package unnamed;

public class Effect extends Actor2 {

	public static Actor focusTarget;

	public void setVisible(boolean visible) {
	}

	public void setLooping(boolean looping) {
	}

	public void follow(Actor target) {
	}

	public void draw(Painter painter, int dx, int dy) {
	}

	public void setLife(int life) {
	}

	public void setDelay(int delay) {
	}

	public void setDamage(int damage) {
	}

	public void setBehavior(int behavior) {
	}

	public void setSlot(int slot) {
	}

	public void setEmitter(ParticleSystem emitter) {
	}

	public int getDefaultAction() {
		return 0;
	}

	public void setActive(boolean active) {
	}

	public void launch(int angle, int speed) {
	}

	public void setAngle(int angle, int speed) {
	}

	public void setLevel(int level) {
	}

	public void setOrbit(int speed, int a, int radius) {
	}

	public void setOwner(Actor owner) {
	}
}
