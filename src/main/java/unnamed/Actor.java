package unnamed;

/**
 * The actor: an animated sprite that moves through the tile map and hits other actors.
 * Actor2, Enemy, BattleScene (the hero), Skill and Hazard build on it.
 *
 * Several names denote one thing here (see the aliases notes): the current action is facing,
 * actionId and actionIdNow; the kind is type, kind and group; the action's end is actionDone and
 * animating; the velocity is velX/velY and velocityX/velocityY; the sprite data is sprite and
 * animation. The setters below write every name.
 */
public class Actor extends Player {

	public Actor() {
		scene = Entity.game;
		hitBox = new short[4];
		bounds = new int[4];
		boxesB = new short[4];
		boxesC = new short[4];
		attackBox = new short[4];
		counters = new byte[8];
		children = new Effect[1];
		attachedEffects = new Effect[1];
		alive = true;
		visible = true;
		size = 8;
		// Enemies and bosses are one side, everybody else (the hero and its effects) the other.
		if (this instanceof Enemy || this instanceof BossEnemy) {
			team = 1;
		}
		if (this instanceof BattleScene && BattleScene.particles == null) {
			// The hero's look particles; each look loads its .par file into it.
			BattleScene.particles = new ParticleSystem();
		}
	}

	public static BattleScene player;

	public static BattleScene owner;

	public static GameScreen gameScreen;

	public static int hitData;

	public static int hitParam;

	/**
	 * False while a menu is open: enterScene clears it and exitScene sets it again, so the actors
	 * move on when the scene resumes.
	 */
	public static boolean actorsMove = true;

	/** False while the status actor is drawn in screen coordinates (StatusPanel). */
	public static boolean useCamera = true;

	public static void setActorsMove(boolean move) {
		actorsMove = move;
		// The menus read the hero's equipment through these two names.
		equippedItems = BattleScene.itemSlots;
		bagGrid = BattleScene.getSlotGrid(0);
	}

	public static void setUseCamera(boolean useCamera) {
		Actor.useCamera = useCamera;
	}

	/** The world for Actor2's code; Actor's own code reads Entity.game (the hero outlives scenes). */
	public EntityList scene;

	public Animation sprite;

	public short kind;

	public int subKind;

	public int facing;

	public int animId;

	public int frame;

	public int frameTimer;

	public boolean locked;

	public boolean animating;

	public int layer;

	public int team;

	public int collisionFlags;

	public int timer;

	public int delay;

	public int hitCount;

	public boolean alive;

	public int scaleX;

	public int scaleY;

	public int spawnTimer;

	public int prevX;

	public int prevY;

	public int velX;

	public int velY;

	public int size;

	public short[] hitBox;

	public short[] boxesB;

	public short[] boxesC;

	public int health;

	public int lockCount;

	public Animation animation;

	public int actionId;

	public int actionIdNow;

	public int actionParam;

	public boolean actionDone;

	public int frameTick;

	public int[] bounds;

	public short[] attackBox;

	public Effect[] attachedEffects;

	public Effect[] children;

	public boolean flipped;

	public boolean visible;

	public int velocityX;

	public int velocityY;

	public int moveSpeed;

	public int angle;

	public int speed;

	public byte[] counters;

	public short[] patternData;

	public int level;

	public int variant;

	public int spriteId;

	public int group;

	/** The hero's feet in world space, as the HUD panels read it (kept by the world's camera). */
	public int offsetX;

	public int offsetY;

	public boolean attackReady;

	public boolean isVisual;

	public boolean isFollowing;

	/** The current action wraps around instead of stopping on its last frame. */
	public boolean loopAction;

	public int motionType;

	public boolean hurt;

	public boolean recovery;

	/** Set by the tile scan when the last move was cut short by a wall. */
	public boolean blocked;

	/** The actor walkToward heads for. */
	public Actor walkTarget;

	/** The sprite data the current action was started with. */
	private Animation playing;

	private boolean inDamageBridge;

	private boolean inDefenseBridge;

	/**
	 * Gives a spawned actor its kind: writes every name of the kind, makes it live and visible on
	 * its first frame and takes the kind's sprite set. The world's spawn pool calls it.
	 */
	public void setKind(int k) {
		scene = Entity.game;
		type = k;
		kind = (short) k;
		group = k;
		alive = true;
		visible = true;
		frame = 0;
		frameTick = 0;
		actionDone = false;
		animating = false;
		collisionFlags = 0;
		if (this instanceof Effect) {
			// Effects the world hands out without a spawner of the hero's side hit the hero.
			team = 1;
		}
		setVelocity(0, 0);
		setSprite(k, 0);
		applyTurn(0, true);
	}

	public void afterCopy() {
	}

	public void updateLogic() {
	}

	/**
	 * One tick of the current action. Actors other than the hero also take their velocity step
	 * here; the hero moves in its own logic (BattleScene.tryAttack calls move()).
	 */
	public void updateFrame() {
		if (this != player && actorsMove) {
			applyVelocity();
			if (this instanceof Enemy && actionId >= 8) {
				// An enemy's strike, hurt and knock-back glide to a stop: walking (4-7, and 0-7 for
				// the fast kind 54) keeps its speed, everything else loses half of it each tick.
				setVelocity(velX / 2, velY / 2);
			}
		}
		if (stunTicks > 0) {
			stunTicks--;
		}
		advanceFrame();
	}

	/** Moves the frame on by one tick; the record's fourth short is its length in ticks. */
	public void advanceFrame() {
		if (sprite == null || actionId >= sprite.frames.length) {
			return;
		}
		short[] rec = sprite.frames[actionId];
		int ticks = rec[frame + 3] < 1 ? 1 : rec[frame + 3];
		frameTick++;
		frameTimer = frameTick;
		if (frameTick < ticks) {
			return;
		}
		frameTick = 0;
		frameTimer = 0;
		if (frame + 6 < rec.length) {
			frame += 6;
		} else {
			actionDone = true;
			animating = true;
			// The action has played out: an enemy's next attack may start, a defeated one leaves.
			attackReady = true;
			locked = false;
			if (loopAction) {
				frame = 0;
			}
		}
	}

	/**
	 * Starts an action. Applying the action that is already playing changes nothing until it has
	 * finished; loop makes it wrap around at its end.
	 */
	public void applyTurn(int action, boolean loop) {
		if (action == actionId && !actionDone && sprite != null && sprite == playing && action == facing) {
			return;
		}
		playing = sprite;
		facing = action;
		actionId = action;
		actionIdNow = action;
		frame = 0;
		frameTick = 0;
		frameTimer = 0;
		actionDone = false;
		animating = false;
		attackReady = false;
		short[] rec = frames(action);
		loopAction = loop || (rec != null && sprite.loops[action] == 1);
		locked = rec != null && sprite.locks[action] == 1;
	}

	private short[] frames(int action) {
		if (sprite == null || action < 0 || action >= sprite.frames.length) {
			return null;
		}
		return sprite.frames[action];
	}

	public void setAction(int action, boolean loop) {
		applyTurn(action, loop);
	}

	/** Gives back a saved animation frame (BattleScene.restorePlayerState). */
	public void setFacing(int direction) {
		frame = direction;
	}

	// ---- drawing: the engine calls the Graphics2 overload; each climbs to the Canvas one ----

	public void applyEffect(Graphics2 g, int dx, int dy) {
		applyEffect((Painter) g, dx, dy);
	}

	public void applyEffect(Painter painter, int dx, int dy) {
		applyEffect((Canvas) painter, dx, dy);
	}

	/** Draws the current frame at the position less the camera offset (dx, dy). */
	public void applyEffect(Canvas canvas, int dx, int dy) {
		if (!visible || sprite == null || actionId >= sprite.frames.length) {
			return;
		}
		if (!useCamera) {
			dx = 0;
			dy = 0;
		}
		sprite.drawFrame(canvas, actionId, frame, posX - dx, posY - dy);
	}

	public void draw(Canvas canvas, int dx, int dy) {
		applyEffect(canvas, dx, dy);
	}

	public void releaseResources() {
		sprite = null;
		animation = null;
	}

	// ---- motion ----

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public void setVelocity(int vx, int vy) {
		velX = vx;
		velY = vy;
		velocityX = vx;
		velocityY = vy;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/** The velocity step: moves by the velocity, then the tile scan snaps the box off walls. */
	public void move() {
		applyVelocity();
	}

	public void applyVelocity() {
		velocityX = velX;
		velocityY = velY;
		prevX = posX;
		prevY = posY;
		posX += velX;
		posY += velY;
		int wantX = posX;
		int wantY = posY;
		scanCollisions();
		blocked = wantX != posX || wantY != posY;
	}

	/** Velocity from angle (degrees, 0 right, 90 up) and speed, through the 10-bit tables. */
	public void updateVelocity() {
		if (angle < 0) {
			angle += 360;
		} else if (angle > 359) {
			angle -= 360;
		}
		int x;
		int y;
		if (angle < 90) {
			x = speed * MathUtil.cosTable[angle];
			y = -speed * MathUtil.sinTable[angle];
		} else if (angle < 180) {
			x = -speed * MathUtil.sinTable[angle - 90];
			y = -speed * MathUtil.cosTable[angle - 90];
		} else if (angle < 270) {
			x = -speed * MathUtil.cosTable[angle - 180];
			y = speed * MathUtil.sinTable[angle - 180];
		} else {
			x = speed * MathUtil.sinTable[angle - 270];
			y = speed * MathUtil.cosTable[angle - 270];
		}
		setVelocity(x >> 10, y >> 10);
	}

	public void stepMotion() {
		updateVelocity();
		move();
	}

	public void stopMotion() {
		setVelocity(0, 0);
	}

	public void reverseDirection() {
		reverseMove();
	}

	public void reverseMove() {
		if (getDirection() >= 2) {
			velX = -velX;
		} else {
			velY = -velY;
		}
		velocityX = velX;
		velocityY = velY;
	}

	public void knockBack(int direction, int speed) {
		switch (direction) {
		case 0:
			setVelocity(0, -speed);
			break;
		case 1:
			setVelocity(0, speed);
			break;
		case 2:
			setVelocity(-speed, 0);
			break;
		default:
			setVelocity(speed, 0);
			break;
		}
		stunTicks = 3;
	}

	/** The direction (0 up, 1 down, 2 left, 3 right) in which other lies. */
	public int directionFrom(Actor other) {
		int dx = other.posX - posX;
		int dy = other.posY - posY;
		if (Math.abs(dx) >= Math.abs(dy)) {
			return dx < 0 ? 2 : 3;
		}
		return dy < 0 ? 0 : 1;
	}

	public int angleTo(Actor target) {
		angle = MathUtil.angleBetween(posX, posY, target.posX, target.posY);
		return angle;
	}

	public void moveToward(int x, int y) {
		angle = MathUtil.angleBetween(posX, posY, x, y);
		speed = moveSpeed;
		updateVelocity();
	}

	public boolean moveToward(Actor target, boolean flag) {
		angleTo(target);
		updateVelocity();
		return canReach(target, flag);
	}

	public void stepToward(Actor target, int dx, int dy) {
		moveToward(target.posX + dx, target.posY + dy);
	}

	public void placeNear(Actor target, int dx, int dy) {
		setPosition(target.posX + dx, target.posY + dy);
	}

	public void aimAndMove(Actor target, int up, int down, int left, int right) {
		angleTo(target);
		turnToward(up, down, left, right);
	}

	public void walkToward(Actor target, int up, int down, int left, int right) {
		walkTarget = target;
		aimAndMove(target, up, down, left, right);
	}

	public boolean hasArrived() {
		if (walkTarget == null) {
			return true;
		}
		int reach = Math.max(Math.abs(speed), 1);
		return Math.abs(walkTarget.posX - posX) <= reach && Math.abs(walkTarget.posY - posY) <= reach;
	}

	public void turnToward(int up, int down, int left, int right) {
		if (angle > 45 && angle <= 135) {
			applyTurn(up, false);
		} else if (angle > 135 && angle <= 225) {
			applyTurn(left, false);
		} else if (angle > 225 && angle <= 315) {
			applyTurn(down, false);
		} else {
			applyTurn(right, false);
		}
	}

	/** In the chase stage the run slides back to the middle of the view when no key is held. */
	public void scroll(int speed) {
		EntityList w = Entity.game;
		if (w.scrollOffset > 0) {
			w.scrollOffset -= Math.min(4, w.scrollOffset);
		} else if (w.scrollOffset < 0) {
			w.scrollOffset += Math.min(4, -w.scrollOffset);
		}
	}

	public void setMotionType(int type) {
		motionType = type;
	}

	public boolean hasHorizontalMotion() {
		return getDirection() >= 2;
	}

	/** Knock-back motion keeps its own axis. */
	public boolean hasForcedMotion() {
		return stunTicks > 0;
	}

	public boolean isVerticalMove() {
		return getDirection() < 2;
	}

	public boolean isHorizontalMove() {
		return getDirection() >= 2;
	}

	// ---- tile collision ----

	/** Copies the hero's int[] bounds into hitBox when they have been set. */
	void syncBox() {
		if (bounds != null && hitBox != null && (bounds[0] | bounds[1] | bounds[2] | bounds[3]) != 0) {
			for (int i = 0; i < 4; i++) {
				hitBox[i] = (short) bounds[i];
			}
		}
	}

	/** The direction sensitive scan of Actor2, reaching the check... hooks. */
	public boolean scanCollisions() {
		if (Entity.game == null || Entity.game.tileMap == null || Entity.game.tileMap.layer == null) {
			return false;
		}
		syncBox();
		TileMap m = Entity.game.tileMap;
		int tx = posX + hitBox[0];
		int tx2 = posX + hitBox[2];
		int ty = posY + hitBox[1];
		int ty2 = posY + hitBox[3];
		boolean tty = true;
		if (velX > m.tileWidth) {
			tx = prevX + hitBox[0];
			tty = false;
		} else if (velX < -m.tileWidth) {
			tx2 = prevX + hitBox[2];
			tty = false;
		}
		if (velY > m.tileHeight) {
			ty = prevY + hitBox[1];
			tty = false;
		} else if (velY < -m.tileHeight) {
			ty2 = prevY + hitBox[3];
			tty = false;
		}
		int col0 = Util.clamp(tx / m.tileWidth, m.columns - 1);
		int col1 = Util.clamp(tx2 / m.tileWidth, m.columns - 1);
		int row0 = Util.clamp(ty / m.tileHeight, m.rows - 1);
		int row1 = Util.clamp(ty2 / m.tileHeight, m.rows - 1);
		checkVerticalCollision(col0, col1, row0, row1, tty);
		checkHorizontalCollision(col0, col1, row0, row1, tty);
		return false;
	}

	public boolean checkHorizontalCollision(int left, int right, int top, int bottom, boolean stop) {
		return resolveHorizontal(left, right, top, bottom, stop);
	}

	public boolean checkVerticalCollision(int left, int right, int top, int bottom, boolean stop) {
		return resolveVertical(left, right, top, bottom, stop);
	}

	private byte tile(int r, int c) {
		return Entity.game.tileMap.layer.tiles[r * Entity.game.tileMap.columns + c];
	}

	/** Tile 0 blocks: the box is put one pixel before the nearest blocking column. */
	public boolean resolveHorizontal(int col0, int col1, int row0, int row1, boolean tty) {
		TileMap m = Entity.game.tileMap;
		if (velX > 0) {
			for (int c = col0; c <= col1; c++) {
				for (int r = row0; r <= row1; r++) {
					if (tile(r, c) == 0) {
						posX = c * m.tileWidth - hitBox[2] - 1;
						clipMove(8, row0, col0, tty, row1, col1);
						return true;
					}
				}
			}
		} else if (velX < 0) {
			for (int c = col1; c >= col0; c--) {
				for (int r = row0; r <= row1; r++) {
					if (tile(r, c) == 0) {
						posX = (c + 1) * m.tileWidth - hitBox[0];
						clipMove(4, row0, col0, tty, row1, col1);
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean resolveVertical(int col0, int col1, int row0, int row1, boolean tty) {
		TileMap m = Entity.game.tileMap;
		if (velY > 0) {
			for (int r = row0; r <= row1; r++) {
				for (int c = col0; c <= col1; c++) {
					if (tile(r, c) == 0) {
						posY = r * m.tileHeight - hitBox[3] - 1;
						clipMove(2, row0, col0, tty, row1, col1);
						return true;
					}
				}
			}
		} else if (velY < 0) {
			for (int r = row1; r >= row0; r--) {
				for (int c = col0; c <= col1; c++) {
					if (tile(r, c) == 0) {
						posY = (r + 1) * m.tileHeight - hitBox[1];
						clipMove(1, row0, col0, tty, row1, col1);
						return true;
					}
				}
			}
		}
		return false;
	}

	public void resolveCollision(int sides, int top, int left, boolean stop, int bottom, int right) {
		clipMove(sides, top, left, stop, bottom, right);
	}

	/** Corner sliding, as Actor2.clipMove: one nudge toward the first free corner tile. */
	public void clipMove(int mask, int startRow, int startCol, boolean check, int endRow, int endCol) {
		if (!check) {
			return;
		}
		TileMap m = Entity.game.tileMap;
		if ((mask & 4) != 0 || (mask & 8) != 0) {
			int c = (mask & 4) != 0 ? startCol : endCol;
			if (tile(startRow, c) == -1) {
				posY -= size - Math.abs(posX - prevX);
				posY = Math.max((startRow + 1) * m.tileHeight - hitBox[3] - 1, posY);
				return;
			} else if (tile(endRow, c) == -1) {
				posY += size - Math.abs(posX - prevX);
				posY = Math.min(endRow * m.tileHeight - hitBox[1] + 1, posY);
				return;
			}
		}
		if ((mask & 1) != 0 || (mask & 2) != 0) {
			int r = (mask & 1) != 0 ? startRow : endRow;
			if (tile(r, startCol) == -1) {
				posX -= size - Math.abs(posY - prevY);
				posX = Math.max(posX, (startCol + 1) * m.tileWidth - hitBox[2] - 1);
			} else if (tile(r, endCol) == -1) {
				posX += size - Math.abs(posY - prevY);
				posX = Math.min(posX, endCol * m.tileWidth - hitBox[0] + 1);
			}
		}
	}

	public int getTerrainAt(int x, int y) {
		TileMap m = Entity.game.tileMap;
		int c = Util.clamp(x / m.tileWidth, m.columns - 1);
		int r = Util.clamp(y / m.tileHeight, m.rows - 1);
		return tile(r, c);
	}

	// ---- hit tests ----

	private static boolean intersects(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
		return l1 <= r2 && l2 <= r1 && t1 <= b2 && t2 <= b1;
	}

	/**
	 * The attack test: the boxes of this actor's current frame against the target's hit box.
	 * Leaves the box's knockback and the frame's hit param in hitData/hitParam.
	 */
	public boolean touches(Actor other, boolean force) {
		if (other == null || sprite == null || actionId >= sprite.frames.length) {
			return false;
		}
		other.syncBox();
		short[] rec = sprite.frames[actionId];
		short[] b = sprite.boxes[rec[frame]];
		int i = other.posX + other.hitBox[0];
		int j = other.posY + other.hitBox[1];
		int w = other.posX + other.hitBox[2];
		int h = other.posY + other.hitBox[3];
		for (int l = 0; l < b.length; l += 5) {
			int x = posX + b[l];
			int y = posY + b[l + 1];
			if (rec[frame + 4] == 1) {
				x = posX - (b[l + 2] + b[l]);
			}
			hitData = b[l + 4];
			hitParam = rec[frame + 5];
			if (intersects(x, y, x + b[l + 2], y + b[l + 3], i, j, w, h)) {
				return force || team == other.team;
			}
		}
		return false;
	}

	public boolean hitsActor(Actor other, boolean force) {
		return touches(other, force);
	}

	/**
	 * The body test: this actor's hit box against the other's hit box (or its position when it is a
	 * plain entity). An enemy strikes and hurts the hero only while their bodies meet.
	 */
	public boolean overlaps(Entity other, boolean force) {
		if (other == null) {
			return false;
		}
		syncBox();
		int l = other.posX;
		int t = other.posY;
		int r = l;
		int b = t;
		boolean sameTeam = true;
		if (other instanceof Actor) {
			Actor a = (Actor) other;
			a.syncBox();
			l += a.hitBox[0];
			t += a.hitBox[1];
			r += a.hitBox[2];
			b += a.hitBox[3];
			sameTeam = team == a.team;
		}
		if (intersects(posX + hitBox[0], posY + hitBox[1], posX + hitBox[2], posY + hitBox[3], l, t, r, b)) {
			return force || sameTeam;
		}
		return false;
	}

	public boolean collidesWith(Entity other, boolean force) {
		return overlaps(other, force);
	}

	/**
	 * The range test: the other's hit box lies within this actor's reach (its attack box, the
	 * square an enemy watches; the hit box for actors without one). Enemies start their approach
	 * and strike (patrol) only while the hero is in reach.
	 */
	public boolean canReach(Actor other, boolean force) {
		if (other == null) {
			return false;
		}
		syncBox();
		other.syncBox();
		short[] mine = (attackBox[0] | attackBox[1] | attackBox[2] | attackBox[3]) != 0 ? attackBox : hitBox;
		boolean hit = intersects(posX + mine[0], posY + mine[1], posX + mine[2], posY + mine[3],
				other.posX + other.hitBox[0], other.posY + other.hitBox[1], other.posX + other.hitBox[2], other.posY + other.hitBox[3]);
		return hit && (force || team == other.team);
	}

	/** Actors the hero's attacks hit: live enemies and bosses. */
	public boolean isHostile() {
		return alive && (this instanceof Enemy || this instanceof BossEnemy);
	}

	public boolean isActive() {
		return isHostile();
	}

	/** Actors an enemy's strike hits besides the hero: breakables and the hero's decoy (94). */
	public boolean isTargetable() {
		return alive && team == 0 && (hasFlag(4096) || isSameType(94));
	}

	/** What a boss swing hits: the same, plus the hero. */
	public boolean isHittable() {
		return isTargetable() || (alive && this instanceof BattleScene);
	}

	public boolean canBeTargeted() {
		return ((BattleScene) this).isStandAction();
	}

	public void hitPlayer() {
		if (owner != null && !owner.isDead() && touches(owner, true)) {
			owner.onAttached(this);
		}
	}

	public void attackPlayer() {
		Actor decoy = getSkillTarget(94);
		if (decoy != null && touches(decoy, true)) {
			decoy.onAttached(this);
		}
	}

	public Actor getSkillTarget(int type) {
		for (int i = 0; i < Entity.game.entityCount; i++) {
			Actor a = Entity.game.entities[i];
			if (a != null && a.alive && a.kind == type) {
				return a;
			}
		}
		return null;
	}

	// ---- hooks and their ladders ----

	public void onAttached(Actor attacker) {
		if (attacker instanceof Actor2) {
			onAttached((Actor2) attacker);
		}
	}

	public void onAttached(Actor2 attacker) {
	}

	public void onAlert(Actor by) {
		if (by instanceof Actor2) {
			onAlert((Actor2) by);
		}
	}

	public void onAlert(Actor2 by) {
	}

	public void onHit(Actor by) {
	}

	/** A boss hit by the hero throws sparks and drops, as Actor2.spawnProjectiles does. */
	public void onHit() {
		if (this instanceof Actor2) {
			((Actor2) this).spawnProjectiles();
		}
	}

	public void touch(Actor other) {
		onHit(other);
	}

	public void onHitLanded() {
		if (this instanceof BattleScene) {
			// A landed hit on a breakable counts like a hit on an enemy: rage and a little HP.
			((BattleScene) this).addMana(((BattleScene) this).regenRate);
		}
	}

	public boolean isDead() {
		return false;
	}

	/** getDamage and getAttack name one value; whichever a class overrides answers both. */
	public int getDamage() {
		if (inDamageBridge) {
			return 0;
		}
		inDamageBridge = true;
		try {
			return getAttack();
		} finally {
			inDamageBridge = false;
		}
	}

	public int getAttack() {
		if (inDamageBridge) {
			return 0;
		}
		inDamageBridge = true;
		try {
			return getDamage();
		} finally {
			inDamageBridge = false;
		}
	}

	public int getPriority() {
		if (inDefenseBridge) {
			return 0;
		}
		inDefenseBridge = true;
		try {
			return getDefense();
		} finally {
			inDefenseBridge = false;
		}
	}

	public int getDefense() {
		if (inDefenseBridge) {
			return 0;
		}
		inDefenseBridge = true;
		try {
			return getPriority();
		} finally {
			inDefenseBridge = false;
		}
	}

	public void tryAttack(int frame, int finish, int row, int ticker, int damage, int chance, int requireEnergy) {
	}

	// ---- spawning ----

	/** Asks the world for an actor of the kind; an Npc child gets life 2 under the hero, 1 under enemies. */
	Actor createActor(int type) {
		Actor actor = Entity.game.spawnActor(type);
		if (actor != null) {
			actor.setLayer(layer);
			if (actor instanceof Effect) {
				// An effect fights for the side that made it.
				actor.team = team;
			}
			if (actor instanceof Npc) {
				Npc npc = (Npc) actor;
				if (this instanceof BattleScene) {
					npc.setLife(2);
				} else if (this instanceof Enemy || this instanceof BossEnemy) {
					npc.setLife(1);
				}
			}
		}
		return actor;
	}

	public Actor spawn(int type) {
		return createActor(type);
	}

	public void attachTo(Actor parent) {
		setPosition(parent.posX, parent.posY);
	}

	public void setOrigin(Actor origin) {
		setPosition(origin.posX, origin.posY);
	}

	// ---- state ----

	public void reset(boolean activity) {
		setPosition(-10000, -10000);
		resetFlags(activity);
	}

	public void resetFlags(boolean activity) {
		alive = activity;
		hurt = false;
		setVelocity(0, 0);
	}

	public void release() {
		alive = false;
		visible = false;
		setPosition(-10000, -10000);
	}

	public boolean isSameType(int id) {
		return kind == id;
	}

	public boolean hasSpriteId(int id) {
		return spriteId == id;
	}

	public boolean isFrameOf(int action) {
		return facing == action && animating;
	}

	public boolean isActionDone(int action) {
		return actionId == action && actionDone;
	}

	public boolean isLocked() {
		return locked && !actionDone;
	}

	public boolean decrementCounter(int index, int count) {
		counters[index]--;
		if (counters[index] <= -count) {
			counters[index] = 0;
			return true;
		}
		return false;
	}

	public boolean isTimerDue(int timer, int period) {
		return decrementCounter(timer, period);
	}

	public void resetCounter(int index) {
		counters[index] = 0;
	}

	public void rotateStep() {
		int d = getDirection();
		applyTurn(d == 0 || d == 2 ? facing + 1 : facing - 1, false);
	}

	public int getDirection() {
		return facing % 4;
	}

	public int getBaseAction() {
		return getDirection();
	}

	public int getSide() {
		return getDirection();
	}

	/** The direction opposite to the current one. */
	public int getVariant() {
		int d = getDirection();
		return d == 0 ? 1 : d == 1 ? 0 : d == 2 ? 3 : 2;
	}

	/** The current direction in degrees (0 right, 90 up). */
	public int getHeading() {
		switch (getDirection()) {
		case 0:
			return 90;
		case 1:
			return 270;
		case 2:
			return 180;
		default:
			return 0;
		}
	}

	public boolean isFacingUp() {
		return facing % 4 == 0;
	}

	public boolean isFacingRight() {
		return facing % 4 == 1;
	}

	public boolean isFacingDown() {
		return facing % 4 == 2;
	}

	public boolean isFacingLeft() {
		return facing % 4 == 3;
	}

	public boolean isAimFlagged() {
		return blocked;
	}

	public boolean hasFlag(int flag) {
		return (collisionFlags & flag) != 0;
	}

	public void setFlag(int flag, boolean on) {
		if (on) {
			collisionFlags |= flag;
		} else {
			collisionFlags &= ~flag;
		}
	}

	public void setHurt(boolean hurt) {
		this.hurt = hurt;
	}

	public void setAlerted(boolean alerted) {
		hurt = alerted;
	}

	public void playHurt() {
		hurt = true;
	}

	public void setRecovery(boolean recovery) {
		this.recovery = recovery;
	}

	/** Restores a saved direction (the save writes variant, MainMenuScreen.writeState). */
	public void setState(int state, boolean flag) {
		applyTurn(state, flag);
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public void setDepth(int depth) {
		setLayer(depth);
	}

	public void setMode(int mode) {
		actionParam = mode;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	/** Takes sprite set id (created and loaded once per set in the world's cache). */
	public void setSprite(int id, int palette) {
		spriteId = id;
		Animation a = null;
		if (Entity.game != null && Entity.game.spriteCache != null) {
			a = Entity.game.spriteCache[id];
			if (a == null) {
				a = Entity.game.createSprite(id, palette);
				a.load();
				Entity.game.spriteCache[id] = a;
			}
		} else {
			a = new Animation(id, palette);
			a.load();
		}
		sprite = a;
		animation = a;
	}

	public void setImage(int slot, SpriteImage image, boolean flag) {
		sprite.images[slot] = image;
	}

	public void prepare() {
		visible = true;
	}

	public int getHeight() {
		if (sprite != null) {
			return sprite.cellHeight;
		}
		return hitBox[3] - hitBox[1];
	}

	/** The last offset group of the current frame, from the position. */
	public int[] getCenter() {
		int[] c = new int[] {posX, posY};
		if (sprite == null || actionId >= sprite.frames.length) {
			return c;
		}
		short[] o = sprite.offsets[sprite.frames[actionId][frame]];
		for (int i = 0; i < o.length; i += 5) {
			c[0] = o[i] + posX;
			c[1] = o[i + 1] + posY;
		}
		return c;
	}

	public boolean isNullTarget(Actor actor) {
		return actor == null;
	}

	public short get(int index) {
		return patternData[index];
	}

	public int getHitAction() {
		return getDirection() + 20;
	}

	public int getHurtAction() {
		return getHitAction();
	}

	public int stunTicks;

	// ---- the hero under other names (BattleScene members) ----

	public void consumeItem(Item item, int quantity) {
		((BattleScene) this).consumeItem((ItemSlot) item, quantity);
	}

	public static Item[] equippedItems;

	public static Item[][] bagGrid;

	public static Item[][] getBag(int category) {
		return BattleScene.getSlotGrid(category);
	}

	public void setSkill(Icon icon, int slot) {
		((BattleScene) this).setEquippedSkill((Skill2) icon, slot);
	}

	public void equipItem(int category, int row, int col) {
		((BattleScene) this).addAt(category, row, col);
		equippedItems = BattleScene.itemSlots;
	}

	public boolean useItem(int row, int col) {
		return ((BattleScene) this).useHealSlot(row, col);
	}

	public int getItemCount() {
		equippedItems = BattleScene.itemSlots;
		return ((BattleScene) this).countFilledSlots();
	}

	public void refreshStats() {
		((BattleScene) this).recomputeStats();
		((BattleScene) this).recalcStats();
	}

	public void revive() {
		((BattleScene) this).initValues();
	}

	public void runSkillGroup() {
		((BattleScene) this).handleAiPhase();
	}

	/** A critical hit readies the ultimate (key 5 while standing); casting it clears this again. */
	public void setGuarding(boolean guarding) {
		((BattleScene) this).ultimateEnabled = guarding;
	}

	public void takeTurn(boolean flag) {
		setGuarding(flag);
	}

	public void applyStat(Icon icon) {
		((BattleScene) this).useSkill((Skill2) icon);
	}

	public int getBonusPercent(int index) {
		BattleScene hero = (BattleScene) this;
		return hero.isSkillReady(index) ? hero.getSkillCost(index) : 0;
	}

	public int getResistance(int index) {
		return getBonusPercent(index);
	}

	public boolean isIdle() {
		return ((BattleScene) this).isStandAction();
	}

	public boolean isOffscreen() {
		return ((BattleScene) this).isRemoved();
	}

	public boolean isCriticalHit() {
		return ((BattleScene) this).rollCrit();
	}

	public boolean isEvading() {
		return ((BattleScene) this).rollMiss();
	}

	/** One captured flag under two names (Enemy writes shielded, BossEnemy jumping). */
	public boolean jumping;

	public boolean shielded;
}
