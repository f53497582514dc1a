/*
 * Gives an actor tile-map collision, angle-driven and orbital motion, collision and event dispatch
 * to its scene, cloning, child and projectile spawning, and facing helpers. scanCollisions turns
 * the hit box into a clamped range of tiles, then resolveVertical and/or resolveHorizontal snap
 * the position against a solid tile and call clipMove to slide around corners. angleTo and
 * setAngle write the inherited angle field, which updateVelocity (speed into velX/velY) and move
 * (orbit around originX/originY) read. updateLogic passes pair details to the scene through shared
 * source/target fields set just before each onCollision call.
 */
package unnamed;

public class Actor2 extends Actor {

	/**
	 * Starts at 2; setState and isState read and write this same field, so it also serves as the
	 * state value.
	 */
	public int type = 2;
	boolean active;

	public static int nextId = 0;
	boolean enabled;

	/**
	 * Orbit radii read by move; each move call adds speedDelta to both of them, and turnRate to
	 * angle.
	 */
	public int radialX;
	public int radialY;
	public int originY;
	public int originX;
	public int turnRate;
	public int speedDelta;
	// -1: both axes, 0: horizontal only, 1: vertical only
	int scanMode = -1;
	int flags = 0;

	// mask bits: 1 moving up, 2 moving down, 4 moving left, 8 moving right
	public void clipMove(int collisionMask, int startRow, int startCol, boolean checkForZero, int endRow, int endCol) {
		// Slides a blocked actor around a corner. For the first direction bit whose corner tile is
		// empty (tile -1), the other axis is nudged by size minus the distance already moved.
		// It is then clamped so the box does not pass into the next tile row or column. Horizontal
		// bits are tried before vertical ones, and only one nudge is made per call. Nothing
		// happens when checkForZero is false.
		if ((collisionMask & 4) != 0) {
			// Moving left: the upper-left corner tile (startRow, startCol) is tried first, then
			// the lower-left one. Example nudge: size 16 and 4 pixels already moved on x gives
			// posY -= 12.
			if (scene.tileMap.layer.tiles[startRow * scene.tileMap.columns + startCol] == -1 && checkForZero) {
				posY -= size - Math.abs(posX - prevX);
				// Keeps the bottom edge (posY + hitBox[3]) at or below the last pixel of startRow.
				// With tileHeight 16, startRow 2 and hitBox[3] 15, posY cannot go below 48 - 15 -
				// 1 = 32.
				posY = Math.max((startRow + 1) * scene.tileMap.tileHeight - hitBox[3] - 1, posY);
				return;
			} else if (scene.tileMap.layer.tiles[endRow * scene.tileMap.columns + startCol] == -1 && checkForZero) {
				posY += size - Math.abs(posX - prevX);
				// Keeps the top edge (posY + hitBox[1]) at most one pixel into endRow.
				posY = Math.min((endRow) * scene.tileMap.tileHeight - hitBox[1] + 1, posY);
				return;
			}
		}
		if ((collisionMask & 8) != 0) {
			// Moving right uses the right-hand corners (endCol), upper first and then lower.
			if (scene.tileMap.layer.tiles[startRow * scene.tileMap.columns + endCol] == -1 && checkForZero) {
				posY -= size - Math.abs(posX - prevX);
				posY = Math.max((startRow + 1) * scene.tileMap.tileHeight - hitBox[3] - 1, posY);
				return;
			} else if (scene.tileMap.layer.tiles[endRow * scene.tileMap.columns + endCol] == -1 && checkForZero) {
				posY += size - Math.abs(posX - prevX);
				posY = Math.min((endRow) * scene.tileMap.tileHeight - hitBox[1] + 1, posY);
				return;
			}
		}
		// Moving up nudges x instead. The upper-left tile being empty slides left, and the
		// upper-right tile being empty slides right.
		if ((collisionMask & 1) != 0) {
			if (scene.tileMap.layer.tiles[startRow * scene.tileMap.columns + startCol] == -1 && checkForZero) {
				posX -= size - Math.abs(posY - prevY);
				posX = Math.max(posX, (startCol + 1) * scene.tileMap.tileWidth - hitBox[2] - 1);
				return;
			} else if (scene.tileMap.layer.tiles[startRow * scene.tileMap.columns + endCol] == -1 && checkForZero) {
				posX += size - Math.abs(posY - prevY);
				posX = Math.min(posX, (endCol) * scene.tileMap.tileWidth - hitBox[0] + 1);
				return;
			}
		}
		// Moving down checks the lower corners (endRow) the same way.
		if ((collisionMask & 2) != 0) {
			if (scene.tileMap.layer.tiles[endRow * scene.tileMap.columns + startCol] == -1 && checkForZero) {
				posX -= size - Math.abs(posY - prevY);
				posX = Math.max(posX, (startCol + 1) * scene.tileMap.tileWidth - hitBox[2] - 1);
				return;
			} else if (scene.tileMap.layer.tiles[endRow * scene.tileMap.columns + endCol] == -1 && checkForZero) {
				posX += size - Math.abs(posY - prevY);
				posX = Math.min(posX, (endCol) * scene.tileMap.tileWidth - hitBox[0] + 1);
				return;
			}
		}
	}

	/**
	 * Copies scalar fields and the sprite reference. It gives dst fresh copies of the three box
	 * arrays, so later edits to one actor's boxes do not touch the other's. A null array in src
	 * throws NullPointerException.
	 */
	public void copyState(Actor dst, Actor src) {
		dst.kind = src.kind;
		dst.sprite = src.sprite;
		dst.facing = src.facing;
		dst.animId = src.animId;
		dst.frame = src.frame;
		dst.frameTimer = src.frameTimer;
		dst.locked = src.locked;
		dst.animating = src.animating;
		dst.layer = src.layer;
		dst.team = src.team;
		dst.collisionFlags = src.collisionFlags;
		dst.timer = src.timer;
		dst.delay = src.delay;
		dst.hitCount = src.hitCount;
		dst.alive = src.alive;
		dst.scaleX = src.scaleX;
		dst.scaleY = src.scaleY;
		dst.spawnTimer = src.spawnTimer;
		dst.posX = src.posX;
		dst.posY = src.posY;
		dst.velX = src.velX;
		dst.velY = src.velY;
		dst.size = src.size;
		dst.hitBox = new short[src.hitBox.length];
		System.arraycopy(src.hitBox, 0, dst.hitBox, 0, src.hitBox.length);
		dst.boxesB = new short[src.boxesB.length];
		System.arraycopy(src.boxesB, 0, dst.boxesB, 0, src.boxesB.length);
		dst.boxesC = new short[src.boxesC.length];
		System.arraycopy(src.boxesC, 0, dst.boxesC, 0, src.boxesC.length);
		// Runs last, so an override sees every field already copied.
		dst.afterCopy();
	}

	public void afterCopy() {
	}

	/**
	 * Replaces any previous array; the new one has i null slots.
	 */
	public void allocChildren(int i) {
		children = new Npc[i];
	}

	public void updateLogic() {
		fireCollisions();
	}

	public void fireCollisions() {
		// The scene fields are filled before each onCollision call so they describe this pair.
		// Codes 4 and 5 are for the player, 6 and 7 for another entity.
		if (overlaps(scene.playerActor, true)) {
			scene.sourceKind = kind;
			scene.sourceSub = subKind;
			scene.sourceFacing = facing;
			scene.onCollision(4);
		}
		if (touches(scene.playerActor, true)) {
			scene.sourceKind = kind;
			scene.sourceSub = subKind;
			scene.sourceFacing = facing;
			scene.onCollision(5);
		}
		if ((collisionFlags & 0x100) != 0) {
			// Only the first entityCount entity slots are checked, and both sides need flag
			// 0x100.
			for (int i = 0; i < scene.entityCount; i++) {
				if (scene.entities[i] != null && scene.entities[i].alive && (scene.entities[i].collisionFlags & 0x100) != 0 && scene.entities[i] != this) {
					if (overlaps(scene.entities[i], true)) {
						scene.sourceKind = kind;
						scene.sourceSub = subKind;
						scene.sourceFacing = facing;
						// Target fields are written only for codes 6 and 7. For codes 4 and 5 they
						// keep whatever the last entity pair left.
						scene.targetKind = scene.entities[i].kind;
						scene.targetSub = scene.entities[i].subKind;
						scene.targetFacing = scene.entities[i].facing;
						scene.onCollision(6);
					}
					if (touches(scene.entities[i], true)) {
						scene.sourceKind = kind;
						scene.sourceSub = subKind;
						scene.sourceFacing = facing;
						scene.targetKind = scene.entities[i].kind;
						scene.targetSub = scene.entities[i].subKind;
						scene.targetFacing = scene.entities[i].facing;
						scene.onCollision(7);
					}
				}
			}
		}
	}

	/**
	 * Builds an instance of the runtime class through its no-argument constructor, then copies src
	 * into it. If instantiation fails, the trace is printed and clone stays null, so copyState
	 * throws NullPointerException.
	 */
	public Object cloneActor(Actor src) {
		Object clone = null;
		try {
			clone = getClass().newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		copyState((Actor) clone, src);
		return clone;
	}

	/**
	 * The three fireEvent methods differ only in the fixed code they pass with this actor's kind,
	 * subKind and facing.
	 */
	protected void fireEvent10() {
		scene.fireEvent(kind, subKind, facing, 10);
	}

	protected void fireEvent11() {
		scene.fireEvent(kind, subKind, facing, 11);
	}

	protected void fireEvent9() {
		scene.fireEvent(kind, subKind, facing, 9);
	}

	public int angleTo(Actor2 target) {
		// computes and stores the angle towards the target
		angle = MathUtil.angleBetween(posX, posY, target.posX, target.posY);
		return angle;
	}

	public void updateVelocity() {
		// THIS IF CONDITION ENSURES THAT THE ANGLE
		// WON'T EXCEED (359) OR (0) ANGLE POSITION
		if (angle < 0) {
			// Only one wrap is applied, so the input must lie in -360..719; for example -30
			// becomes 330.
			angle += 360;
		} else if (angle > 359) {
			angle -= 360;
		}
		// sine and cosine come from lookup tables, one quadrant at a time
		int x = 0;
		int y = 0;

		// Angle 120 falls in the second quadrant and uses index 30: x = -speed*sinTable[30] and y
		// = -speed*cosTable[30], both negative. This matches the up-and-left direction that
		// turnToward assigns to angles near 90 and 180.
		if (angle >= 0 && angle < 90) {

			x = speed * MathUtil.cosTable[angle];
			y = -speed * MathUtil.sinTable[angle];

		} else if (angle >= 90 && angle < 180) {

			x = -speed * MathUtil.sinTable[angle - 90];
			y = -speed * MathUtil.cosTable[angle - 90];

		} else if (angle >= 180 && angle < 270) {

			x = -speed * MathUtil.cosTable[angle - 180];
			y = speed * MathUtil.sinTable[angle - 180];

		} else {

			x = speed * MathUtil.sinTable[angle - 270];
			y = speed * MathUtil.cosTable[angle - 270];

		}
		// drop the 10 fixed-point fraction bits
		velX = x >> 10;
		velY = y >> 10;
	}

	public void move() {
		// moves along an orbit around the origin
		posX = ((originX << 12) + radialX * TextUtil.cosFixed(angle)) >> 12;
		posY = ((originY << 12) + radialY * TextUtil.sinFixed(angle)) >> 12;

		// The radii and angle advance after placement, so a nonzero speedDelta traces a spiral.
		// The angle is not wrapped here.
		radialX += speedDelta;
		radialY += speedDelta;
		angle += turnRate;
	}

	public void setOrigin(int setx, int sety) {
		originX = setx;
		originY = sety;
	}

	/**
	 * rx and ry become the radii, ds their growth per move call, and dt the angle step per move
	 * call.
	 */
	public void setMotion(int rx, int ry, int ds, int dt) {
		radialX = rx;
		radialY = ry;
		speedDelta = ds;
		turnRate = dt;
	}

	/**
	 * This is what we call a direction sensitive scan...
	 */
	public boolean scanCollisions() {
		if (scene.tileMap.layer == null) {
			return false;
		}
		// hitBox holds offsets from posX/posY as left, top, right, bottom.
		int tx = posX + hitBox[0];
		int tx2 = posX + hitBox[2];
		int ty = posY + hitBox[1];
		int ty2 = posY + hitBox[3];
		boolean tty = true;
		// Faster than one tile per frame, the trailing edge is taken from prevX/prevY so tiles
		// crossed this frame are scanned. tty becomes false, which turns off clipMove's corner
		// slide. Example: with tileWidth 16 and velX 20, the left edge comes from prevX.
		if (velX > scene.tileMap.tileWidth) {
			tx = prevX + hitBox[0];
			tty = false;
		} else if (velX < -scene.tileMap.tileWidth) {
			tx2 = prevX + hitBox[2];
			tty = false;
		}
		if (velY > scene.tileMap.tileHeight) {
			ty = prevY + hitBox[1];
			tty = false;
		} else if (velY < -scene.tileMap.tileHeight) {
			ty2 = prevY + hitBox[3];
			tty = false;
		}

		// Integer division truncates toward zero, so coordinates from -15 to -1 still give tile 0.
		int c0 = tx / scene.tileMap.tileWidth;
		int r0 = ty / scene.tileMap.tileHeight;
		int c1 = tx2 / scene.tileMap.tileWidth;
		int r1 = ty2 / scene.tileMap.tileHeight;
		// Clamping maps a box that hangs off the map onto the edge tiles, so the tiles are never
		// indexed out of range.
		int col0 = TextUtil.clamp(c0, 0, (scene.tileMap.columns - 1));
		int col1 = TextUtil.clamp(c1, 0, (scene.tileMap.columns - 1));
		int row0 = TextUtil.clamp(r0, 0, (scene.tileMap.rows - 1));
		int row1 = TextUtil.clamp(r1, 0, (scene.tileMap.rows - 1));

		// In mode -1 the vertical pass runs first, and the horizontal pass then uses the same tile
		// range after posY may have been snapped.
		if (scanMode == -1) {
			resolveVertical(col0, col1, row0, row1, tty);
			resolveHorizontal(col0, col1, row0, row1, tty);
		} else if (scanMode == 0) {
			resolveHorizontal(col0, col1, row0, row1, tty);
		} else if (scanMode == 1) {
			resolveVertical(col0, col1, row0, row1, tty);
		}
		// Returns false whether or not a tile was hit.
		return false;
	}

	public boolean checkBlocked() {
		if (scene.tileMap.layer == null) {
			return false;
		}
		int tx = posX + hitBox[0];
		int tx2 = posX + hitBox[2];
		int ty = posY + hitBox[1];
		int ty2 = posY + hitBox[3];
		boolean tty = true;

		// Unlike scanCollisions, only the current box is used, with no stretching back to
		// prevX/prevY.
		int c0 = tx / scene.tileMap.tileWidth;
		int r0 = ty / scene.tileMap.tileHeight;
		int c1 = tx2 / scene.tileMap.tileWidth;
		int r1 = ty2 / scene.tileMap.tileHeight;
		int col0 = TextUtil.clamp(c0, 0, (scene.tileMap.columns - 1));
		int col1 = TextUtil.clamp(c1, 0, (scene.tileMap.columns - 1));
		int row0 = TextUtil.clamp(r0, 0, (scene.tileMap.rows - 1));
		int row1 = TextUtil.clamp(r1, 0, (scene.tileMap.rows - 1));
		// True when any tile under the box is not -1, whatever its value and whatever kind of
		// actor this is.
		if (isBlockedAny(col0, col1, row0, row1, tty) || isBlockedRight(col0, col1, row0, row1, tty)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false whenever velX is zero or negative; otherwise any non-empty tile in the range
	 * counts.
	 */
	public boolean isBlockedRight(int col0, int col1, int row0, int row1, boolean tty) {
		if (velX > 0) {
			for (int c = col0; c <= col1; c++) {
				for (int r = row0; r <= row1; r++) {
					byte index = scene.tileMap.layer.tiles[r * scene.tileMap.columns + c];
					if (index != -1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only tile 0 blocks every actor, and tile 2 blocks only an Enemy or an actor of kind 94;
	 * other values pass. The scan starts from the trailing side, so the first wall along the path
	 * is used. active stays 0, so clipMove gets just the direction bit.
	 */
	public boolean resolveHorizontal(int col0, int col1, int row0, int row1, boolean tty) {
		int active = 0;
		if (velX > 0) {
			for (int c = col0; c <= col1; c++) {
				for (int r = row0; r <= row1; r++) {
					byte index = scene.tileMap.layer.tiles[r * scene.tileMap.columns + c];
					if (index == 0) {
						// Puts the right edge one pixel left of the wall column. With c 3,
						// tileWidth 16 and hitBox[2] 12, posX = 48 - 12 - 1 = 35, so the right
						// edge is at 47.
						posX = c * scene.tileMap.tileWidth - hitBox[2] - 1;
						clipMove(8 | active, row0, col0, tty, row1, col1);
						return true;
					} else if (index == 2 && ((Actor) this instanceof Enemy || isSameType(94))) {
						posX = c * scene.tileMap.tileWidth - hitBox[2] - 1;
						clipMove(8 | active, row0, col0, tty, row1, col1);
						return true;
					}
				}
			}
		} else if (velX < 0) {
			for (int c = col1; c >= col0; c--) {
				for (int r = row0; r <= row1; r++) {
					byte index = scene.tileMap.layer.tiles[r * scene.tileMap.columns + c];
					if (index == 0) {
						// Puts the left edge on the first pixel to the right of the wall column.
						posX = (c + 1) * scene.tileMap.tileWidth - hitBox[0];
						clipMove(4 | active, row0, col0, tty, row1, col1);
						return true;
					} else if (index == 2 && ((Actor) this instanceof Enemy || isSameType(94))) {
						posX = (c + 1) * scene.tileMap.tileWidth - hitBox[0];
						clipMove(4 | active, row0, col0, tty, row1, col1);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same tile rules as resolveHorizontal: rows are scanned from the trailing side, and tiles
	 * within a row are scanned left to right.
	 */
	public boolean resolveVertical(int col0, int col1, int row0, int row1, boolean tty) {
		int active = 0;
		if (velY > 0) {
			for (int r = row0; r <= row1; r++) {
				for (int c = col0; c <= col1; c++) {
					byte index = scene.tileMap.layer.tiles[r * scene.tileMap.columns + c];
					if (index == 0) {
						// With r 2, tileHeight 16 and hitBox[3] 15, posY = 32 - 15 - 1 = 16, so
						// the bottom edge is at 31.
						posY = r * scene.tileMap.tileHeight - hitBox[3] - 1;
						clipMove(2 | active, row0, col0, tty, row1, col1);
						return true;
					} else if (index == 2 && ((Actor) this instanceof Enemy || isSameType(94))) {
						posY = r * scene.tileMap.tileHeight - hitBox[3] - 1;
						clipMove(2 | active, row0, col0, tty, row1, col1);
						return true;
					}
				}
			}
		} else if (velY < 0) {
			for (int r = row1; r >= row0; r--) {
				for (int c = col0; c <= col1; c++) {
					byte index = scene.tileMap.layer.tiles[r * scene.tileMap.columns + c];
					if (index == 0) {
						posY = (r + 1) * scene.tileMap.tileHeight - hitBox[1];
						clipMove(1 | active, row0, col0, tty, row1, col1);
						return true;
					} else if (index == 2 && ((Actor) this instanceof Enemy || isSameType(94))) {
						posY = (r + 1) * scene.tileMap.tileHeight - hitBox[1];
						clipMove(1 | active, row0, col0, tty, row1, col1);
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isBlockedAny(int col0, int col1, int row0, int row1, boolean tty) {
		for (int r = row0; r <= row1; r++) {
			for (int c = col0; c <= col1; c++) {
				byte index = scene.tileMap.layer.tiles[r * scene.tileMap.columns + c];
				if (index != -1) {
					return true;
				}
			}
		}
		return false;
	}

	public void applyEffect(Canvas canvas, int i, int j) {
		super.applyEffect(canvas, i, j);
	}

	/**
	 * The sprite for a set is created and loaded into the scene cache once; later calls reuse it,
	 * and palette matters only on that first load. kind becomes set, which isSameType then
	 * compares against.
	 */
	final void setTileSet(int set, int palette) {
		sprite = null;
		if (scene.spriteCache[set] != null) {
			sprite = scene.spriteCache[set];
		} else {
			scene.spriteCache[set] = scene.createSprite(set, palette);
			scene.spriteCache[set].load();
			sprite = scene.spriteCache[set];
		}
		kind = (short) set;
	}

	/**
	 * Tests the other actor's single hit box against each box of this actor's current frame. With
	 * no boxes the result is false.
	 */
	public boolean overlaps(Actor2 actor, boolean forceCollision) {
		if (actor == null) {
			return false;
		}
		int i, j, w, h;
		i = actor.posX + actor.hitBox[0];
		j = actor.posY + actor.hitBox[1];
		w = actor.posX + actor.hitBox[2];
		h = actor.posY + actor.hitBox[3];
		short[] coeff = sprite.boxes[sprite.frames[facing][frame]];
		// Each box record has five shorts: x offset, y offset, width, height, and a data value.
		for (int w0, h0, x, y, l = 0; l < coeff.length; l += 5) {
			x = super.posX + coeff[l];
			y = this.posY + coeff[l + 1];
			w0 = x + coeff[l + 2];
			h0 = y + coeff[l + 3];
			// Rewritten for every box, so after a hit they describe the box that hit.
			hitData = coeff[l + 4];
			hitParam = sprite.frames[facing][frame + 5];
			if (sprite.frames[facing][frame + 4] == 1) {
				// A value of 1 in the frame record mirrors the box around posX. With offset 2,
				// width 10 and posX 100, the box moves from 102..112 to 88..98.
				x = super.posX - (coeff[l + 2] + coeff[l]);
				w0 = x + coeff[l + 2];
			}
			boolean collision = TextUtil.overlapsRect(x, y, w0, h0, i, j, w, h);
			if (collision) {
				if (forceCollision) {
					return collision;
				} else {
					// Without forceCollision, an overlap counts only when both actors share a
					// team.
					return team == actor.team && collision;
				}
			}
		}
		return false;
	}

	public void setPosition(int x, int y) {
		super.posX = x;
		this.posY = y;
	}

	public void setVelocity(int vx, int vy) {
		velX = vx;
		velY = vy;
	}

	public void setSpeed(int s) {
		speed = s;
	}

	public void setSize(int s) {
		size = s;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setAimAndSpeed(int objectorangle, int speed) {
		setAngle(objectorangle);
		setSpeed(speed);
		updateVelocity();
	}

	public void onAttached(Actor2 parent) {
	}

	public void reset(boolean activity) {
		// Moves the actor far off the map before its flags are reset.
		setPosition(-10000, -10000);
		resetFlags(activity);
	}

	public void spawnChildren(int seedAngle, int angleStep, int radius, int offsetAngle, int childSubtype, int targetId, int childKind, int initialDistance, int delayPerKid) {
		// spreadAngles gives three ints per child: the first two go to placeActor, and the third
		// becomes the child's angle.
		int[] coordinates = MathUtil.spreadAngles(owner.posX, owner.posY, angleStep, seedAngle);
		/* Actual spawns */
		Npc[] nuage = new Npc[seedAngle];
		// Children are made from the last index down. A null from createActor stops the loop, and
		// children already placed stay.
		for (int i = nuage.length; --i > -1;) {
			nuage[i] = (Npc) createActor(childKind);
			if (nuage[i] == null) {
				return;
			}
			nuage[i].setSubtype(childSubtype);
			scene.placeActor(nuage[i], initialDistance, coordinates[(i * 3) + 1], coordinates[(i * 3) + 0]);
			nuage[i].setAngle(coordinates[(i * 3) + 2]);
			nuage[i].setOrigin(owner.posX, owner.posY);
			nuage[i].setParams(angleStep, radius, offsetAngle);
			nuage[i].setMode(1);
			// Overrides any life that createActor set.
			nuage[i].setLife(targetId);
			// Child i waits delayPerKid * i, so child 0 starts at once. With a step of 5 and four
			// children, the delays are 15, 10, 5 and 0 in creation order.
			nuage[i].setDelay(delayPerKid * i);
			nuage[i].scaleDamage(getDamage());
		}
	}

	public void aimAndMove(Actor2 target, int velU, int velD, int velL, int velR) {
		angleTo(target);
		turnToward(velU, velD, velL, velR);
	}

	public void turnToward(int up, int down, int left, int right) {
		// Angle 100 gives up. Any angle at or below 45 or above 315, including values outside
		// 0..360, falls to right.
		if (angle > 45 && angle <= 135) { // upwards
			applyTurn(up, false);
		} else if (angle > 135 && angle <= 225) { // for left
			applyTurn(left, false);
		} else if (angle > 225 && angle <= 315) { // for down
			applyTurn(down, false);
		} else { // for right
			applyTurn(right, false);
		}
	}

	public void tryAttack(int frame, int finish, int row, int ticker, int damage, int chance, int requireEnergy) {
		for (int h = 0; h < scene.entities.length; h++) {
			// Any actor with a nonzero lockCount blocks the attack, and every entity slot must
			// be non-null.
			if (scene.entities[h].lockCount != 0) {
				return;
			}
		}
		super.tryAttack(frame, finish, row, ticker, damage, chance, requireEnergy);
	}

	public void applyTurn(int dir, boolean lock) {
		super.applyTurn(dir, lock);
	}

	/**
	 * Counts down past zero. With pos 3 and the counter at 0, the third call reaches -3, resets it
	 * to 0 and returns true.
	 */
	public boolean decrementCounter(int index, int pos) {
		counters[index]--;
		if (counters[index] <= -pos) {
			counters[index] = 0;
			return true;
		}
		return false;
	}

	public int[] getBounds() {
		int[] bounds = new int[2];
		// Each pass overwrites bounds, so the result is the last record's offset plus the
		// position, or {0, 0} when there are no records.
		for (int i = 0; i < sprite.offsets[sprite.frames[facing][frame]].length; i += 5) {
			bounds[0] = sprite.offsets[sprite.frames[facing][frame]][i] + super.posX;
			bounds[1] = sprite.offsets[sprite.frames[facing][frame]][i + 1] + posY;
		}
		return bounds;
	}

	public boolean isFacingUp() {
		// A negative facing gives a negative remainder, so none of these four checks match and
		// getDirectionDegrees returns 0.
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

	public int getDirection() {
		return facing % 4;
	}

	public int getDirectionDegrees() {
		int degrees = 0;
		// Directions 0, 1, 2 and 3 map to 90, 270, 180 and 0 degrees.
		switch (getDirection()) {
		case 0:
			degrees = 90;
			break;
		case 1:
			degrees = 270;
			break;
		case 2:
			degrees = 180;
			break;
		case 3:
			degrees = 0;
			break;
		}
		return degrees;
	}

	public int getMoveDirection() {
		int movedir = 0;
		// A horizontal velocity takes priority over a vertical one; a still actor returns 0, the
		// same as velY < 0.
		if (velX > 0) {
			movedir = 3;
		} else if (velX < 0) {
			movedir = 2;
		} else if (velY > 0) {
			movedir = 1;
		} else if (velY < 0) {
			movedir = 0;
		}
		return movedir;
	}

	public int getOppositeDirection() {
		int dir = getDirection();
		// Swaps within pairs: 0 with 1, and 2 with 3.
		switch (dir) {
		case 0:
			dir = 1;
			break;
		case 1:
			dir = 0;
			break;
		case 2:
			dir = 3;
			break;
		case 3:
			dir = 2;
			break;
		}
		return dir;
	}

	public boolean isReversed() {
		return facing % 4 == 2 || facing % 4 == 3;
	}

	public boolean isFacingForward() {
		return facing % 4 == 0 || facing % 4 == 1;
	}

	public void setHealth(int h) {
		super.health = h;
	}

	public void setItem(int index, Item2 item, boolean instantUse) {
		if (instantUse) {
			// Merging folds the new value into the item already in that slot; otherwise the slot
			// is replaced.
			sprite.getItems()[index].merge(item.getValue());
		} else {
			sprite.getItems()[index] = item;
		}
	}

	public void setState(int state) {
		type = state;
	}

	public boolean isState(int state) {
		return type == state;
	}

	public boolean hasAnimation() {
		// Frame records are six entries apart; true if any record's box list is non-empty.
		for (int h = 0; h < sprite.frames[facing].length; h += 6) {
			int slice = sprite.frames[facing][h];
			if (sprite.boxes[slice].length != 0) {
				return true;
			}
		}
		return false;
	}

	public int getLayer() {
		// Gives values 12 to 15 for directions 0 to 3.
		return getDirection() + 12;
	}

	public boolean isDead() {
		return false;
	}

	/* MISC */
	Actor createActor(int id) {
		Actor actor = scene.spawnActor(id);
		if (actor != null) {
			// A spawned actor takes this actor's layer. An Npc gets life 2 when this is a
			// BattleScene, and life 1 when this is an Enemy or a BossEnemy.
			actor.setLayer(layer);
			if (actor instanceof Npc) {
				Npc npc = (Npc) actor;
				if ((Actor) this instanceof BattleScene) {
					npc.setLife(2);
				} else if ((Actor) this instanceof Enemy || this instanceof BossEnemy) {
					npc.setLife(1);
				}
			}
		}
		return actor;
	}

	void copyPosition(Actor2 attachment) {
		setPosition(attachment.posX, attachment.posY);
	}

	void placeNear(Actor2 attachment, int seedAngle, int dist) {
		// seedAngle is added to x and dist to y.
		setPosition(attachment.posX + seedAngle, attachment.posY + dist);
	}

	int randomTileIndex() {
		return MathUtil.randomRange(0, sprite.frames.length - 1);
	}

	public void spawnProjectiles() {
		// The two rolls are independent, so both kinds may spawn. A failed first spawn returns
		// before the second roll is made.
		if (MathUtil.chance(50)) {
			Actor2 clone = (Actor2) createActor(6);
			if (clone == null) {
				return;
			}
			clone.copyPosition(this);
			clone.posY += 1;
			clone.setFlag(64, true);
			// Facings come in groups of four for kind 6 and groups of three for kind 17, chosen by
			// the opposite direction.
			clone.applyTurn(MathUtil.randomRange(0, 3) + (getOppositeDirection() * 4), false);
		}
		if (MathUtil.chance(10)) {
			Actor2 clone = (Actor2) createActor(17);
			if (clone == null) {
				return;
			}
			clone.copyPosition(this);
			clone.setFlag(64, true);
			clone.applyTurn(MathUtil.randomRange(0, 2) + (getOppositeDirection() * 3), false);
		}
	}

	public void rotateStep() {
		// Down and up add one, left and right subtract one, so facing 2 becomes 3, 3 becomes 2,
		// and 4 becomes 5.
		if (isFacingDown()) {
			applyTurn(facing + 1, false);
		} else if (isFacingLeft()) {
			applyTurn(facing - 1, false);
		} else if (isFacingUp()) {
			applyTurn(facing + 1, false);
		} else if (isFacingRight()) {
			applyTurn(facing - 1, false);
		}
	}

	public void reverseMove() {
		// Directions 2 and 3 flip velX; directions 0 and 1 flip velY.
		if (isReversed()) {
			velX = -velX;
		} else {
			velY = -velY;
		}
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isFrameOf(int st) {
		// Compares st with facing, not with frame, and also needs animating.
		return facing == st && animating;
	}

	public int getDamage() {
		return 0;
	}

	public int getPriority() {
		return 0;
	}

	void onHit(Actor2 part) {
	}

	public void onAlert(Actor2 by) {
	}

	public void resetCounter(int i) {
		counters[i] = 0;
	}

	public void onUpdate() {
	}

	public boolean isNullTarget(Actor2 actor) {
		return actor == null;
	}

	public boolean hasTarget(Actor2 actor) {
		return actor != null;
	}

	public boolean isPlayerTurn() {
		return GlobalState.lastIndex == scene.stunTimer;
	}

	public boolean isSameType(int id) {
		return kind == id;
	}

	public int randomRange(int m, int x) {
		return MathUtil.randomRange(m, x);
	}

	public Actor findByType(int t) {
		// Returns the first matching slot in array order. Every slot up to a match must be
		// non-null.
		for (int h = 0; h < scene.entities.length; h++) {
			if (scene.entities[h].kind == t) {
				return scene.entities[h];
			}
		}
		return null;
	}

	/**
	 * Uses the same clamping as scanCollisions, so coordinates off the map read the nearest edge
	 * tile.
	 */
	public int tileAt(int x, int y) {
		int c = x / scene.tileMap.tileWidth;
		int r = y / scene.tileMap.tileHeight;
		int col0 = TextUtil.clamp(c, 0, (scene.tileMap.columns - 1));
		int row0 = TextUtil.clamp(r, 0, (scene.tileMap.rows - 1));
		return scene.tileMap.layer.tiles[row0 * scene.tileMap.columns + col0];
	}
}
