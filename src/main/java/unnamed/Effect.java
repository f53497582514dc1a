package unnamed;

/**
 * A spawned effect: projectiles, orbits, auras, puffs. It waits out its delay, lives for its life
 * (counted in plays of its animation) or its timer (in ticks), moves by its mode, and hits the
 * other side with its damage.
 */
public class Effect extends Actor2 {

	public static Actor focusTarget;

	/** 0 still, 1 orbit around the origin (following the owner), 3 launched, 5 from an emitter. */
	public int mode;

	public int life;

	public int cycles;

	public int damage;

	public int behavior;

	public int slot;

	public ParticleSystem emitter;

	/** False pins the effect: it keeps playing and never runs out (the hero's aura). */
	public boolean looping = true;

	public Actor ownerActor;

	public Actor followTarget;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public void follow(Actor target) {
		followTarget = target;
		setPosition(target.posX, target.posY);
	}

	public void draw(Painter painter, int dx, int dy) {
		applyEffect((Canvas) painter, dx, dy);
	}

	public void applyEffect(Canvas canvas, int dx, int dy) {
		if (delay > 0) {
			return;
		}
		super.applyEffect(canvas, dx, dy);
	}

	public void setLife(int life) {
		this.life = life;
		cycles = 0;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}

	public int getDamage() {
		return damage;
	}

	public void setBehavior(int behavior) {
		this.behavior = behavior;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public void setEmitter(ParticleSystem emitter) {
		this.emitter = emitter;
	}

	/** Each emitter slot shows its own action, when the set has that many. */
	public int getDefaultAction() {
		if (sprite == null || sprite.frames.length == 0) {
			return 0;
		}
		return slot % sprite.frames.length;
	}

	public void setActive(boolean active) {
		setEnabled(active);
	}

	public void launch(int angle, int speed) {
		setAimAndSpeed(angle, speed);
	}

	public void setAngle(int angle, int speed) {
		setAimAndSpeed(angle, speed);
	}

	public void setLevel(int level) {
		setDamage(level);
	}

	public void setOrbit(int speed, int a, int radius) {
		setMotion(radius, radius, a, speed);
		mode = 1;
	}

	public void setOwner(Actor owner) {
		ownerActor = owner;
	}

	public void setMode(int mode) {
		setState(mode);
	}

	public void setState(int state) {
		super.setState(state);
		mode = state;
	}

	public void applyTurn(int action, boolean loop) {
		// Effects always cycle; how often is up to life.
		super.applyTurn(action, true);
	}

	/** Re-arms the effect where it stands (a launched shot calls reset(true)). */
	public void reset(boolean activity) {
		frame = 0;
		frameTick = 0;
		actionDone = false;
		cycles = 0;
		alive = activity;
		hurt = false;
	}

	public void release() {
		super.release();
		ownerActor = null;
		followTarget = null;
		delay = 0;
		timer = 0;
		damage = 0;
		mode = 0;
		behavior = 0;
		looping = true;
	}

	public boolean isDead() {
		return !alive;
	}

	public void setKind(int k) {
		release();
		super.setKind(k);
		enabled = true;
		life = 0;
		cycles = 0;
	}

	public void updateLogic() {
		if (!alive || !enabled || delay > 0) {
			return;
		}
		super.updateLogic();
		if (timer > 0 && --timer == 0) {
			release();
			return;
		}
		if (followTarget != null) {
			setPosition(followTarget.posX, followTarget.posY);
		}
		if (behavior == 1 && player != null) {
			// The ultimate stays on the hero.
			setPosition(player.posX, player.posY);
		}
		if (mode == 1) {
			if (ownerActor != null) {
				setOrigin(ownerActor.posX, ownerActor.posY);
			}
			setVelocity(0, 0);
			move();
		} else if (mode == 5 && emitter != null && velX == 0 && velY == 0) {
			// Shots of the scene emitter come in from the right, one row per slot.
			setPosition(emitter.x - slot * 48, emitter.y + slot * 24);
			setVelocity(-10, 2);
		}
		if (damage > 0 && frameTick == 0) {
			hitTargets();
		}
	}

	/** Hits the other side once per frame of the animation; a launched shot is spent by a hit. */
	void hitTargets() {
		boolean hit = false;
		if (team == 0) {
			EntityList w = Entity.game;
			for (int i = 0; i < w.entityCount; i++) {
				Actor a = w.entities[i];
				if (a != null && a.isHostile() && !a.isDead() && touches(a, true)) {
					// Through the Actor-typed entries, so Enemy's and BossEnemy's overrides both run.
					a.onAlert((Actor) this);
					a.onAttached((Actor) this);
					hit = true;
				}
			}
		} else if (player != null && !player.isDead() && touches(player, true)) {
			player.onAttached((Actor) this);
			hit = true;
		}
		if (hit && mode == 3) {
			release();
		}
	}

	public void updateFrame() {
		if (!alive || delay > 0) {
			if (delay > 0) {
				delay--;
			}
			return;
		}
		if (!enabled) {
			// A disabled effect (an attachment) stands still; its owner places and draws it.
			return;
		}
		boolean wasDone = actionDone;
		super.updateFrame();
		if (actionDone && !wasDone) {
			cycles++;
			actionDone = false;
			if (looping && cycles >= Math.max(life, 1)) {
				release();
			}
		}
	}
}
